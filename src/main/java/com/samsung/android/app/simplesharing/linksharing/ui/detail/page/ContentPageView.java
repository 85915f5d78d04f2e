package com.samsung.android.app.simplesharing.linksharing.ui.detail.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentItem;

/**
 * One file's page in the detail screens: its preview layout, filled by setContent. A tap on the
 * page goes to the listener's onPageTap, a click on the content (page_content) to onContentClick.
 */
public abstract class ContentPageView extends FrameLayout {

    protected DetailPageListener pageListener;
    protected ContentItem content;
    protected boolean loaded;

    protected ContentPageView(Context context, int layout) {
        super(context);
        LayoutInflater.from(context).inflate(layout, this, true);
        View contentView = findViewById(R.id.page_content);
        if (contentView != null) {
            contentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageListener != null) {
                        pageListener.onContentClick();
                    }
                }
            });
        }
    }

    public void setOnPageClickListener(DetailPageListener listener) {
        pageListener = listener;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageListener != null) {
                    pageListener.onPageTap();
                }
            }
        });
    }

    public void setContent(ContentItem item) {
        content = item;
        TextView title = (TextView) findViewById(R.id.page_title);
        if (title != null) {
            title.setText(item.getFileName());
        }
        bind(item);
    }

    /** Fills the preview with the item; sets loaded once the file itself is shown. */
    protected abstract void bind(ContentItem item);

    public boolean isLoaded() {
        return loaded;
    }
}
