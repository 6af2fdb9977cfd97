/*
 * Lists installed apps as AppInfo rows for the boost screen. Each row has an icon, a name and a
 * checkbox. A row also shows either a size with a bar relative to the first row, or the package
 * name. The display mode is fixed once in the constructor, from the first item's data size. Each
 * row's checkbox writes its state straight into the row's AppInfo. A tap on a row is reported to
 * the registered BoostItemClickListener with the row's current adapter position. removeItem
 * deletes from the same list the caller passed in and animates the removal.
 */
package com.star.happy.speedtest.tools.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.happy.speedtest.apps.AppInfo;
import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.util.AppIconCache;

import java.util.List;

public class BoostListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        View.OnClickListener {
    /**
     * The caller's list itself; removeItem changes it, so the caller sees removals too.
     */
    private List<AppInfo> items;

    /**
     * Optional; bound rows install their own click handler only when a listener is set at bind
     * time.
     */
    private BoostItemClickListener listener;

    private Context context;

    /**
     * Fixed at construction, so it does not change if items later change.
     */
    private boolean showSize = false;

    public class BoostViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView pkgName;
        CheckBox checkBox;
        TextView memText;
        ProgressBar progressBar;

        public CheckBox getCheckBox() {
            return checkBox;
        }

        public BoostViewHolder(final View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            name = itemView.findViewById(R.id.tv_name);
            pkgName = itemView.findViewById(R.id.tv_pkg);
            checkBox = itemView.findViewById(R.id.check_box);
            memText = itemView.findViewById(R.id.tv_mem);
            progressBar = itemView.findViewById(R.id.progress_percent);

            // Uses getAdapterPosition at tap time rather than the bound position, so the reported
            // index stays right after removals shift rows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(itemView, BoostViewHolder.this.getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * items must be non-null, since its size is read here.
     */
    public BoostListAdapter(Context context, List<AppInfo> items) {
        this.context = context;
        this.items = items;
        // sizes are shown only when the first (largest) item has a known size
        if (this.items.size() > 0) {
            this.showSize = this.items.get(0).getDataSize() > 0;
        } else {
            this.showSize = false;
        }
    }

    public void removeItem(int position) {
        // Out-of-range positions are ignored; with three items, position 3 or -1 does nothing.
        if (position >= this.items.size() || position < 0) {
            return;
        }

        this.items.remove(position);
        // notifyItemRemoved animates the row away and shifts later rows up, with no full rebind.
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        if (this.items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public void onClick(View view) {
        listener.onItemClick(view, (int) view.getTag());
    }

    public interface BoostItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(BoostItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public BoostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (parent == null) {
            return null;
        }
        // Inflates with the adapter's stored context rather than the parent's.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_boost_list, parent, false);
        return new BoostViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BoostViewHolder) {
            final BoostViewHolder boostViewHolder = (BoostViewHolder) holder;
            final AppInfo app = items.get(position);
            if (app == null) {
                return;
            }
            // Every bound row is set visible again, whatever a recycled holder last showed.
            boostViewHolder.itemView.setVisibility(View.VISIBLE);
            String name = app.getName();
            // Icons come from AppIconCache, looked up by app name and package name.
            boostViewHolder.icon.setImageBitmap(AppIconCache.getInstance().getIcon(context, name, app.getPackageName()));
            boostViewHolder.name.setText(name);
            if (showSize) {
                boostViewHolder.pkgName.setVisibility(View.GONE);
                boostViewHolder.progressBar.setVisibility(View.VISIBLE);
                boostViewHolder.memText.setVisibility(View.VISIBLE);
                // The data size is divided by 1024 and kept to two decimals; for example, 1536
                // becomes "1.50" and shows as "1.50MB".
                String size = String.format("%.2f", app.getDataSize() * 1.0 / 1024);
                // A result that rounds to zero is shown as 0.01MB, so no row reads zero. Zero is
                // formatted the same way, so the check holds whatever the locale's decimal mark.
                if (size.equals(String.format("%.2f", 0d))) {
                    boostViewHolder.memText.setText("0.01MB");
                } else {
                    boostViewHolder.memText.setText(size + "MB");
                }
                // A maximum of 100 makes the progress a whole-number percentage of the first row's
                // size.
                boostViewHolder.progressBar.setMax(100);
                // progress is relative to the first item's size
                if (position == 0) {
                    boostViewHolder.progressBar.setProgress(100);
                } else {
                    // For example, 512 against a first-row size of 2048 gives 25. The cast
                    // truncates, so 24.9 shows as 24.
                    boostViewHolder.progressBar.setProgress((int) (app.getDataSize() * 1.0 /
                            items.get(0).getDataSize() * 100));
                }
            } else {
                boostViewHolder.pkgName.setVisibility(View.VISIBLE);
                boostViewHolder.progressBar.setVisibility(View.GONE);
                boostViewHolder.memText.setVisibility(View.GONE);
                boostViewHolder.pkgName.setText(app.getPackageName());
            }
            // The listener is replaced before setChecked runs. Otherwise a recycled holder's old
            // listener would write this row's checked state into the AppInfo it was last bound to.
            boostViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    app.setSelected(isChecked);
                }
            });
            boostViewHolder.checkBox.setChecked(app.isSelected());

            if (listener != null) {
                // This handler replaces the one set in the holder constructor. It reports the
                // current adapter position and then rebinds the checkbox listener to this row's
                // AppInfo.
                boostViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = boostViewHolder.getAdapterPosition();
                        listener.onItemClick(boostViewHolder.itemView, position);
                        boostViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                app.setSelected(isChecked);
                            }
                        });
                    }
                });
            }
        }
    }
}
