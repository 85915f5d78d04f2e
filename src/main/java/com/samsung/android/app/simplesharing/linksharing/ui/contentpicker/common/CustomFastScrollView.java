/*
 * Wraps a single ListView child and draws a draggable fast-scroll thumb on the right edge, or the
 * left edge in RTL, plus a rounded label naming the current section while the thumb is dragged.
 * Scroll callbacks move the thumb to a position estimated from item, section-header and divider
 * heights. Thumb drags go the other way, turning the thumb position into a list selection. The
 * thumb appears whenever the first visible item changes, and OverlayFader, posted on a Handler,
 * fades it out after a delay. The list and its SectionIndexer adapter are picked up when the child
 * is added or through attachListView, which also supplies the row height the estimates need.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.DisplayUtils;

public class CustomFastScrollView extends FrameLayout
        implements ViewGroup.OnHierarchyChangeListener, AbsListView.OnScrollListener {

    public CustomFastScrollView(Context context) {
        super(context);
        init(context, null);
    }

    public CustomFastScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomFastScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private Drawable thumb;
    private int thumbW;
    private int thumbH;
    /**
     * Y offset of the thumb's top edge inside this view. onScroll sets it from the scroll ratio;
     * while dragging, dispatchTouchEvent sets it from the finger.
     */
    private int thumbTop;
    private RectF overlayRect;
    private int overlayMinHeight;
    private int overlayMaxWidth;
    private int overlaySidePadding;
    private int overlayTopPadding;
    private int touchPadding;
    /**
     * Height estimates treat the row at each section's first position as a header costing
     * headerViewHeight + extraSectionHeight. Every other row costs itemHeight, and every row also
     * adds dividerHeight.
     */
    private int headerViewHeight;
    /**
     * Row height passed to attachListView. It stays 0 if that method is never called, so the
     * estimates then count only headers and dividers.
     */
    private int itemHeight;
    private int dividerHeight;
    private int extraSectionHeight;
    private boolean overlayVisible;
    /**
     * Last first-visible position seen by onScroll. A change is what reveals the thumb and
     * restarts the fade timer.
     */
    private int lastFirstVisible;
    private boolean thumbDragging;
    /**
     * Set when the thumb's bounds may no longer match the view edge, by setThumb or by draw during
     * a fade. onScroll re-applies the edge bounds and clears it.
     */
    private boolean boundsDirty;
    private Paint textPaint;
    private ListView listView;
    private BaseAdapter sectionAdapter;
    private Object[] sections;
    private String currentSection;
    private boolean showOverlayText;
    private Context context;
    /**
     * Cleared by scrollToFraction and set again by each onScroll, so a drag issues at most one new
     * selection per scroll callback.
     */
    private boolean scrollToReady;
    private OverlayFader fader;
    /**
     * Number of ListView header rows. It is subtracted from positions before they reach the
     * SectionIndexer and added back when selecting.
     */
    private int headerCount;

    /**
     * Bound to the looper of the thread that built the view. It carries the delayed OverlayFader
     * runs.
     */
    private Handler handler = new Handler();

    /**
     * Only caches the intrinsic size. The bounds are placed later, once the view width is known.
     */
    private void setThumb(Drawable drawable) {
        thumb = drawable;
        thumbW = thumb.getIntrinsicWidth();
        thumbH = thumb.getIntrinsicHeight();
        boundsDirty = true;
    }

    /**
     * Reads all sizes from dimension resources, so they scale with the device density, and builds
     * the thumb, the fader and the label paint.
     */
    public void init(Context context, AttributeSet attrs) {
        this.context = context;

        overlayMinHeight = (int) context.getResources().getDimension(
                R.dimen.fast_scroll_overlay_min_height);

        float textSize = (int)context.getResources().getDimension(
                R.dimen.fast_scroll_text_size);

        overlayMaxWidth = (int) context.getResources().getDimension(
                R.dimen.fast_scroll_overlay_max_width);

        overlaySidePadding = (int) context.getResources().getDimension(
                R.dimen.fast_scroll_overlay_side_padding);

        overlayTopPadding = (int) context.getResources().getDimension(
                R.dimen.fast_scroll_overlay_top_padding);

        touchPadding = (int) context.getResources().getDimension(
                R.dimen.fast_scroll_overlay_touch_padding);

        headerViewHeight = (int) context.getResources().getDimension(
                R.dimen.content_image_header_view_height);

        dividerHeight = (int) context.getResources().getDimension(
                R.dimen.content_image_list_divider_height);

        extraSectionHeight = (int) context.getResources().getDimension(
                R.dimen.fast_scroll_extra_section_height);

        setThumb(context.getResources().getDrawable(R.drawable.fastscroll_thumb_drawable));

        scrollToReady = true;

        // The view must not be marked willNotDraw. Otherwise the view system may skip the
        // overridden draw, and the thumb would never be painted.
        setWillNotDraw(false);
        // Registering for hierarchy changes lets onChildViewAdded find the ListView as soon as it
        // is inserted.
        setOnHierarchyChangeListener(this);
        overlayRect = new RectF();
        fader = new OverlayFader();

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    private void hideOverlay() {
        overlayVisible = false;
        invalidate();
    }

    /**
     * Paints the thumb after the children, shifted down to thumbTop. During a fade, the alpha is
     * doubled once it drops below 127, so the thumb stays at full opacity for the first half.
     * Example: 150 ms into a 200 ms fade, getFadeAlpha gives 64, so the thumb is drawn at 128.
     */
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (overlayVisible) {
            int top = thumbTop;
            int viewW = getWidth();
            boolean alignRight = DisplayUtils.isRtl(context);
            int alpha = -1;

            if (fader.fading) {
                alpha = fader.getFadeAlpha();
                if (alpha < 127) {
                    thumb.setAlpha(alpha*2);
                }

                if(alignRight)
                    thumb.setBounds(0, 0, thumbW, thumbH);
                else
                    thumb.setBounds(viewW - thumbW, 0, viewW, thumbH);

                boundsDirty = true;
            }

            canvas.translate(0, top);
            thumb.draw(canvas);
            // Moves the origin to the thumb's vertical centre, so drawOverlay can centre the label
            // on y = 0.
            canvas.translate(0, thumbH / 2f);

            if (thumbDragging && showOverlayText) {
                drawOverlay(canvas, alignRight);
            } else if (alpha == 0) {
                fader.fading = false;
                hideOverlay();
            } else {
                // Otherwise, while the thumb is visible and not showing a label, the thumb strip
                // is invalidated again. The next frame then recomputes the fade alpha.
                if(alignRight) {
                    invalidate(0, top, thumbW, thumbH + top);
                } else {
                    invalidate(viewW - thumbW, top, viewW, thumbH + top);
                }
            }
        }
    }

    /**
     * Sizes a pill around the section text. The height is the larger of overlayMinHeight and text
     * height plus twice the top padding, and the corner radius is half of that. The width is the
     * text width plus two radii, capped at overlayMaxWidth. Example: minimum 48, text 20 high and
     * 30 wide, padding 10 gives h = 48, r = 24, width 78. The pill sits beside the thumb, on the
     * side away from the edge. It needs currentSection to be non-null, and draw only calls it
     * after scrollToFraction set the text.
     */
    private void drawOverlay(Canvas canvas, boolean alignRight) {
        int w = getWidth();

        Paint paint = textPaint;
        float baseline = paint.descent();
        Rect textBounds = new Rect();
        paint.getTextBounds(currentSection, 0, currentSection.length(), textBounds);

        int h = Math.max(overlayMinHeight, textBounds.height() + overlayTopPadding * 2);
        int r = h / 2;
        int rw = Math.min(overlayMaxWidth, textBounds.width() + r * 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setCornerRadius(r);
        bg.setColor(getResources().getColor(R.color.primary_color_with_alpha));

        if(alignRight) {
            overlayRect.left = thumbW + overlaySidePadding;
            overlayRect.top = -h / 2f;
            overlayRect.right = rw + thumbW + overlaySidePadding;
            overlayRect.bottom = h / 2f;
        } else {
            overlayRect.left = w - rw - thumbW - overlaySidePadding;
            overlayRect.top = -h / 2f;
            overlayRect.right = w - thumbW - overlaySidePadding;
            overlayRect.bottom = h / 2f;
        }

        bg.setBounds((int) overlayRect.left,
                     (int)overlayRect.top,
                     (int)overlayRect.right,
                     (int)overlayRect.bottom);
        bg.draw(canvas);

        canvas.drawText(currentSection,
                (int) ((overlayRect.left + overlayRect.right) / 2),
                ((int) ((overlayRect.top + overlayRect.bottom) / 2)) + baseline,
                paint);
    }

    /**
     * Re-anchors the thumb to the new width, on the left edge in RTL and on the right edge
     * otherwise.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (thumb != null) {
            if(DisplayUtils.isRtl(context))
                thumb.setBounds(0, 0, thumbW, thumbH);
            else
                thumb.setBounds(w-thumbW, 0, w, thumbH);
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The thumb only tracks the list when the items overflow the screen and no drag is in
        // progress. Example: height 1000, thumbH 100 and ratio 0.5 give thumbTop 450.
        if (totalItemCount - visibleItemCount > 0 && !thumbDragging) {
            thumbTop = (int) ((getHeight() - thumbH)
                    * computeScrollRatio(firstVisibleItem,
                                                    visibleItemCount,
                                                    totalItemCount));
            if (boundsDirty) {
                int w = getWidth();
                if(DisplayUtils.isRtl(context)) {
                    thumb.setBounds(0, 0, thumbW, thumbH);
                } else {
                    thumb.setBounds(w-thumbW, 0, w, thumbH);
                }
                boundsDirty = false;
            }
        }
        scrollToReady = true;
        // A new first row shows the thumb at full alpha, reviving it if it was fading, and cancels
        // any pending fade. It then schedules a new fade 1.5 s later, unless the user is dragging,
        // because release schedules its own fade.
        if (firstVisibleItem != lastFirstVisible) {
            lastFirstVisible = firstVisibleItem;
            if (!overlayVisible || fader.fading) {
                overlayVisible = true;
                thumb.setAlpha(255);
            }

            handler.removeCallbacks(fader);
            fader.fading = false;

            if (!thumbDragging) {
                handler.postDelayed(fader, 1500);
            }
        }
    }

    // Estimates the scroll position from the item, section header and divider heights.
    private float computeScrollRatio(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The indexer is read before getSections runs. When the adapter was still unknown, this
        // call therefore takes the no-section path, and only later calls use the sections.
        SectionIndexer indexer = (SectionIndexer) sectionAdapter;
        if (indexer == null) {
            getSections();
        }

        float ratio;
        if (visibleItemCount == 0 || totalItemCount == 0) {
            ratio = 0;
        } else {

            boolean hasSections = indexer == null || sections == null || sections.length <= 0 ? false : true;
            if (!hasSections) {
                // Without sections the ratio is linear. Example: 100 items with 10 visible and the
                // first at 45 gives 45 / 90 = 0.5.
                if (visibleItemCount == totalItemCount) {
                    ratio = 0f;
                } else {
                    int last = totalItemCount - visibleItemCount;
                    ratio = ((float) firstVisibleItem) / last;
                }

            } else {
                int adjustedTotalItemCount = totalItemCount - this.headerCount;
                int adjustedFirstVisibleItemCount = firstVisibleItem - this.headerCount;
                // A first visible row that is still a ListView header counts as the top.
                if (adjustedFirstVisibleItemCount < 0) {
                    ratio = 0f;
                } else {
                    // Counts the section headers passed, including the current section's header,
                    // minus one if the first visible row is that header itself. Example: sections
                    // starting at 0, 5 and 10, with first row 12, give section 2 and
                    // sectionScrolled 3. First row 10 gives 2.
                    int firstSection = indexer.getSectionForPosition(adjustedFirstVisibleItemCount);
                    int sectionScrolled = firstSection + 1;
                    if (indexer.getPositionForSection(firstSection) == adjustedFirstVisibleItemCount) {
                        sectionScrolled--;
                    }
                    // Pixel estimate of the content above the first visible row. Example: divider
                    // 1, header plus extra 60, item 100, row 12 and 3 headers give 12 + 180 + 900
                    // = 1092.
                    int totalScrolled = adjustedFirstVisibleItemCount * dividerHeight +
                            sectionScrolled * (extraSectionHeight + headerViewHeight) +
                            (adjustedFirstVisibleItemCount - sectionScrolled) * itemHeight;

                    int sectionCount = sections.length;
                    int totalLen = adjustedTotalItemCount * dividerHeight +
                            sectionCount * (extraSectionHeight + headerViewHeight) +
                            (adjustedTotalItemCount - sectionCount) * itemHeight;

                    // Once the last item is visible, the scrolled estimate is blended toward the
                    // full length by the share of the last child lying above the list's bottom.
                    // This lets the ratio reach 1 at the end of the list.
                    if (listView.getLastVisiblePosition() >= totalItemCount - 1) {
                        View vfin = listView.getChildAt(listView.getChildCount() - 1);
                        float partLastSection = (float)(listView.getBottom() - vfin.getTop()) / vfin.getHeight();
                        float realLen = totalScrolled + (totalLen - totalScrolled) * partLastSection;
                        ratio = (float)realLen/totalLen;
                    } else {
                        ratio = (float)totalScrolled/totalLen;
                    }
                }
            }
        }
        return ratio;
    }

    /**
     * Unwraps a HeaderViewListAdapter to record its header count, then keeps the adapter only if
     * it implements SectionIndexer. Such an adapter must also be a BaseAdapter, because it is cast
     * to one. Needs listView to be non-null.
     */
    private void getSections() {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter instanceof HeaderViewListAdapter) {
            headerCount = ((HeaderViewListAdapter)listAdapter).getHeadersCount();
            listAdapter = ((HeaderViewListAdapter)listAdapter).getWrappedAdapter();
        }
        if (listAdapter instanceof SectionIndexer) {
            this.sectionAdapter = (BaseAdapter)listAdapter;
            this.sections = ((SectionIndexer) sectionAdapter).getSections();
        }
    }

    /**
     * The adapter may not be set yet at this point, so sections can stay null. dispatchTouchEvent
     * and computeScrollRatio try again later.
     */
    public void onChildViewAdded(View parent, View child) {
        if (child instanceof ListView) {
            listView = (ListView) child;
            listView.setOnScrollListener(this);
            getSections();
        }
    }

    /**
     * For a ListView that is already the first child. Takes over its scroll listener and stores
     * the row height used by every height estimate.
     */
    public void attachListView(int height) {
        View child = getChildAt(0);
        if (child != null && child instanceof ListView) {
            listView = (ListView) child;
            listView.setOnScrollListener(this);
            getSections();
            itemHeight = height;
        }
    }

    public void onChildViewRemoved(View parent, View child) {
        if (child == listView) {
            listView = null;
            sectionAdapter = null;
            sections = null;
        }
    }

    /**
     * Every event is forwarded to a MultiSelectListView so it can track the finger. A press on the
     * right-edge thumb while it is shown starts a drag and takes the gesture from the list.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if (listView != null && listView instanceof  MultiSelectListView) {
            ((MultiSelectListView)listView).updateTouchPosition(event);
        }

        if (overlayVisible) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if ((DisplayUtils.isRtl(context) ? event.getX() < thumbW : event.getX() > getWidth() - thumbW) && event.getY() >= thumbTop && event.getY() <= thumbTop + thumbH) {
                    thumbDragging = true;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The inverse of computeScrollRatio. With at most one section, it selects row count ×
     * fraction; for example 200 rows at 0.25 gives row 50, plus headers. Otherwise it walks the
     * rows, adding each one's estimated height, until it reaches fraction × estimated total
     * length. It then selects that row and picks up its section for the label.
     */
    private void scrollToFraction(float fraction) {

        scrollToReady = false;

        int listViewCount = listView.getCount() - this.headerCount;
        int sectionCount = sections == null ? 0 : sections.length;
        int section = -1;
        SectionIndexer indexer = (SectionIndexer) sectionAdapter;
        if (sections == null || sectionCount <= 1) {
            int pos = (int) (listViewCount * fraction);
            listView.setSelectionFromTop(pos + this.headerCount, 0);
        } else {
            int len =  sectionCount;
            int totalLen = listViewCount * dividerHeight +
                                 sectionCount * (extraSectionHeight + headerViewHeight)
                                 + (listViewCount - sectionCount) * itemHeight;
            int visibleHeight = listView.getHeight();
            int scrollHeight = (int) (totalLen * fraction);
            int pos = 0;
            int scrolled = 0;

            Logger.debug("totalHeight = " + totalLen + "visibleHeight = " + visibleHeight + "scrolledHeight = " + scrollHeight,"VVVV");

            while (scrolled < scrollHeight && pos < listViewCount - 1) {
                if(indexer.getPositionForSection(indexer.getSectionForPosition(pos)) != pos) {
                    scrolled += itemHeight;
                } else {
                    scrolled += (extraSectionHeight + headerViewHeight);
                }
                scrolled += dividerHeight;
                pos ++;
            }

            section = indexer.getSectionForPosition(pos);
            // Clamps the section index, so the sections lookup below stays inside the array.
            if (section >= len) {
                section = len - 1;
            }

            listView.setSelectionFromTop(pos + this.headerCount, 0);
        }

        if (section >= 0 && sections != null) {
            String newSection = sections[section].toString();
            currentSection = newSection;
            // A section titled by a single space gets no label.
            showOverlayText =
                    (newSection.length() != 1 || newSection.charAt(0) != ' ')
                            && section < sections.length;
        } else {
            showOverlayText = false;
        }

    }

    /**
     * Sends a synthetic ACTION_CANCEL so the list drops the gesture it had started before the
     * thumb took over. The event is recycled after use.
     */
    private void cancelTouch() {
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        if (listView != null) {
            listView.onTouchEvent(cancel);
        }
        cancel.recycle();
    }

    /**
     * Hit-tests the thumb with touchPadding on every side, mirrored in RTL. A press there starts a
     * drag, loads the sections if needed and cancels the list's touch. Release ends the drag and
     * fades the thumb 1 s later. A move makes the thumb follow the finger, clamped to [0, viewH −
     * thumbH], and scrolls to thumbTop / (viewH − thumbH). Example: 450 / 900 = 0.5. All other
     * events go to the children.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean insideThumbX = false;
            if(DisplayUtils.isRtl(context)) {
                insideThumbX = event.getX() < thumbW + touchPadding;
            } else {
                insideThumbX = event.getX() > getWidth() - thumbW - touchPadding;
            }
            if (overlayVisible && insideThumbX &&
                    event.getY() >= thumbTop - touchPadding && event.getY() <= thumbTop + thumbH + touchPadding){
                thumbDragging = true;
                if (sectionAdapter == null && listView != null) {
                    getSections();
                }
                cancelTouch();
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (thumbDragging) {
                thumbDragging = false;
                handler.removeCallbacks(fader);
                handler.postDelayed(fader, 1000);
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (thumbDragging) {
                int viewH = getHeight();
                thumbTop = (int)event.getY() - thumbH + 10;
                if (thumbTop < 0)
                    thumbTop = 0;
                else if (thumbTop + thumbH > viewH)
                    thumbTop = viewH - thumbH;
                if (scrollToReady) {
                    scrollToFraction((float) thumbTop / (viewH - thumbH));
                }
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Runnable posted on the handler. Its fading flag is shared with draw, which reads the alpha
     * each frame, and with onScroll, which cancels a fade.
     */
    public class OverlayFader implements Runnable {

        long fadeStartTime;
        long fadeDuration;
        boolean fading;

        void startFade() {
            fadeDuration = 200;
            fadeStartTime = SystemClock.uptimeMillis();
            fading = true;
        }

        /**
         * Falls linearly from 255 to 0 over fadeDuration. Example: 50 ms into 200 ms gives 255 −
         * 12750 / 200 = 192.
         */
        int getFadeAlpha() {
            if (!fading) {
                return 255;
            }
            long now = SystemClock.uptimeMillis();
            if (now > fadeStartTime + fadeDuration) {
                return 0;
            }
            return (int) (255L - (255L * (now - fadeStartTime)) / fadeDuration);
        }

        /**
         * The first run starts the fade and requests a redraw. After that, draw keeps invalidating
         * the thumb until the alpha reaches 0.
         */
        public void run() {
            if (!fading) {
                startFade();
                invalidate();
            }
            int alpha = getFadeAlpha();
            if (alpha > 0) {
                int top = thumbTop;
                int viewW = getWidth();
                invalidate(viewW - thumbW, top, viewW, thumbH + top);
            } else {
                fading = false;
                hideOverlay();
            }
        }
    }

}
