/*
 * Shows the devices found on the network as rows with a name, an IP address and an icon. The
 * adapter keeps its own list, which setDevices refills and then redraws in full. Row 0 is treated
 * as this device: it gets the phone icon and a suffix read from string resources once in the
 * constructor. Row taps go to an optional listener with the row's current adapter position.
 */
package com.star.happy.speedtest.tools.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.toolbox.wifidetect.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Owned by the adapter and never null; setDevices copies entries into it instead of keeping
     * the caller's list.
     */
    private List<DeviceInfo> devices = new ArrayList<>();

    /**
     * Set in the constructor to a space followed by the wifi_device_mine string, so it can be
     * appended straight after a name.
     */
    private String ownerSuffix = "";

    private DeviceItemClickListener listener;

    private Context context;

    @Override
    public int getItemCount() {
        if (this.devices != null) {
            return devices.size();
        }
        return 0;
    }

    @Override
    public void onClick(View view) {
        listener.onItemClick(view, (int) view.getTag());
    }

    public interface DeviceItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(DeviceItemClickListener listener) {
        this.listener = listener;
    }


    public class DeviceViewHolder extends RecyclerView.ViewHolder {

        TextView deviceName;
        TextView deviceIp;
        ImageView deviceIcon;

        public DeviceViewHolder(final View itemView) {
            super(itemView);

            deviceName = itemView.findViewById(R.id.tv_name);
            deviceIp = itemView.findViewById(R.id.tv_ip);
            deviceIcon = itemView.findViewById(R.id.iv_device);
            // Reads the adapter position at tap time, so the index matches the current list after
            // setDevices.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(itemView, DeviceViewHolder.this.getAdapterPosition());
                    }
                }
            });
        }
    }

    public DeviceListAdapter(Context context) {
        this.context = context;
        // context must be non-null here, since the resource string is read from it at
        // construction.
        ownerSuffix = " " + this.context.getString(R.string.wifi_device_mine);
    }

    public void setDevices(List<DeviceInfo> devices) {
        // Clearing first means a null argument leaves an empty list; notifyDataSetChanged then
        // redraws every row.
        this.devices.clear();
        if (devices != null) {
            this.devices.addAll(devices);
        }
        notifyDataSetChanged();
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (parent == null) {
            return null;
        }
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_device_info, parent, false);
        return new DeviceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Out-of-range positions bind nothing.
        if (position < 0 || position >= devices.size()) {
            return;
        }

        if (holder instanceof DeviceViewHolder) {
            final DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
            // the first entry is this device itself
            deviceViewHolder.deviceName.setText(devices.get(position).getDisplayName() + (position == 0 ? ownerSuffix : ""));
            deviceViewHolder.deviceIcon.setImageResource(position == 0 ? R.drawable.ic_device_phone : R.drawable.ic_device);
            deviceViewHolder.deviceIp.setText(devices.get(position).getIp());
        }
    }
}
