package com.star.happy.speedtest.view;

import android.content.Context;
import android.view.View;

import com.star.happy.speedtest.HistoryCleaner;
import com.star.happy.speedtest.history.HistoryDatabase;
import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.util.ThreadHelper;

/**
 * Asks whether to clear the speed-test history. The layout supplies the question and the button
 * labels; confirming deletes the stored history and tells a live MainActivity to empty its history
 * page.
 */
public final class ClearHistoryDialog extends BaseDialog {

    public ClearHistoryDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_clear_history_speed;
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ok) {
            // Queued on the db thread, so the reload that the page's clearHistory posts reads the
            // emptied table.
            final Context appContext = getContext().getApplicationContext();
            ThreadHelper.postToDb(() -> HistoryDatabase.getInstance(appContext).clear());
            HistoryCleaner.getInstance().notifyClear();
            dismiss();
        } else if (id == R.id.cancel) {
            dismiss();
        }
    }
}
