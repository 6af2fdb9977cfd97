package com.star.happy.speedtest.history;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.star.happy.speedtest.SpeedApplication;
import com.star.happy.speedtest.history.adapter.HistoryListAdapter;
import com.star.happy.speedtest.history.model.SpeedTestResult;
import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.util.ThreadHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The history page: stored speed tests, newest first. Every change goes through the store on
 * ThreadHelper's db thread and the page then reloads from it, so the page shows what is stored in
 * the order the changes were made.
 */
public class HistoryFragment extends Fragment {

    /**
     * Shared with the adapter by reference, so a change shows after a notify call.
     */
    private final List<SpeedTestResult> results = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TextView emptyText;
    private HistoryListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);
        RecyclerView historyView = rootView.findViewById(R.id.rv_history);
        emptyText = rootView.findViewById(R.id.tv_empty);
        historyView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new HistoryListAdapter(results);
        historyView.setAdapter(adapter);
        showResults();
        loadHistory();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        emptyText = null;
        adapter = null;
    }

    /**
     * Saves the result; the reload that follows puts it at the top of the list.
     */
    public void addHistory(final SpeedTestResult result) {
        final Context context = appContext();
        ThreadHelper.postToDb(() -> HistoryDatabase.getInstance(context).insert(result));
        loadHistory();
    }

    /**
     * Empties the list; the caller has already cleared the store. The reload keeps a load that was
     * still running from showing what it read before the clear.
     */
    public void clearHistory() {
        results.clear();
        showResults();
        loadHistory();
    }

    /**
     * Reads the store on the db thread, after every change posted before, and shows it on the main
     * thread.
     */
    private void loadHistory() {
        final Context context = appContext();
        ThreadHelper.postToDb(() -> {
            final List<SpeedTestResult> stored = HistoryDatabase.getInstance(context).loadAll();
            mainHandler.post(() -> {
                results.clear();
                results.addAll(stored);
                showResults();
            });
        });
    }

    private void showResults() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            emptyText.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * MainActivity may hand over a result before the pager has attached this page, when
     * getContext is still null; the application context serves then.
     */
    private Context appContext() {
        Context context = getContext();
        return context != null ? context.getApplicationContext() : SpeedApplication.getAppContext();
    }
}
