/*
 * Implements login by mobile number and SMS code: one button requests a code and the other sends
 * the number and code to log in. Both paths read the fields, check the number with
 * RegexChecker.isMobileNum, then start an HttpRequest whose inner handler drives the shared
 * ProgressUtils dialog. A successful code request disables the code button and runs the circle
 * progress, and MyDisplayViewListener turns the button back on when the circle finishes. A failed
 * code request starts the MobileAuth countdown instead. A successful login stores the parsed
 * LocalUser and opens TabHostActivity.
 */
package com.raltalia.landlord.pages.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.raltalia.common.fragment.BaseFragment;
import com.raltalia.common.network.HttpRequest;
import com.raltalia.common.network.handler.ApiResponseHandler;
import com.raltalia.common.utils.RegexChecker;
import com.raltalia.common.utils.ToastUtils;
import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.LocalUser;
import com.raltalia.landlord.network.LandlordRequestFactory;
import com.raltalia.landlord.pages.home.TabHostActivity;
import com.raltalia.landlord.utils.LoginCircleProgressControl;
import com.raltalia.landlord.utils.ProgressUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileLoginFragment extends BaseFragment implements View.OnClickListener {
    private ViewGroup containerView;
    private EditText etAccountName, etAccountPwd;
    private Button btnLogin;
    private String username;
    private String password;
    private ProgressUtils pu;

    private LoginCircleProgressControl loginCirlceProgessControl;
    private Button btnAuth;
    private String mobile;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent; the fragment hands it back as its view, and
        // every later findViewById depends on containerView being set here first.
        containerView = (ViewGroup) inflater.inflate(R.layout.login, null, false);
        pu = new ProgressUtils(getActivity());
        // Built after containerView exists and before initViews, because both look inside the
        // inflated layout.
        loginCirlceProgessControl = new LoginCircleProgressControl(containerView);
        initViews();
        return containerView;
    }

    private void initViews(){
        etAccountName = (EditText) containerView.findViewById(R.id.account_name);
        etAccountPwd = (EditText) containerView.findViewById(R.id.account_pwd);

        btnLogin = (Button) containerView.findViewById(R.id.login_btn);
        btnLogin.setOnClickListener(this);
        btnAuth = (Button) containerView.findViewById(R.id.btn_auth);
        btnAuth.setOnClickListener(this);
        // The code button is visible at start; doWithSendTimeButn hides it while the circle
        // progress runs and MyDisplayViewListener shows it again.
        btnAuth.setVisibility(View.VISIBLE);
        etAccountName.setOnClickListener(this);
        // Returning false leaves the touch unconsumed, so focus, cursor and click handling of the
        // EditText still work.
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

        etAccountName.setHint(getString(R.string.login_input_mobile_tips));
        etAccountPwd.setHint(getString(R.string.login_input_auth_tips));
        // Both fields accept digits only: the second one holds the SMS code, and
        // HideReturnsTransformationMethod shows it in plain text instead of masking it.
        etAccountName.setInputType(InputType.TYPE_CLASS_NUMBER);
        etAccountPwd.setInputType(InputType.TYPE_CLASS_NUMBER);
        etAccountPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity; clicks from the two EditTexts, which also use this
        // listener, match neither button and do nothing.
        if (view == btnAuth) {
            getAuthCodeReq();
        }else if (view == btnLogin) {
            reqLogin();
        }
    }

    private void reqLogin() {
        // Trimmed values are kept in fields because mobileLoginReq reads username and password
        // later to build the request.
        username = etAccountName.getText().toString().trim();
        password = etAccountPwd.getText().toString().trim();
        // Checks run in order, so with both fields empty only the mobile-number tip is shown.
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(getActivity(), getString(R.string.login_input_mobile_tips), Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(getActivity(), getString(R.string.login_input_auth_tips), Toast.LENGTH_LONG).show();
        } else {
            if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)){
                mobileLogin();
            }
        }
    }

    private void mobileLogin(){
        // A non-empty but badly formed number stops here with a toast and no request is sent.
        boolean isLegal = RegexChecker.isMobileNum(username);
        if(isLegal){
            mobileLoginReq();
        }else{
            Toast.makeText(getActivity(), getString(R.string.login_auth_mobile_tips), Toast.LENGTH_LONG).show();
        }
    }


    private void mobileLoginReq(){
        HttpRequest httpReq = LandlordRequestFactory.createMobileLoginRequest(username, password);
        httpReq.setResponseHandler(new MobileResponseHandler());
        httpReq.start(LandlordApplication.getInstance().getHttpEngine());
    }


    private void getAuthCodeReq(){
        // An empty field ends the method silently, with no toast and no request.
        mobile = etAccountName.getText().toString();
        if (!TextUtils.isEmpty(mobile)) {
            boolean isLegal = RegexChecker.isMobileNum(mobile);
            if(isLegal){
                sendAuthCodeReq();
            }else{
                Toast.makeText(getActivity(), getString(R.string.login_auth_mobile_tips), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void sendAuthCodeReq(){
        HttpRequest httpReq = LandlordRequestFactory.createAuthCodeRequest(mobile);
        httpReq.setResponseHandler(new MyAuthCodeResponseHandler());
        httpReq.start(LandlordApplication.getInstance().getHttpEngine());
    }

    /**
     * True routes taps back through onClick to getAuthCodeReq; false makes taps on the code button
     * do nothing.
     */
    private void setButnSendClickForNull(boolean flag) {
        if (flag) {
            btnAuth.setOnClickListener(this);
        } else {
            btnAuth.setOnClickListener(null);
        }
    }
    /**
     * The display listener is registered before setCartoomTime starts the circle, so its end
     * callback can reach MyDisplayViewListener.
     */
    private void doWithSendTimeButn() {
        loginCirlceProgessControl.setCircleProgressVisible(View.VISIBLE);
        loginCirlceProgessControl.setIsDisplayViewListener(new MyDisplayViewListener());
        loginCirlceProgessControl.setCartoomTime();
        btnAuth.setVisibility(View.GONE);
    }

    private class MyDisplayViewListener implements LoginCircleProgressControl.DisplayViewListener {
        @Override
        public void displayView() {
            // Restores the code button and its click routing once the circle progress reports it
            // is done.
            if (loginCirlceProgessControl != null) {
                loginCirlceProgessControl.setCircleProgressVisible(View.GONE);
            }
            btnAuth.setVisibility(View.VISIBLE);
            setButnSendClickForNull(true);
        }
    }



    /**
     * 手机登录
     */
    private class MobileResponseHandler extends ApiResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
            // The dialog opened here is closed in both onSuccess and onFailure, so every finished
            // request dismisses it.
            pu.showProgress("正在登录...");
        }

        @Override
        public void onSuccess(Object content) {
            super.onSuccess(content);
            pu.closeProgress();

            // The response must be an object whose "data" array holds the user as its first
            // element.
            JSONObject json = (JSONObject) content;
            JSONObject jsonUser = null;
            try {
                // If "data" is missing or empty, the error is shown and no user is built.
                jsonUser = (JSONObject)json.getJSONArray("data").get(0);
            } catch (JSONException e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            LocalUser user = new LocalUser(jsonUser);
            // Only a user whose type is 2 is stored; any other type gets the
            // login_use_landlord_account toast and stays on this screen.
            if(user.getUserType() == 2){
                // The user is set on the user manager before initUserData is called, keeping this
                // order.
                LandlordApplication.getInstance().getUserManager().setUser(user);
                LandlordApplication.getInstance().initUserData();
                Intent intent = new Intent(getActivity(), TabHostActivity.class);
                startActivity(intent);
                // Finishing the host activity keeps the login screen off the back stack behind the
                // home screen.
                getActivity().finish();
            }else{
                Toast.makeText(getActivity(), getString(R.string.login_use_landlord_account), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(Exception error) {
            super.onFailure(error);
            pu.closeProgress();
            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * 获取短信验证码
     */
    private class MyAuthCodeResponseHandler extends ApiResponseHandler {
        @Override
        public void onStart() {
            pu.showProgress("正在获取验证码");
            super.onStart();
        }

        @Override
        public void onSuccess(Object content) {
            super.onSuccess(content);
            pu.closeProgress();
            // Taps are cleared before the circle starts, so no second code can be requested until
            // MyDisplayViewListener turns them back on.
            setButnSendClickForNull(false);
            doWithSendTimeButn();
        }

        @Override
        public void onFailure(Exception error) {
            super.onFailure(error);
            pu.closeProgress();
            ToastUtils.showToast(getActivity(), error.getMessage());
            // A failure starts a 60000 ms countdown ticking every 1000 ms, which blocks the
            // button; for example, with 59800 ms left the label shows 59 because the division
            // truncates.
            new MobileAuth(60000, 1000).start();
        }
    }

    /**
     * onTick clears the button's listener on every tick, and onFinish puts back the label and a
     * listener that calls getAuthCodeReq directly.
     */
    class MobileAuth extends CountDownTimer {

        public MobileAuth(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onFinish() {
            btnAuth.setText("获取验证码");
            btnAuth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAuthCodeReq();
                }
            });
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Writes the whole seconds left, millisUntilFinished / 1000, in parentheses as the
            // button label.
            btnAuth.setText("(" + millisUntilFinished / 1000 + "秒)");
            btnAuth.setOnClickListener(null);
        }
    }
}
