/*
 * Creates a ViewPager page for each ContentItem on demand, choosing a ContentPageView subclass by
 * download state and content type, then filling it and adding it to the container. Each page view
 * is itself the key the pager holds, matched by identity. Because getItemPosition always answers
 * POSITION_NONE, every notifyDataSetChanged discards and rebuilds all pages. A list swapped in
 * with setItems therefore shows once the owner notifies.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.detail;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentItem;
import com.samsung.android.app.simplesharing.linksharing.ui.detail.page.AudioPageView;
import com.samsung.android.app.simplesharing.linksharing.ui.detail.page.ContentPageView;
import com.samsung.android.app.simplesharing.linksharing.ui.detail.page.DetailPageListener;
import com.samsung.android.app.simplesharing.linksharing.ui.detail.page.GenericPageView;
import com.samsung.android.app.simplesharing.linksharing.ui.detail.page.GifPageView;
import com.samsung.android.app.simplesharing.linksharing.ui.detail.page.ImagePageView;
import com.samsung.android.app.simplesharing.linksharing.ui.detail.page.VideoPageView;

import java.util.ArrayList;

/**
 * The detail screen's pages, one per file of the item: its picture, video, GIF or sound when the
 * file is on the device (sent, or received and downloaded), else its name and size. Each page is
 * tagged with its position.
 */
class DetailPagerAdapter extends PagerAdapter {

    private final Context context;
    private final DetailPageListener listener;
    private ArrayList<ContentItem> items;

    DetailPagerAdapter(Context context, ArrayList<ContentItem> items, DetailPageListener listener, boolean sent) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    void setItems(ArrayList<ContentItem> items) {
        // Only swaps the list; the pager shows it after notifyDataSetChanged.
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list means zero pages.
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is the match.
        return view == object;
    }

    /** Pages are made again on each change (a file downloaded meanwhile shows itself). */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ContentItem item = items.get(position);
        ContentPageView page;
        // A file not on the device always gets the generic name-and-size page, whatever its type.
        if (!item.isDownloaded()) {
            page = new GenericPageView(context);
        } else {
            switch (item.getContentType()) {
                case VIDEO:
                    page = new VideoPageView(context, true);
                    break;
                case IMAGE:
                    page = new ImagePageView(context);
                    break;
                case GIF:
                    page = new GifPageView(context);
                    break;
                case AUDIO:
                case VOICE_RECORDER:
                    page = new AudioPageView(context);
                    // Sound pages alone get the music background colour.
                    page.setBackgroundColor(context.getResources().getColor(R.color.music_bg));
                    break;
                default:
                    // Any other type falls back to the generic page.
                    page = new GenericPageView(context);
                    break;
            }
        }
        // The position tag lets a page be found again by its position.
        page.setTag(position);
        page.setOnPageClickListener(listener);
        // setContent sets the title and then calls the subclass's bind, so the listener is already
        // in place when the page is filled.
        page.setContent(item);
        // Clicks on the page play no system click sound.
        page.setSoundEffectsEnabled(false);
        page.setContentDescription(item.getFileName());
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the view is enough, since the view is the page's only record.
        container.removeView((View) object);
    }
}
