// Stand-in for the sign-in service: the SSO handler of the TENCENT platform.
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {

	public TencentWBSsoHandler() {
		super(1002);
	}
}
