/*
 * Data-bound thumbnail view that shows a shared item's preview and falls back to a placeholder
 * when there is nothing to load or the load fails. setContent picks a loader by item type, and the
 * static bind methods route a view and a value to it, to the tint or to the layout flag. The
 * binding created at construction backs every other method, so it must exist before any of them
 * run. Layout type toggles a history flag on the binding, which starts out true.
 */
package com.samsung.android.app.simplesharing.presentation.common.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;

import com.samsung.android.app.simplesharing.data.model.ShareItem;
import com.samsung.android.app.simplesharing.ui.LayoutIds;
import com.samsung.android.app.simplesharing.ui.common.util.ThumbnailLoader;
import com.samsung.android.app.simplesharing.ui.databinding.ContentViewBinding;

import java.util.Optional;

public class ContentView extends FrameLayout {
    private ContentViewBinding binding;

    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context);
    }

    private void inflate(Context context) {
        // If the inflater service comes back null, no binding is made and binding stays null for
        // the later methods.
        Optional.ofNullable((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).ifPresent(inflater -> {
            // Inflated with attachToParent false and then added by hand, so the bound root becomes
            // this frame's child.
            binding = DataBindingUtil.inflate(inflater, LayoutIds.content_view, this, false);
            binding.setIsHistory(true);
            addView(binding.getRoot());
        });
    }

    private void setAudioContent(ShareItem item) {
        // Audio items without audio info show the placeholder and load nothing.
        if (item.getAudioInfo() == null) {
            binding.setShowPlaceholder(true);
        } else {
            ThumbnailLoader.loadAudioThumbnail(item.getAudioInfo().getThumbnailSource(), binding.thumbnail, success -> binding.setShowPlaceholder(!success));
        }
    }

    private void setMediaContent(ShareItem item) {
        // Uses the thumbnail path when it is non-empty and the file path otherwise; the callback
        // shows the placeholder only when the load failed.
        ThumbnailLoader.loadThumbnail(item.getContentUri(), TextUtils.isEmpty(item.getThumbnailPath()) ? item.getFilePath() : item.getThumbnailPath(), binding.thumbnail, success -> binding.setShowPlaceholder(!success));
    }

    public static void bindContent(ContentView view, ShareItem item) {
        // A null item leaves whatever was bound before.
        if (item != null) {
            view.setContent(item);
        }
    }

    public static void bindTint(ContentView view, int color, float alpha) {
        // Keeps the color's RGB and swaps in the given alpha as a 0 to 1 fraction; e.g. opaque red
        // with alpha 0.5 becomes half-transparent red.
        int tintColor = Color.argb(alpha, Color.valueOf(color).red(), Color.valueOf(color).green(), Color.valueOf(color).blue());
        view.binding.thumbnail.setColorFilter(tintColor);
    }

    public static void bindLayoutType(ContentView view, LayoutType type) {
        view.setLayoutType(type);
    }

    public void reset() {
        // Zeroes the thumbnail's bounds and drops its image, so the old picture and size are gone
        // until the next layout and load.
        binding.thumbnail.layout(0, 0, 0, 0);
        binding.thumbnail.setImageDrawable(null);
        binding.setShowPlaceholder(false);
        invalidate();
        requestLayout();
    }

    public void setContent(ShareItem item) {
        // The item goes on the binding first, so bound fields update even for types that only get
        // a placeholder.
        binding.setItem(item);
        switch (item.getType()) {
            case IMAGE:
            case VIDEO:
                setMediaContent(item);
                break;
            case AUDIO:
                setAudioContent(item);
                break;
            default:
                binding.setShowPlaceholder(true);
        }
    }

    public void setLayoutType(LayoutType type) {
        // Any value other than HISTORY, including null, turns the history flag off.
        binding.setIsHistory(type == LayoutType.HISTORY);
    }

    public enum LayoutType {
        HISTORY,
        DETAIL
    }
}
