package com.star.happy.speedtest.view;

import android.content.Context;
import android.view.View;

import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.util.Browser;
import com.star.happy.speedtest.util.Prefs;

/**
 * Announces a new version. OK opens the stored upgrade URL; cancel only closes, so MainActivity
 * shows the dialog again on its next resume while the URL stays stored.
 */
public class UpgradeDialog extends BaseDialog {

    public UpgradeDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_upgrade;
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        contentView.findViewById(R.id.ok).setOnClickListener(this);
        contentView.findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // The URL is read at tap time rather than at construction, so it is the latest
                // one stored.
                Browser.open(getContext(), Prefs.getUpgradeUrl());
                dismiss();
                break;
            case R.id.cancel:
                dismiss();
                break;
            default:
                break;
        }
    }
}
