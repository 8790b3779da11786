// Stand-in for the sign-in service: the SSO handler for SHARE_MEDIA.TENCENT.
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {

	public TencentWBSsoHandler() {
		super(1002);
	}
}
