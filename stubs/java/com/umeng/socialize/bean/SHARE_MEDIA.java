// Stand-in for the sign-in service: the platforms one can sign in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	TENCENT, SINA
}
