/*
 * Shows the chosen files from the list given to setItems, each with a type icon, name and
 * formatted size. A row's minus button passes the row's position to OnRemoveListener and then
 * refreshes. The adapter removes nothing itself, so a row disappears only if the listener's side
 * changes the list.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentData;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentType;
import com.samsung.android.app.simplesharing.linksharing.common.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/** The picker's list of chosen files: icon, name and size, and a minus button that unchooses one. */
public class SelectedAdapter extends BaseAdapter {

    /** Told the position of the file whose minus button was pressed. */
    public interface OnRemoveListener {
        void onRemove(int position);
    }

    private final Context context;
    private final OnRemoveListener removeListener;
    /**
     * Starts empty so getCount works before setItems is called.
     */
    private List<ContentData> items = new ArrayList<>();

    public SelectedAdapter(Context context, OnRemoveListener removeListener) {
        this.context = context;
        this.removeListener = removeListener;
    }

    public void setItems(List<ContentData> items) {
        // Keeps the caller's list object itself, so the caller's later changes show after the next
        // refresh.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ContentData getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.selected_content_item, parent, false);
        ContentData data = items.get(position);
        // Images and GIFs share one icon, audio and voice recordings another, and anything
        // unmatched gets the generic file icon.
        ContentType type = ContentType.fromMimeType(data.getMimeType(), null);
        ((ImageView) view.findViewById(R.id.item_icon)).setImageResource(
                type == ContentType.IMAGE || type == ContentType.GIF ? R.drawable.picker_icon_image
                        : type == ContentType.VIDEO ? R.drawable.picker_icon_video
                        : type == ContentType.AUDIO || type == ContentType.VOICE_RECORDER ? R.drawable.picker_icon_audio
                        : R.drawable.picker_icon_file);
        ((TextView) view.findViewById(R.id.item_name)).setText(data.getFileName());
        // The size is formatted into two parts that fill the filesize string's placeholders.
        String[] size = ResourceUtil.formatFileSize(context, data.getFileSize());
        ((TextView) view.findViewById(R.id.item_size)).setText(context.getString(R.string.filesize, size[0], size[1]));
        // The listener is set again on every bind because a reused view may now stand for a
        // different position; it captures the position bound now.
        view.findViewById(R.id.item_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeListener.onRemove(position);
                // The refresh comes after the listener has had its chance to change the list.
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
