package com.raltalia.landlord.views;

import android.content.Context;
import android.content.DialogInterface;

import com.raltalia.common.views.CActionPromptDialog;

/**
 * The common CActionPromptDialog (title, text, one action button) with a second, cancel button and
 * dismiss(). Either button closes the dialog and then runs its listener; back closes it without a
 * listener.
 */
public class CActionAlertDialog extends CActionPromptDialog {

	public interface CActionListener extends CActionPromptDialog.CActionListener {
	}

	public interface CCancelListener {
		void onCancel();
	}

	public CActionAlertDialog(Context context) {
		super(context);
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

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
