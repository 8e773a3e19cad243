/*
 * A standalone login screen with the same form, checks and response handling as
 * AccountLoginFragment. If the user manager already holds a user when the activity is created, it
 * opens the tabbed home screen at once and finishes. Each resume clears all notifications. The
 * back key must be pressed twice within 2.5 seconds to leave: the first press only shows a message
 * and arms the exit flag.
 */
package com.raltalia.landlord.pages.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.raltalia.common.BaseApplication;
import com.raltalia.common.network.HttpRequest;
import com.raltalia.common.network.handler.ApiResponseHandler;
import com.raltalia.common.utils.AppUtils;
import com.raltalia.common.utils.Logger;
import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.LocalUser;
import com.raltalia.landlord.network.LandlordRequestFactory;
import com.raltalia.landlord.pages.home.TabHostActivity;
import com.raltalia.landlord.utils.BaseActivity;
import com.raltalia.landlord.utils.ProgressUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login Activity
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	
	private static Logger logger = new Logger(LoginActivity.class);
	private ProgressUtils pu;
	private EditText etAccountName, etAccountPwd;
	private Button btnLogin;
	private HttpRequest loginRequest;
	private String username, password;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		pu = new ProgressUtils(this);
		initViews();
		// Paired with popStack in onDestroy. It runs before the early finish below, so the stack
		// stays balanced on that path too.
		LandlordApplication.pushStack(this);
		
		// A stored user, such as one set by a successful login on either form, skips the form
		// entirely.
		if (LandlordApplication.getInstance().getUserManager().getUser() != null) {
			Intent intent = new Intent(LoginActivity.this, TabHostActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, not just the first start.
		LandlordApplication.getInstance().getNotificationManager().clearAllNotifications();	
	}
	
	private void initViews() {
		etAccountName = (EditText) findViewById(R.id.account_name);
		etAccountPwd = (EditText) findViewById(R.id.account_pwd);
		btnLogin = (Button) findViewById(R.id.login_btn);
		btnLogin.setOnClickListener(this);
		etAccountName.setOnClickListener(this);
		etAccountName.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		etAccountPwd.setOnClickListener(this);
		etAccountPwd.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if (v == btnLogin) {
			reqLogin();
		}
	}
	
	private void reqLogin() {
		username = etAccountName.getText().toString().trim();
		password = etAccountPwd.getText().toString().trim();
		
		// The username is checked before the password, and only the first failing check shows a
		// message.
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, getString(R.string.login_username_is_null), Toast.LENGTH_LONG).show();
		} else if(TextUtils.isEmpty(password)) {
			Toast.makeText(this, getString(R.string.login_password_is_null), Toast.LENGTH_LONG).show();
		} else if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			login();
		}
	}
	
	private void login() {
		// When offline, nothing is sent and no progress dialog appears.
		if(!AppUtils.isNetworkConnected(BaseApplication.getContext())) {
			Toast.makeText(LandlordApplication.getContext(), "网络连接失败，请检查网络状态", Toast.LENGTH_SHORT).show();
		} else {
			loginRequest = LandlordRequestFactory.createLoginRequest(username, password);
			loginRequest.setResponseHandler(new ApiResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					pu.showProgress("正在登录...");
				}

				@Override
				public void onFailure(Exception error) {
					super.onFailure(error);
					pu.closeProgress();
					Toast.makeText(LoginActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(Object content) {
					super.onSuccess(content);
					pu.closeProgress();
					// The cast assumes the handler has already parsed the body into a JSONObject.
					JSONObject json = (JSONObject) content;
					JSONObject jsonUser = null;
                    try {
                        // A missing "data" key or an empty array raises JSONException. The log
                        // line is then skipped, and the error is shown without building a user.
                        JSONArray jsonUsers = json.getJSONArray("data");
                        jsonUser = (JSONObject) jsonUsers.get(0);
                        logger.i("show jsonUsers, jsonUsers:%s", jsonUsers);
                    } catch (JSONException e) {
                        Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        return;
                    }
					LocalUser user = new LocalUser(jsonUser);
					// Only user type 2 is accepted. Other types keep the form open with a message.
					if (user.getUserType() == 2) {
						// The user is stored before initUserData and the switch to the home
						// screen.
						LandlordApplication.getInstance().getUserManager().setUser(user);
						LandlordApplication.getInstance().initUserData();

						Intent intent = new Intent(LoginActivity.this, TabHostActivity.class);
						startActivity(intent);
						// Removes the login screen so back on the home screen does not return to
						// it.
						finish();
					} else {
						Toast.makeText(LoginActivity.this, getString(R.string.login_use_landlord_account), Toast.LENGTH_LONG).show();
					}
				}
			});
			loginRequest.start(LandlordApplication.getInstance().getHttpEngine());
		}
	}
	
	/**
	 * True only during the 2500 ms after a first back press.
	 */
	boolean exit = false;
	/**
	 * 两次返回键退出activity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//按了返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// For example, with presses at 0 s and 1 s, the second press finishes the activity.
			// With presses at 0 s and 3 s, the flag has already reset at 2.5 s, so the second
			// press only shows the message again.
			if (exit) {
				finish();
				return super.onKeyDown(keyCode, event);
			}
			confirmExit();
			// Consuming the first press stops the default back handling from closing the activity.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 退出确认提示
	 */
	public void confirmExit()  {
		Toast.makeText(this, R.string.msg_exit_message,  Toast.LENGTH_LONG).show();
		exit  =  true;
		// The Handler is created on the UI thread, so the reset runs there, on the same thread as
		// onKeyDown that reads the flag.
		new Handler().postDelayed(new Runnable() {  
			public void run() {
				exit  =  false;
			}
		},  2500);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LandlordApplication.popStack(this);
	}
}
