/*
 * Shows one cancelable progress dialog with optional text and closes it on request. showProgress
 * closes any current dialog first, so createProgressDialog finds mDialog null and builds a fresh
 * one each time. Exceptions while showing are printed, not thrown.
 */
package com.raltalia.landlord.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.raltalia.landlord.R;

public class ProgressUtils {
	private Dialog mDialog = null;
	Context mContext;

	public ProgressUtils(Context c) {
		mContext = c;
	}

	public void showProgress(int textId) {
		try {
			showProgress(mContext.getString(textId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showProgress(String text) {
		try {
			closeProgress();
			mDialog = createProgressDialog(text);
			mDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean isShowing(){
		// False when no dialog exists, including after closeProgress has cleared the field.
		return mDialog == null ? false : mDialog.isShowing();
	}

	public void closeProgress() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	private Dialog createProgressDialog(String text) {
		if (mDialog == null) {
			mDialog = new Dialog(mContext, R.style.TransparentDialog);
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View contentView = inflater.inflate(R.layout.dialog_progress, null);
			TextView tvText = (TextView) contentView.findViewById(R.id.tv_text);
			// Null or empty text hides the label with GONE, so the dialog shows no blank line.
			if (!TextUtils.isEmpty(text)) {
				tvText.setText(text);
				tvText.setVisibility(View.VISIBLE);
			} else {
				tvText.setVisibility(View.GONE);
			}
			mDialog.setContentView(contentView);
			mDialog.setCancelable(true);
		}
		return mDialog;
	}
}
