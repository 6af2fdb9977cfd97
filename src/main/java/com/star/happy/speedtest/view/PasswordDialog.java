/*
 * Asks for a password and reports the outcome to a PasswordListener once the dialog is dismissed.
 * OK with an empty field only shows a toast and leaves the dialog open. OK with text sets
 * confirmed and dismisses, and cancel clears it and dismisses. onDismissed then passes the typed
 * text when confirmed and an empty string otherwise, so the listener cannot tell a cancel apart
 * from an empty result.
 */
package com.star.happy.speedtest.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.util.SafeToast;

public class PasswordDialog extends BaseDialog {
    private PasswordListener listener;

    private EditText passwordField;
    /**
     * Set only in onClick, and read by onDismissed to choose between the typed text and an empty
     * string.
     */
    private boolean confirmed;

    public interface PasswordListener {
        void onResult(String result);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_edit;
    }

    public PasswordDialog(Context context, PasswordListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        passwordField = findViewById(R.id.edit_pwd);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        // The cursor is visible only while the field has focus.
        passwordField.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                passwordField.setCursorVisible(true);
            } else {
                passwordField.setCursorVisible(false);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok:
                if (TextUtils.isEmpty(passwordField.getText().toString())) {
                    SafeToast.makeText(getContext(), R.string.toast_pwd, Toast.LENGTH_SHORT).show();
                } else {
                    confirmed = true;
                    dismiss();
                }
                break;
            case R.id.cancel:
                confirmed = false;
                dismiss();
                break;
            default:
                confirmed = false;
                break;

        }
    }

    @Override
    protected void onDismissed() {
        // BaseDialog's own dismiss handling runs before the listener is told the result.
        super.onDismissed();
        if (confirmed) {
            if (listener != null) {
                listener.onResult(passwordField.getText().toString());
            }
        } else if (listener != null) {
            listener.onResult("");
        }
        // Clearing focus fires the focus listener, which hides the cursor again.
        passwordField.clearFocus();
    }

}
