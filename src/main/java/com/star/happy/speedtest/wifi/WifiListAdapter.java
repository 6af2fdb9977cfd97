/*
 * Shows scanned Wi-Fi networks in a RecyclerView, grouped as saved, password-protected and open,
 * with a title row before each non-empty group. updateList rebuilds the backing list from a scan
 * and the current connection. Each row's view type is its WifiNetwork.group value, so
 * onCreateViewHolder picks a title or network layout from that number alone. The connected SSID
 * kept by updateList is what onBindViewHolder compares against to show the connected icon. Taps on
 * network rows go to the OnItemClickListener with the row's item and position.
 */
package com.star.happy.speedtest.wifi;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.happy.speedtest.AppConfig;
import com.star.happy.speedtest.netmanager.R;

import java.util.ArrayList;
import java.util.List;

public class WifiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the network rows and, outside the Android 10 Google-channel layout, the title
     * placeholders (groups -3, -2, -1) at their positions.
     */
    private List<WifiNetwork> wifiItems = new ArrayList<>();

    /**
     * SSID of the current connection with quotes removed, or null; set by updateList.
     */
    private String connectedSsid;
    private String savedGroupTitle;
    private String needPasswordGroupTitle;
    private String freeGroupTitle;

    private OnItemClickListener itemClickListener;

    /**
     * A null list or context leaves the adapter empty and the titles unset; onBindViewHolder then
     * loads the titles itself on first use.
     */
    public WifiListAdapter(List<WifiNetwork> items, Context context) {
        if (items == null || context == null) {
            return;
        }
        wifiItems.clear();
        wifiItems.addAll(items);

        Resources resources = context.getResources();
        savedGroupTitle = resources.getString(R.string.wifi_list_group_saved);
        needPasswordGroupTitle = resources.getString(R.string.wifi_list_group_need_pass);
        freeGroupTitle = resources.getString(R.string.wifi_list_group_free);
    }

    public void updateList(List<WifiNetwork> items, WifiInfo connectInfo) {
        if (items == null) {
            return;
        }

        wifiItems.clear();
        wifiItems.addAll(items);

        // WifiInfo wraps UTF-8 SSIDs in double quotes, so they are stripped here; scan SSIDs are
        // stripped the same way below, so the two can be compared.
        connectedSsid = connectInfo == null ? null : connectInfo.getSSID();
        if (!TextUtils.isEmpty(connectedSsid)) {
            connectedSsid = connectedSsid.replace("\"", "");
        }

        WifiNetwork connectedNetwork = null;
        List<WifiNetwork> groupSaved = new ArrayList<>();
        List<WifiNetwork> groupNeedPass = new ArrayList<>();
        List<WifiNetwork> groupFree = new ArrayList<>();
        for (WifiNetwork network : wifiItems) {
            network.ssid = network.ssid.replace("\"", "");
            if (TextUtils.equals(network.ssid, connectedSsid)) {
                connectedNetwork = network;
            }
            // Groups other than 1 to 3 join no group list, so the titled layout below leaves them
            // out.
            switch (network.group) {
                case 1:
                    groupSaved.add(network);
                    break;
                case 2:
                    groupNeedPass.add(network);
                    break;
                case 3:
                    groupFree.add(network);
                    break;
            }
        }

        // On Android 10 or later in the Google channel, the list keeps its incoming order with no
        // title rows, and only the connected network moves to the top.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            && AppConfig.isGoogleChannel()) {
            if (connectedNetwork != null) {
                wifiItems.remove(connectedNetwork);
                wifiItems.add(0, connectedNetwork);
            }
        } else {
            // Otherwise the list is rebuilt as a title followed by its members for each non-empty
            // group, with the connected network first in the saved group. For example, saved [A,
            // B], password [C] and connected B give: saved title, B, A, password title, C.
            if (connectedNetwork != null) {
                groupSaved.remove(connectedNetwork);
                groupSaved.add(0, connectedNetwork);
            }
            wifiItems.clear();
            if (!groupSaved.isEmpty()) {
                wifiItems.add(new WifiNetwork(-3));
                wifiItems.addAll(groupSaved);
            }
            if (!groupNeedPass.isEmpty()) {
                wifiItems.add(new WifiNetwork(-2));
                wifiItems.addAll(groupNeedPass);
            }
            if (!groupFree.isEmpty()) {
                wifiItems.add(new WifiNetwork(-1));
                wifiItems.addAll(groupFree);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (WifiNetwork.isTitleGroup(viewType)) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_wifi_title, parent, false);
            holder = new TitleViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_wifi, parent, false);
            holder = new WifiViewHolder(view);
            RecyclerView.ViewHolder viewHolder = holder;
            view.setOnClickListener(v -> {
                if (itemClickListener == null) {
                    return;
                }
                // The position is read at click time because rows shift after updateList. It is -1
                // when the holder has no adapter position, and the range check rejects that.
                int pos = viewHolder.getAdapterPosition();
                if (pos < 0 || pos >= getItemCount()) {
                    return;
                }
                itemClickListener.onItemClick(wifiItems.get(pos), pos);
            });
        }
        return holder;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        itemClickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < 0 || position >= wifiItems.size()) {
            return;
        }
        WifiNetwork item = wifiItems.get(position);
        if (item == null) {
            return;
        }
        if (holder instanceof WifiViewHolder) {
            WifiViewHolder wifiHolder = (WifiViewHolder) holder;
            wifiHolder.nameView.setText(item.ssid);
            // Both sides are quote-stripped, so the icon shows only on the row whose SSID matches
            // the live connection.
            if (TextUtils.equals(item.ssid, connectedSsid)) {
                wifiHolder.connectedIcon.setVisibility(View.VISIBLE);
            } else {
                wifiHolder.connectedIcon.setVisibility(View.GONE);
            }
        } else if (holder instanceof TitleViewHolder) {
            // Titles are empty when the constructor returned early on null input, so they are
            // loaded here from the view's resources.
            if (TextUtils.isEmpty(savedGroupTitle)) {
                Resources resources = holder.itemView.getResources();
                savedGroupTitle = resources.getString(R.string.wifi_list_group_saved);
                needPasswordGroupTitle = resources.getString(R.string.wifi_list_group_need_pass);
                freeGroupTitle = resources.getString(R.string.wifi_list_group_free);
            }
            switch (item.group) {
                case -3:
                    ((TitleViewHolder) holder).titleView.setText(savedGroupTitle);
                    break;
                case -2:
                    ((TitleViewHolder) holder).titleView.setText(needPasswordGroupTitle);
                    break;
                case -1:
                    ((TitleViewHolder) holder).titleView.setText(freeGroupTitle);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The group number doubles as the view type: 1 to 3 for networks, -3 to -1 for titles.
        return wifiItems.get(position).group;
    }

    @Override
    public int getItemCount() {
        return wifiItems.size();
    }

    static class WifiViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView connectedIcon;

        public WifiViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            connectedIcon = itemView.findViewById(R.id.iv_connect);
        }
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(WifiNetwork network, int position);
    }
}
