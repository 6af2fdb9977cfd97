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
 * The history page: stored speed tests, newest first. The list lives in a field, so results that
 * MainActivity hands over before the pager has created the view are kept and shown later. The list
 * is only touched on the main thread; the database is only touched on the db thread.
 */
public class HistoryFragment extends Fragment {

    /**
     * Shared with the adapter by reference, so a change shows after a notify call.
     */
    private final List<SpeedTestResult> results = new ArrayList<>();
    /**
     * Results added while a load is running, newest first. The load may have read the table
     * before their inserts ran, so they are put back on top of what it read.
     */
    private final List<SpeedTestResult> addedWhileLoading = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RecyclerView historyView;
    private TextView emptyText;
    private HistoryListAdapter adapter;
    /**
     * Identifies the newest load; an older load, or one that a clear overtook, is not applied.
     */
    private int loadId;
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);
        historyView = rootView.findViewById(R.id.rv_history);
        emptyText = rootView.findViewById(R.id.tv_empty);
        historyView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new HistoryListAdapter(results);
        historyView.setAdapter(adapter);
        updateEmptyText();
        loadHistory();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list stays; only the views go, and a recreated view loads again.
        historyView = null;
        emptyText = null;
        adapter = null;
    }

    /**
     * Saves the result and puts it at the top of the list, whether or not the view exists yet.
     */
    public void addHistory(final SpeedTestResult result) {
        if (result == null) {
            return;
        }
        final Context context = appContext();
        ThreadHelper.postToDb(() -> HistoryDatabase.getInstance(context).insert(result));
        results.add(0, result);
        if (loading) {
            addedWhileLoading.add(0, result);
        }
        if (adapter != null) {
            adapter.notifyItemInserted(0);
            historyView.scrollToPosition(0);
        }
        updateEmptyText();
    }

    /**
     * Empties the list only; the caller has already cleared the stored history. A load still
     * running read the table before that clear, so its result is dropped.
     */
    public void clearHistory() {
        results.clear();
        addedWhileLoading.clear();
        loading = false;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateEmptyText();
    }

    /**
     * Reads the table on the db thread and applies it on the main thread. Inserts posted before
     * this read are in what it returns; later ones are kept in addedWhileLoading.
     */
    private void loadHistory() {
        final Context context = appContext();
        final int id = ++loadId;
        loading = true;
        addedWhileLoading.clear();
        ThreadHelper.postToDb(() -> {
            final List<SpeedTestResult> stored = HistoryDatabase.getInstance(context).loadAll();
            mainHandler.post(() -> applyLoaded(id, stored));
        });
    }

    private void applyLoaded(int id, List<SpeedTestResult> stored) {
        if (id != loadId || !loading) {
            return;
        }
        loading = false;
        results.clear();
        results.addAll(addedWhileLoading);
        results.addAll(stored);
        addedWhileLoading.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateEmptyText();
    }

    private void updateEmptyText() {
        if (emptyText != null) {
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
