/*
 * Feeds one picker tab's list from ContentPickerDataManager. Each list position is either a
 * section header or a row of file indexes, and getView reuses or inflates the matching layout and
 * binds it against the shared SelectionManager. Thumbnails are decoded on a background executor
 * and cached by path. The decoded bitmap is applied back on the main thread only if the image view
 * still carries that path. The section methods map between header positions and section numbers
 * for the SectionIndexer.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentData;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentType;
import com.samsung.android.app.simplesharing.linksharing.common.image.executor.ImageExecutors;
import com.samsung.android.app.simplesharing.linksharing.common.util.ResourceUtil;
import com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.data.manager.ContentPickerDataManager;
import com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.model.selection.SelectionManager;

import java.util.List;

/**
 * The rows of a picker tab (see ContentPickerDataManager): a section header (view type 0,
 * headerParentView with its select-all headerViewCheckBox) or a row of files (view type 1,
 * thumbParentView holding one frame per file: a thumbnail or a named row, and its itemCheckBox).
 * Each frame's tag is its file's index in the tab.
 */
public class ContentListAdapter extends BaseAdapter implements SectionIndexer {

    private final Context context;
    private final ContentPickerDataManager dataManager;
    private final SelectionManager selection;
    private final View.OnClickListener headerClickListener;
    /**
     * LruCache counts each entry as 1 unless sizeOf is overridden, so this holds up to 60 bitmaps
     * whatever their byte size.
     */
    private final LruCache<String, Bitmap> thumbnails = new LruCache<>(60);
    /**
     * Decoded bitmaps are posted here, so the cache is written on the main thread, the same thread
     * where getView reads it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ContentListAdapter(Context context, ContentPickerDataManager dataManager, SelectionManager selection,
                              View.OnClickListener headerClickListener) {
        this.context = context;
        this.dataManager = dataManager;
        this.selection = selection;
        this.headerClickListener = headerClickListener;
    }

    @Override
    public int getCount() {
        // Counts list rows, not files; one row can hold several files.
        return dataManager.getRows().size();
    }

    @Override
    public Object getItem(int position) {
        return dataManager.getRows().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the ListView hand getView only a header view for headers and only a row
        // for rows, which the casts below rely on.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any row type other than ROW_HEADER is treated as a file row.
        return dataManager.getRowTypes().get(position) == ContentPickerDataManager.ROW_HEADER ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (getItemViewType(position) == 0) {
            View header = convertView != null ? convertView : inflater.inflate(R.layout.content_picker_header, parent, false);
            int section = getSectionForPosition(position);
            List<ContentData> items = dataManager.getSectionContents(section);
            // An empty section starts false, so its box stays unchecked; otherwise it stays true
            // only while every file is chosen, e.g. 2 of 3 chosen gives false.
            boolean all = !items.isEmpty();
            for (ContentData data : items) {
                all &= selection.isSelected(data);
            }
            ((TextView) header.findViewById(R.id.header_title)).setText(dataManager.getSections().get(section));
            CheckBox checkBox = (CheckBox) header.findViewById(R.id.headerViewCheckBox);
            checkBox.setChecked(all);
            // The section number is read back by the header click handler to find the section's
            // files.
            checkBox.setTag(section);
            checkBox.setOnClickListener(headerClickListener);
            return header;
        }
        // A reused row may come from a row with a different number of files, such as a shorter
        // last row of a section.
        LinearLayout row = (LinearLayout) (convertView != null ? convertView
                : inflater.inflate(R.layout.content_picker_row, parent, false));
        List<Integer> indexes = dataManager.getRows().get(position);
        int layout = dataManager.isGrid() ? R.layout.content_picker_grid_item : R.layout.content_picker_list_item;
        // Drops surplus frames, e.g. a reused row with 4 frames bound to 2 indexes loses its last
        // 2.
        while (row.getChildCount() > indexes.size()) {
            row.removeViewAt(row.getChildCount() - 1);
        }
        // New frames take the item width; in a grid the height equals it, giving square cells.
        while (row.getChildCount() < indexes.size()) {
            View item = inflater.inflate(layout, row, false);
            item.getLayoutParams().width = dataManager.getItemWidth();
            if (dataManager.isGrid()) {
                item.getLayoutParams().height = dataManager.getItemWidth();
            }
            row.addView(item);
        }
        for (int column = 0; column < indexes.size(); column++) {
            bindItem(row.getChildAt(column), indexes.get(column));
        }
        return row;
    }

    private void bindItem(View item, int index) {
        // The index points into the tab's flat contents list, not into the row.
        ContentData data = dataManager.getContents().get(index);
        // The click handler reads this index back to find the tapped file.
        item.setTag(index);
        ((CheckBox) item.findViewById(R.id.itemCheckBox)).setChecked(selection.isSelected(data));
        ImageView thumb = (ImageView) item.findViewById(R.id.thumbImage);
        thumb.setContentDescription(data.getFileName());
        TextView name = (TextView) item.findViewById(R.id.item_name);
        // Only the list layout has a name view; grid frames skip the name and size.
        if (name != null) {
            name.setText(data.getFileName());
            // The size comes back in two parts, which fill the two placeholders of the filesize
            // string.
            String[] size = ResourceUtil.formatFileSize(context, data.getFileSize());
            ((TextView) item.findViewById(R.id.item_size)).setText(context.getString(R.string.filesize, size[0], size[1]));
        }
        ContentType type = ContentType.fromMimeType(data.getMimeType(), null);
        // Only images, GIFs and videos get a decoded thumbnail; others get a fixed icon.
        if (type == ContentType.IMAGE || type == ContentType.GIF || type == ContentType.VIDEO) {
            loadThumbnail(thumb, data.getFilePath(), type == ContentType.VIDEO);
        } else {
            // Clearing the tag stops a pending decode for this recycled view's previous file from
            // replacing the icon.
            thumb.setTag(null);
            thumb.setImageResource(type == ContentType.AUDIO || type == ContentType.VOICE_RECORDER
                    ? R.drawable.picker_icon_audio : R.drawable.picker_icon_file);
        }
    }

    /** Shows the file's thumbnail, decoded in the background at the item's size and kept. */
    private void loadThumbnail(final ImageView view, final String path, final boolean video) {
        // The tag is set first, so a decode finishing later is applied only if the view still
        // shows this path.
        view.setTag(path);
        Bitmap cached = path == null ? null : thumbnails.get(path);
        // Setting the cached bitmap or null also clears a stale bitmap left on a recycled view
        // while the decode runs.
        view.setImageBitmap(cached);
        if (cached != null || path == null) {
            return;
        }
        // The floor of 1 keeps the sample-size division below from dividing by zero.
        final int width = Math.max(1, dataManager.getItemWidth());
        ImageExecutors.getInstance().getDecodeExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                if (video) {
                    bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first decode reads only the image's dimensions without allocating
                    // pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    // Sample size is the shorter side over the item width, e.g. 4000x3000 at width
                    // 300 gives 10, which BitmapFactory rounds down to 8. Unreadable bounds give
                    // -1 sizes, and the max keeps the sample size at 1.
                    options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / width);
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(path, options);
                }
                // The result goes back to the main thread before it touches the cache or the view.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed decode is not cached, so the next bind tries again.
                        if (bitmap != null) {
                            thumbnails.put(path, bitmap);
                            // The view may have been recycled for another file meanwhile; the tag
                            // check keeps the wrong bitmap off it.
                            if (path.equals(view.getTag())) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
            }
        });
    }

    public void release() {
        // Drops all cached bitmaps; called when the fragment releases its adapter.
        thumbnails.evictAll();
    }

    @Override
    public Object[] getSections() {
        return dataManager.getSections().toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        List<Integer> positions = dataManager.getSectionPositions();
        // With no sections, every section maps to the top of the list.
        if (positions.isEmpty()) {
            return 0;
        }
        // Out-of-range indexes are clamped, e.g. section 5 of 3 returns the last header's
        // position.
        return positions.get(Math.max(0, Math.min(sectionIndex, positions.size() - 1)));
    }

    @Override
    public int getSectionForPosition(int position) {
        List<Integer> positions = dataManager.getSectionPositions();
        int section = 0;
        // Picks the last header at or before the position, e.g. headers at 0, 4 and 9 and position
        // 6 give section 1. This relies on the positions being in ascending order.
        for (int i = 0; i < positions.size() && positions.get(i) <= position; i++) {
            section = i;
        }
        return section;
    }
}
