/*
 * Shows a two-button confirmation dialog on top of BaseDialog and reports confirmation to an
 * optional ClearListener. initView gives the view with id cancel the OK label and the view with id
 * ok the cancel label. onClick follows those labels: only the cancel-id view calls onConfirm, and
 * both buttons dismiss.
 */
package com.star.happy.speedtest.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.star.happy.speedtest.netmanager.R;

public final class ClearHistoryDialog2 extends BaseDialog {
    private final ClearListener listener;

    public interface ClearListener {
        void onConfirm();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The dialog is dismissed before the callback runs, and a null listener just closes
            // the dialog.
            case R.id.cancel:
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
                return;
            case R.id.ok:
                dismiss();
                return;
            default:
                return;
        }
    }

    public ClearHistoryDialog2(Context context, ClearListener clearListener) {
        super(context);

        listener = clearListener;
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        ((TextView) findViewById(R.id.title)).setText(R.string.dialog_get_location_title);
        TextView okView = findViewById(R.id.ok);
        okView.setText(R.string.dialog_cancel);
        okView.setOnClickListener(this);
        TextView cancelView = findViewById(R.id.cancel);
        cancelView.setText(R.string.dialog_ok);
        cancelView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_clear_history_speed;
    }
}
