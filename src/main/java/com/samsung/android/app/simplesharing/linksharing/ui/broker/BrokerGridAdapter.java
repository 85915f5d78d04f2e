/*
 * Shows share targets as equal-width cells, each with the target's icon and name, and passes a
 * tapped cell's target to the select listener. The cell width is worked out once in the
 * constructor by dividing the parent's width among the columns, then applied to each inflated
 * cell. Holders keep the looked-up icon and label views, so binding needs no view lookups.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.broker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.ui.target.app.AppInfo;

import java.util.List;

/** The share targets as a grid of icons with their names; a tap picks the target. */
public class BrokerGridAdapter extends RecyclerView.Adapter<BrokerGridAdapter.TargetHolder> {

    static class TargetHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        TargetHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.share_target_icon);
            label = view.findViewById(R.id.share_target_label);
        }
    }

    private final Context context;
    private final List<AppInfo> targets;
    private final BrokerActivity.AppSelectListener listener;
    private final int itemWidth;

    public BrokerGridAdapter(Context context, List<AppInfo> targets, BrokerActivity.AppSelectListener listener,
                             int parentWidth, int columns) {
        this.context = context;
        this.targets = targets;
        this.listener = listener;
        // Example: a 1080-pixel parent with 4 columns gives 270-pixel cells. A column count of 0
        // or less is taken as 1, so the division cannot fail.
        this.itemWidth = parentWidth / Math.max(1, columns);
    }

    @Override
    public TargetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.share_target_item, parent, false);
        // A width of 0 or less, such as one from an unmeasured parent, keeps the width set in the
        // item layout.
        if (itemWidth > 0) {
            view.getLayoutParams().width = itemWidth;
        }
        return new TargetHolder(view);
    }

    @Override
    public void onBindViewHolder(TargetHolder holder, int position) {
        final AppInfo target = targets.get(position);
        holder.icon.setImageDrawable(target.getIcon());
        holder.label.setText(target.getLabel());
        holder.itemView.setContentDescription(target.getLabel());
        // Set on every bind, so a reused cell reports the target it shows now and not the one it
        // showed before.
        holder.itemView.setOnClickListener(v -> listener.onAppSelected(target));
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty grid.
        return targets == null ? 0 : targets.size();
    }
}
