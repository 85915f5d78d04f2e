/*
 * Pages the share targets in groups of four. Each page is a row of equal-width items showing a
 * label and an icon, and a tap hands that target to the ShareActionListener. The page count comes
 * from the caller and is not derived from the list. In a right-to-left layout the page order is
 * mirrored, so the first group appears on the rightmost page.
 */
package com.samsung.android.app.simplesharing.sharepanel;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/** The apps to send the link with, four a page (pages from the right in a right-to-left layout). */
public class SharePagerAdapter extends PagerAdapter {
    private final List<ResolveInfo> targets;
    private final int pageCount;
    private final boolean isRtl;
    private final ShareActionListener listener;

    public SharePagerAdapter(List<ResolveInfo> targets, int pageCount, boolean isRtl, ShareActionListener listener) {
        this.targets = targets;
        this.pageCount = pageCount;
        this.isRtl = isRtl;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        PackageManager pm = context.getPackageManager();
        LinearLayout page = new LinearLayout(context);
        // For example, with RTL and 3 pages, position 0 shows the last group: first = (3 - 1 - 0)
        // * 4 = 8, which gives targets 8 to 11.
        int first = (isRtl ? pageCount - 1 - position : position) * 4;
        // The loop stops at the end of the list, so the last page may hold fewer than four items;
        // those items still split the row evenly by weight.
        for (int i = first; i < first + 4 && i < targets.size(); i++) {
            final ResolveInfo target = targets.get(i);
            TextView item = new TextView(context);
            item.setGravity(Gravity.CENTER);
            item.setText(target.loadLabel(pm));
            item.setCompoundDrawablesWithIntrinsicBounds(null, target.loadIcon(pm), null, null);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onShareAction(target);
                }
            });
            page.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // The page view itself is returned as the key, which is why isViewFromObject compares by
        // identity and destroyItem casts the key back to a View.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
