/*
 * Shows toasts either with the platform's default look or with a custom centered layout built by
 * getToast, which the showToast overloads use.
 */
package com.raltalia.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.raltalia.common.R;

public class ToastUtils {

	public static void showShortToast(Context context, String msg) {
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showShortToast(Context context, int msgId) {
		if (context != null) {
			Toast.makeText(context, msgId, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 公用方法显示Toast
	 * 
	 * @param context
	 * @param msg
	 */
	public static void showToast(Context context, String msg) {
		Toast toast = ToastUtils.getToast(context, msg);

		toast.show();
	}

	/**
	 * 公用方法显示Toast
	 * 
	 * @param context
	 * @param msgId
	 */
	public static void showToast(Context context, int msgId) {
		// Here context must be non-null, since it is dereferenced to read the string.
		String msg = context.getResources().getString(msgId);
		Toast toast = ToastUtils.getToast(context, msg);

		toast.show();
	}

	public static Toast getToast(Context context, String msg) {
		// Any exception while inflating or configuring is printed, and the Toast is returned
		// without the custom view, position or duration set.
		Toast toast = new Toast(context);
		try {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final View view = inflater.inflate(R.layout.toast_view, null);
			TextView toastView = (TextView) view
					.findViewById(R.id.toast_tips);

			// An empty or null msg leaves the layout's own text in place.
			if (!TextUtils.isEmpty(msg)) {
				toastView.setText(msg);
			}

			toast.setView(view);

			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return toast;
	}
}
