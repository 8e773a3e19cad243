package com.raltalia.landlord.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.raltalia.common.views.CActionPromptDialog;

/**
 * Twin of the common CActionPromptDialog (title, text, one action button, same listener type) with
 * a second, cancel button and dismiss(). Either button closes the dialog and then runs its
 * listener; back closes it without a listener.
 */
public class CActionAlertDialog {

	private AlertDialog.Builder builder;
	private AlertDialog dialog;

	public interface CActionListener extends CActionPromptDialog.CActionListener {
	}

	public interface CCancelListener {
		void onCancel();
	}

	public CActionAlertDialog(Context context) {
		builder = new AlertDialog.Builder(context);
	}

	public void setTitle(String title) {
		builder.setTitle(title);
	}

	public void setContent(String content) {
		builder.setMessage(content);
	}

	public void setActionButton(String text, final CActionListener listener) {
		builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				listener.onAction();
			}
		});
	}

	public void setCancelButton(String text, final CCancelListener listener) {
		builder.setNegativeButton(text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				listener.onCancel();
			}
		});
	}

	public void show() {
		dialog = builder.show();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
