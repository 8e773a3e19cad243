/*
 * Shows an account and password login form inside a fragment and sends the credentials to the
 * server when the login button is pressed. reqLogin trims and checks both fields, and login checks
 * connectivity, builds the request through LandlordRequestFactory and handles progress, failure
 * and success in a response handler. On success, the first element of the response's "data" array
 * becomes a LocalUser. Only user type 2 is stored in the user manager, followed by initUserData
 * and a switch to the tabbed home screen that finishes the host activity; any other type gets a
 * message asking for a landlord account.
 */
package com.raltalia.landlord.pages.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.raltalia.common.BaseApplication;
import com.raltalia.common.fragment.BaseFragment;
import com.raltalia.common.network.HttpRequest;
import com.raltalia.common.network.handler.ApiResponseHandler;
import com.raltalia.common.utils.AppUtils;
import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.LocalUser;
import com.raltalia.landlord.network.LandlordRequestFactory;
import com.raltalia.landlord.pages.home.TabHostActivity;
import com.raltalia.landlord.utils.ProgressUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoginFragment extends BaseFragment implements View.OnClickListener{

	private ProgressUtils pu;
	private ViewGroup containerView;
	private EditText etAccountName, etAccountPwd;
	private Button btnLogin,btnAuth;
	private HttpRequest loginRequest;
	/**
	 * Filled by reqLogin and read by login when it builds the request.
	 */
	private String username, password;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching to a parent, so the view becomes the fragment's root.
		// initViews looks up every field in it and must therefore run after this line.
		containerView = (ViewGroup) inflater.inflate(R.layout.login, null,
				false);
		pu = new ProgressUtils(getActivity());
		initViews();
		return containerView;
	}
	
	private void initViews() {
		etAccountName = (EditText) containerView.findViewById(R.id.account_name);
		etAccountPwd = (EditText) containerView.findViewById(R.id.account_pwd);
		btnLogin = (Button) containerView.findViewById(R.id.login_btn);
		btnLogin.setOnClickListener(this);
		btnAuth=(Button) containerView.findViewById(R.id.btn_auth);
		// The login layout is shared, and the auth button is hidden on this form.
		btnAuth.setVisibility(View.GONE);
		etAccountName.setOnClickListener(this);
		// Returning false consumes nothing, so focus and text input on the field proceed as usual.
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
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onClick(View v) {
		// The fields also route clicks here, but only the login button acts on them.
		if (v == btnLogin) {
			reqLogin();
		}
	}
	
	private void reqLogin() {
		// Trimming makes an input of only spaces count as empty.
		username = etAccountName.getText().toString().trim();
		password = etAccountPwd.getText().toString().trim();
		
		// The username is checked first, so one press shows at most one message.
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(getActivity(), getString(R.string.login_username_is_null), Toast.LENGTH_LONG).show();
		} else if(TextUtils.isEmpty(password)) {
			Toast.makeText(getActivity(), getString(R.string.login_password_is_null), Toast.LENGTH_LONG).show();
		} else if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			login();
		}
	}
	
	private void login() {
		// When offline, no request is built and only a short message appears.
		if(!AppUtils.isNetworkConnected(BaseApplication.getContext())) {
			Toast.makeText(LandlordApplication.getContext(), "网络连接失败，请检查网络状态", Toast.LENGTH_SHORT).show();
		} else {
			loginRequest = LandlordRequestFactory.createLoginRequest(username, password);
			loginRequest.setResponseHandler(new ApiResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					// The progress dialog opens when the request starts and is closed first on
					// both the failure and success paths.
					pu.showProgress("正在登录...");
				}

				@Override
				public void onFailure(Exception error) {
					super.onFailure(error);
					pu.closeProgress();
					Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(Object content) {
					super.onSuccess(content);
					pu.closeProgress();
					Log.i("hehe","...."+content);
					// The handler is expected to deliver the parsed body as a JSONObject.
					JSONObject json = (JSONObject) content;
					JSONObject jsonUser=null;
					try {
						// If "data" is missing or the array is empty, the error is shown and no
						// user is built.
						JSONArray jsonUsers = json.getJSONArray("data");
						jsonUser = (JSONObject) jsonUsers.get(0);
					} catch (JSONException e) {
						Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
						return;
					}
					LocalUser user = new LocalUser(jsonUser);
					// Only type 2 gets past the form. Any other type leaves the user unset and the
					// form open.
					if (user.getUserType() == 2) {
						// Storing the user here also makes LoginActivity skip its form on a later
						// onCreate, since it checks getUser() for null.
						LandlordApplication.getInstance().getUserManager().setUser(user);
						LandlordApplication.getInstance().initUserData();

						Intent intent = new Intent(getActivity(), TabHostActivity.class);
						startActivity(intent);
						// Finishes the host activity so that pressing back on the home screen does
						// not return to this form.
						getActivity().finish();
					} else {
						Toast.makeText(getActivity(), getString(R.string.login_use_landlord_account), Toast.LENGTH_LONG).show();
					}

				}
			});
			loginRequest.start(LandlordApplication.getInstance().getHttpEngine());
		}
	}
	
}
