package com.raltalia.common.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A prompt with a title, a text and one action button. The button closes the dialog and then
 * runs its listener; back closes it without the listener.
 */
public class CActionPromptDialog {
	protected AlertDialog.Builder builder;
	protected AlertDialog dialog;

	public interface CActionListener {
		void onAction();
	}

	public CActionPromptDialog(Context context) {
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

	public void show() {
		dialog = builder.show();
	}
}
