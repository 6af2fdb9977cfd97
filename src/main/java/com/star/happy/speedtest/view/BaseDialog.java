package com.star.happy.speedtest.view;

import android.content.Context;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * Base of the app's dialogs: inflates getLayoutId() into contentView and is the click listener of
 * its subclasses. onShown and onDismissed run on every show and every dismissal.
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {
    protected View contentView;

    public BaseDialog(Context context) {
        super(context);
        setOnShowListener(dialog -> onShown());
        setOnDismissListener(dialog -> onDismissed());
        initView(context);
    }

    protected abstract int getLayoutId();

    /**
     * Subclasses look up their views after calling super.initView.
     */
    protected void initView(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        setContentView(contentView);
    }

    protected void onShown() {
    }

    protected void onDismissed() {
    }
}
