/*
 * Lets the user sign in to one social platform (Tencent Weibo or Sina Weibo) through the Umeng
 * social SDK, chosen by the "flag" string extra. onCreate registers single-sign-on handlers for
 * both platforms on the shared "com.umeng.share" service, then shows and wires only the button
 * that matches the flag. Tapping it starts OAuth unless the SDK already reports that platform as
 * authorized. Each outcome (error, success, cancel) shows a short toast and closes the screen.
 * onActivityResult hands results back to the handler that started the single-sign-on flow.
 */
package com.obrania.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.obrania.app.App;
import com.obrania.app.R;
import com.obrania.util.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.OauthHelper;

public class AuthPlatformActivity extends Activity
{
	/**
	 * Obtained by the same descriptor string as other share code, so the SSO handlers registered
	 * here live in that service's config, which onActivityResult then queries.
	 */
	private final UMSocialService mController = UMServiceFactory
	        .getUMSocialService("com.umeng.share");
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
		        requestCode);
		if (ssoHandler != null)
		{
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authplatform);
		// Both handlers are registered whichever flag arrives, so a returning result can be
		// matched for either platform.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		// TextUtils.equals tolerates a null flag; any value other than "TENCENT" or "SINA" leaves
		// both buttons hidden and only the back button works.
		String flag = getIntent().getStringExtra("flag");
		if (TextUtils.equals(flag, "TENCENT"))
		{
			View view = findViewById(R.id.tv_auth_tqq);
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// When the platform is already authorized, the click does nothing and the
					// screen stays open until back is pressed.
					boolean isAuthenticated = OauthHelper.isAuthenticated(
					        AuthPlatformActivity.this, SHARE_MEDIA.TENCENT);
					if (!isAuthenticated)
					{
						// Every terminal callback finishes the activity, so one attempt ends the
						// screen; onStart has no work to do.
						mController.doOauthVerify(AuthPlatformActivity.this,
						        SHARE_MEDIA.TENCENT, new SocializeListeners.UMAuthListener()
						        {
							        @Override
							        public void onError(SocializeException arg0,
							                SHARE_MEDIA arg1)
							        {
								        ToastUtil.showToastShort(
								                getApplicationContext(), "授权失败");
								        finish();
							        }
							        
							        @Override
							        public void onComplete(Bundle arg0,
							                SHARE_MEDIA arg1)
							        {
								        ToastUtil.showToastShort(
								                getApplicationContext(), "授权成功");
								        finish();
							        }
							        
							        @Override
							        public void onCancel(SHARE_MEDIA arg0)
							        {
								        ToastUtil.showToastShort(
								                getApplicationContext(), "取消授权");
								        finish();
							        }
							        
							        @Override
							        public void onStart(SHARE_MEDIA arg0)
							        {
							        }
						        });
					}
				}
			});
			
		}
		else if (TextUtils.equals(flag, "SINA"))
		{
			// Same flow as the Tencent branch, keyed to SHARE_MEDIA.SINA and the Sina button.
			View view = findViewById(R.id.tv_auth_sina);
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					boolean isAuthenticated = OauthHelper.isAuthenticated(
					        AuthPlatformActivity.this, SHARE_MEDIA.SINA);
					if (!isAuthenticated)
					{
						mController.doOauthVerify(AuthPlatformActivity.this,
						        SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener()
						        {
							        @Override
							        public void onError(SocializeException arg0,
							                SHARE_MEDIA arg1)
							        {
								        ToastUtil.showToastShort(
								                getApplicationContext(), "授权失败");
								        finish();
							        }
							        
							        @Override
							        public void onComplete(Bundle arg0,
							                SHARE_MEDIA arg1)
							        {
								        ToastUtil.showToastShort(
								                getApplicationContext(), "授权成功");
								        finish();
							        }
							        
							        @Override
							        public void onCancel(SHARE_MEDIA arg0)
							        {
								        ToastUtil.showToastShort(
								                getApplicationContext(), "取消授权");
								        finish();
							        }
							        
							        @Override
							        public void onStart(SHARE_MEDIA arg0)
							        {
							        }
						        });
					}
				}
			});
			
		}
		
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		// Set on every creation, even when the flag matches no platform, before any authorization
		// has happened.
		App.isFromAuth = true;
		
	}
	
}
