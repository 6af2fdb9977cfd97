/*
 * Binds a list of SpeedTestResult records into history rows for a RecyclerView. Each row shows a
 * network-type icon, the network name, the date, the ping, and download and upload rates. The
 * adapter keeps the caller's list reference rather than a copy. That means the caller's later
 * edits appear only after the caller sends a RecyclerView notify call.
 */
package com.star.happy.speedtest.history.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.happy.speedtest.history.model.SpeedTestResult;
import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.util.MiscUtils;

import java.util.List;

public class HistoryListAdapter extends RecyclerView.Adapter<HistoryListAdapter.HistoryViewHolder> {

    /**
     * The caller's own list, not a copy; it may be null, and getItemCount then reports an empty
     * list.
     */
    List<SpeedTestResult> results;

    /**
     * Looks up each row view once when the holder is created, so binding only sets values.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder {

        ImageView netTypeIcon;
        TextView netName;
        TextView date;
        TextView pingText;
        TextView downloadText;
        TextView uploadText;

        public HistoryViewHolder(View view) {
            super(view);
            netTypeIcon = view.findViewById(R.id.iv_net_type);
            netName = view.findViewById(R.id.tv_net_name);
            date = view.findViewById(R.id.tv_date);

            pingText = view.findViewById(R.id.tv_des_ping);
            downloadText = view.findViewById(R.id.tv_des_download);
            uploadText = view.findViewById(R.id.tv_des_upload);
        }
    }

    public HistoryListAdapter(List<SpeedTestResult> results) {
        this.results = results;

    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent so its layout params apply, with attachToRoot false because
        // RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_list, parent, false);
        return new HistoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        SpeedTestResult item = results.get(position);
        // A null entry binds nothing, so the row's views keep whatever they currently show.
        if (item == null) {
            return;
        }
        // type 1 marks a result measured over the mobile network
        holder.netTypeIcon.setImageResource(item.getType() == 1 ? R.drawable.ic_mobile : R.drawable.ic_wifi);
        holder.netName.setText(item.getName());
        holder.date.setText(item.getDate());

        // Ping is stored as text, so a value of "23" shows as "23ms".
        holder.pingText.setText(item.getPing() + "ms");
        // The stored value is multiplied by 8 before MiscUtils.formatFileSize formats it; for
        // example, a stored 12.5 is passed as 100.0.
        holder.downloadText.setText(MiscUtils.formatFileSize(item.getDownload() * 8) + "Mbps");
        holder.uploadText.setText(MiscUtils.formatFileSize(item.getUpload() * 8) + "Mbps");
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never reached with a null list.
        if (results == null) {
            return 0;
        }
        return results.size();
    }
}
