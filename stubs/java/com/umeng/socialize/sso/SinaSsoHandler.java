// Stand-in for the sign-in service: the SSO handler for SHARE_MEDIA.SINA.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {

	public SinaSsoHandler() {
		super(1001);
	}
}
