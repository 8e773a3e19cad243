/*
 * Builder.create() inflates the dialog_remark layout, fills it from the values collected by the
 * setters, and stores its text field in the new dialog, so getMessage() reads that field once the
 * dialog exists. The positive listener receives that same dialog, from which it can read the text
 * and which it closes itself.
 */
package com.raltalia.landlord.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raltalia.landlord.R;

/**
 * Dialog with a title, a text field and two buttons: "取消" closes it, the positive button hands
 * the dialog itself to its listener and leaves it open (the listener dismisses it when its work is
 * done). Built through {@link Builder}.
 */
public class RemarkAlertDialog extends Dialog {

    /**
     * Set only by Builder.create(); a dialog made with the public constructor has no field, and
     * getMessage() needs one built through the Builder.
     */
    private EditText etMessage;

    public RemarkAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The text typed in the field, trimmed.
     */
    public String getMessage() {
        return etMessage.getText().toString().trim();
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String hint;
        private int maxLength = 0;
        private String positiveButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Text the field starts with.
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        /**
         * Longest text the field takes; 0 (the default) means no limit.
         */
        public Builder setMaxLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public RemarkAlertDialog create() {
            final RemarkAlertDialog dialog = new RemarkAlertDialog(context, R.style.TransparentDialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_remark, null);

            TextView tvTitle = (TextView) layout.findViewById(R.id.remark_dialog_title);
            tvTitle.setText(title);

            dialog.etMessage = (EditText) layout.findViewById(R.id.remark_dialog_message);
            // With maxLength 20, typing or pasting stops at 20 characters; 0 or a negative value
            // leaves the field's filters as the layout inflated them.
            if (maxLength > 0) {
                dialog.etMessage.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
            }
            if (hint != null) {
                dialog.etMessage.setHint(hint);
            }
            // A null or empty message leaves the field blank so the hint shows; otherwise the
            // cursor goes after the text, e.g. to position 3 for "abc", ready to append.
            if (!TextUtils.isEmpty(message)) {
                dialog.etMessage.setText(message);
                dialog.etMessage.setSelection(dialog.etMessage.getText().length());
            }

            Button btnPositive = (Button) layout.findViewById(R.id.remark_dialog_positive);
            // Without text the button keeps the label from the layout.
            if (positiveButtonText != null) {
                btnPositive.setText(positiveButtonText);
            }
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog passes itself as the DialogInterface, so the listener can cast it
                    // to RemarkAlertDialog and call getMessage(); with no listener the button does
                    // nothing.
                    if (positiveButtonClickListener != null) {
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });

            Button btnCancel = (Button) layout.findViewById(R.id.remark_dialog_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setContentView(layout);
            // A touch outside the dialog does not close it; the back key still cancels it, as
            // Dialog is cancelable by default.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
