/*
 * Lets the user write feedback plus optional contact details and send them to the server, keeping
 * an unsent draft between visits. onCreate finds the views first and then restores the stored
 * draft into the content field. onPause saves the trimmed text as the draft unless a send has just
 * succeeded. A send goes through sendContent, then sendFeedBackContentReq, then
 * FeedBackResponseHandler, which shows progress and reports the result. On success the handler
 * clears the stored draft and closes the screen two seconds later.
 */
package com.raltalia.landlord.pages.setting;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raltalia.common.activitys.BaseActivity;
import com.raltalia.common.network.HttpRequest;
import com.raltalia.common.network.handler.ApiResponseHandler;
import com.raltalia.common.utils.ToastUtils;
import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.network.LandlordRequestFactory;
import com.raltalia.landlord.utils.ProgressUtils;
import com.raltalia.landlord.utils.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 意见反馈
 * 
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
	private Button butnBack;
	private TextView tvBackLeft;
	private TextView tvMainTitle;
	private EditText etFeedBackContent;
	private Button butnCommitSuggestion;
	private String content;
	private ProgressUtils pu;
	/**
	 * Set only by the success handler, so that the onPause caused by the delayed finish does not
	 * write the sent text back as a draft; onPause resets it to false afterwards.
	 */
	private boolean isCommitSuccess = false;
	private EditText etContactWay;
	private String contactInfo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back_page);
		// Created before any request can start, because the response handler's onStart and its
		// completion callbacks use it to show and close the progress indicator.
		pu = new ProgressUtils(this);
		initTitle();
		initViews();
		// Must run after initViews, since it writes into etFeedBackContent, which initViews looks
		// up.
		initValue();
		setEvent();
	}

	private void initTitle() {
		butnBack = (Button) findViewById(R.id.butnLeft);
		tvBackLeft = (TextView) findViewById(R.id.tvButnLeft);
		butnBack.setOnClickListener(this);
		butnBack.setVisibility(View.VISIBLE);
		tvBackLeft.setOnClickListener(this);

		tvMainTitle = (TextView) findViewById(R.id.mainTitle);
		tvMainTitle.setVisibility(View.VISIBLE);
		tvMainTitle.setText(getString(R.string.set_msg_feedback));
	}

	private void initValue() {
		String feedBack = Utils.loadFeedBackContent(this);
		// Only a non-empty stored draft replaces the field's layout text, so an empty or null
		// draft leaves the field as it is.
		if (!TextUtils.isEmpty(feedBack) && feedBack.length() > 0) {
			etFeedBackContent.setText(feedBack);
		}

	}

	private void initViews() {
		etFeedBackContent = (EditText) findViewById(R.id.feed_back_content);
		etContactWay = (EditText) findViewById(R.id.et_contact_way);
		butnCommitSuggestion = (Button) findViewById(R.id.butnCommitSuggusion);
	}

	private void setEvent() {
		butnCommitSuggestion.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		if (v == butnBack || v == tvBackLeft) {
			finish();
		} else if (v == butnCommitSuggestion) {

			sendContent();

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FeedBackActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any exit that is not a successful send keeps the typed text: pressing back, leaving for
		// another app, or a failed request.
		if (!isCommitSuccess) {
			content = etFeedBackContent.getText().toString().trim();
			Utils.saveFeedBackContent(this, content);
		}
		// Reset on every pause, so that once a send has succeeded, later pauses save drafts
		// normally again.
		isCommitSuccess = false;
		MobclickAgent.onPageEnd("FeedBackActivity");
		MobclickAgent.onPause(this);

	}

	private void sendContent() {
		// Both values are trimmed, so content made only of spaces counts as empty and only shows
		// the reminder toast. The contact field may be empty and is sent as "".
		content = etFeedBackContent.getText().toString().trim();
		contactInfo = etContactWay.getText().toString().trim();
		if (!TextUtils.isEmpty(content)) {
			MobclickAgent.onEvent(this, "submit_feedback");
			sendFeedBackContentReq();
		} else {
			ToastUtils.showToast(this, "请填写反馈内容!");
		}
	}

	/**
	 * 发送用户的反馈内容
	 */
	private void sendFeedBackContentReq() {
		// Reads the content and contactInfo fields that sendContent has just filled.
		HttpRequest httpReq = LandlordRequestFactory.createFeedBackRequest(
				content, contactInfo);
		httpReq.setResponseHandler(new FeedBackResponseHandler());
		// Runs on the application's shared HTTP engine, and the outcome is delivered to
		// FeedBackResponseHandler.
		httpReq.start(LandlordApplication.getInstance().getHttpEngine());
	}

	private class FeedBackResponseHandler extends ApiResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
			pu.showProgress("");
		}

		@Override
		public void onSuccess(Object content) {
			super.onSuccess(content);
			pu.closeProgress();
			// Must be set before finish, otherwise the following onPause would save the sent text
			// and undo the draft clearing on the next line.
			isCommitSuccess = true;
			ToastUtils.showToast(FeedBackActivity.this, "谢谢您的反馈");
			Utils.saveFeedBackContent(FeedBackActivity.this, "");
			// The no-argument Handler binds to the looper of the thread that runs onSuccess. The
			// 2000 ms delay leaves the thank-you toast on screen before the activity closes.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 2000);
		}

		@Override
		public void onFailure(Exception error) {
			super.onFailure(error);
			pu.closeProgress();
			// The flag stays false here, so the typed text is still saved as a draft when the user
			// leaves.
			ToastUtils.showToast(FeedBackActivity.this, error.getMessage());
		}

	}

}
