package com.star.happy.speedtest.view;

import android.content.Context;
import android.view.View;

import com.star.happy.speedtest.netmanager.R;

/**
 * Explains the signal screen's strength levels. The text lives in the layout, so the dialog only
 * wires its single OK button.
 */
public class HelpDialog extends BaseDialog {

    public HelpDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_help;
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        contentView.findViewById(R.id.ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            dismiss();
        }
    }
}
