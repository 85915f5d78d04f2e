package com.samsung.android.app.simplesharing.linksharing.common.ui.badge;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.MenuItem;

import com.samsung.android.app.simplesharing.R;

/** Puts a short badge text (e.g. "N" for an update) after a menu item's title. */
public class MenuBadgeHelper {

    private static MenuBadgeHelper instance;
    private final Context context;
    /** Each item's title without a badge, by item id. */
    private final SparseArray<CharSequence> titles = new SparseArray<>();

    private MenuBadgeHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MenuBadgeHelper getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MenuBadgeHelper(context);
        }
        return instance;
    }

    /** A null or empty badge shows the plain title again. */
    public void setBadge(MenuItem item, String badge) {
        CharSequence plain = titles.get(item.getItemId());
        if (plain == null) {
            plain = item.getTitle();
            titles.put(item.getItemId(), plain);
        }
        if (TextUtils.isEmpty(badge)) {
            item.setTitle(plain);
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder(plain).append(' ');
        int start = text.length();
        text.append(badge);
        text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.menu_badge_color, null)),
                start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        item.setTitle(text);
    }
}
