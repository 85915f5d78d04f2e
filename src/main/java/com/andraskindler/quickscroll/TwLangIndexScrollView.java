package com.andraskindler.quickscroll;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroupOverlay;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.samsung.android.b.a.a_2;
import com.samsung.android.app.simplesharing.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TwLangIndexScrollView extends FrameLayout implements AbsListView.OnScrollListener {

    /**
     * Source of labels and positions. While indexerAttached is true, dataObserver has been passed
     * to indexer.a and not yet to indexer.b, and the attach and detach callbacks keep that pairing
     * balanced.
     */
    private com.andraskindler.quickscroll.a indexer;
    /**
     * Root column, level 1. Nested sub-index columns hang off it through IndexHandle.subHandle,
     * and every touch and draw call enters through it.
     */
    IndexHandle handle;
    /**
     * Popup read only on the non-fluid paths of init, dispatchDraw, handleTouch, setIndexer and
     * the theme setters.
     */
    private IndexPopupView popupView;
    private ViewGroupOverlay overlay;
    /**
     * Fluid-mode bubble kept in the view overlay, not as a child; overlayAdded tracks whether it
     * is in the overlay right now, so attach and detach neither add it twice nor remove it twice.
     */
    private PreviewView previewView;
    private a_2 fluidPreview;
    private final boolean legacyFlag;
    private boolean popupShown;
    private Context context;
    /**
     * Label under the finger as last returned by textAt, including the parent labels as a prefix
     * when a sub-index is open; null between gestures. A non-empty value makes dispatchDraw
     * refresh the popup or the preview.
     */
    private String currentText;
    /**
     * Set during a move when the current label has no sub-items to open; while set, moves one or
     * more columns beyond the deepest open column are swallowed. Cleared on up, cancel and
     * ordinary vertical moves.
     */
    private boolean subscrollActive;
    private String secondaryText;
    private int themeStyle;
    /**
     * Edge of the strip: 1 puts the bounds at the right edge in computeBounds, any other value at
     * the left; PreviewView also reads it to place the bubble.
     */
    private int handlePosition;
    /**
     * When true, labels come from setSimpleIndexHandleChar, no section tables are built, and the
     * handle's own selected index is reported instead of a position resolved through the indexer.
     */
    private boolean simpleMode;
    private static int noIndex;
    private IndexSelectedListener indexSelectedListener;
    /**
     * Extra pixels beyond the strip's bounds that still count as a hit, horizontally in textAt and
     * vertically in textForY.
     */
    private int additionalTouchWidth;
    private boolean indexerAttached;
    private boolean overlayAdded;
    /**
     * normalIndexLimit and groupedIndexLimit are the two values activeIndexLimit can take;
     * subItemTextAt picks one, and isWithinSection compares against normalIndexLimit to choose a
     * one-row or a wider two-row hit band.
     */
    private int normalIndexLimit;
    private int groupedIndexLimit;
    /**
     * A level-1 grouped row with at least this many sub-items gets the wider band; rows with fewer
     * keep one row.
     */
    private int groupThreshold;
    private int activeIndexLimit;
    /**
     * Gate for move handling in handleTouch and for drawing the preview bubble.
     */
    private boolean touchEnabled;
    private static Typeface indexTypeface;
    private int primaryColor;
    private int accentColor;
    /**
     * Section count from the last buildSectionTables call; rebuildSections lays out only when it
     * is at most 2, using one segment for 1 and two otherwise.
     */
    private int indexCount;
    /**
     * Section that buildSectionTables restores on the indexer and that findSectionForPosition
     * falls back to when no range contains a position.
     */
    private int selectedSection;
    private ScrollEffectListener scrollEffectListener;
    private boolean fluidMode;
    private boolean layoutDirty;
    /**
     * Raw y of the last fluid move. -9999 is the no-touch marker: handleTouch restores it on up or
     * cancel, and drawBackground checks it before drawing the pressed thumb. computeBounds centres
     * the thumb on this value.
     */
    private float touchY;
    /**
     * Set by either custom-theme path; setTheme, initResources and applyTheme then prefer the
     * custom values over resource defaults.
     */
    private boolean customThemeSet;
    private Drawable customPopupBackground;
    private Drawable customHandleDrawable;
    private Drawable customTrackDrawable;
    private Drawable customActiveDrawable;
    /**
     * Custom colors use -1 for unset, so a custom color whose int value is -1 falls back to the
     * default wherever these are read.
     */
    private int customDividerColor;
    private int customTextColor;
    private int customTintColor;
    private int customFluidTextColor;
    private int customPressedColor;
    private int customPrimaryColor;
    /**
     * Per-section tables indexed by section number, built by buildSectionTables and nulled by
     * clearSectionTables. sectionSizes[i] and sectionLimits[i] form the inclusive position range
     * findSectionForPosition tests. A -1 in all four tables marks a section merged into the next
     * one.
     */
    private int[] startOffsets;
    private int[] endOffsets;
    private int[] sectionSizes;
    private int[] sectionLimits;
    /**
     * Optional shift added to section starts and ends; buildSectionTables applies it only for
     * values 0 to 5, so the initial -1 disables it.
     */
    private int sectionOffset;

    /**
     * Single observer per view, handed to the indexer in setIndexer and onAttachedToWindow and
     * taken back in onDetachedFromWindow and when the indexer is replaced.
     */
    private final AdapterObserver dataObserver;

    /**
     * Code-only constructor with the handle on the right (1) and theme 0. init builds the handle
     * at zero size because the view is not measured yet; dispatchDraw sizes it later.
     */
    public TwLangIndexScrollView(Context context) {
        super(context);
        this.legacyFlag = false;
        popupShown = false;
        this.themeStyle = 0;
        this.handlePosition = 1;
        this.dataObserver = new AdapterObserver();
        this.simpleMode = false;
        this.indexSelectedListener = null;
        this.indexerAttached = false;
        this.overlayAdded = false;
        this.normalIndexLimit = 0;
        this.groupedIndexLimit = 1;
        this.groupThreshold = 8;
        this.activeIndexLimit = this.normalIndexLimit;
        this.touchEnabled = true;
        this.primaryColor = -1;
        this.accentColor = -1;
        this.fluidMode = true;
        this.layoutDirty = false;
        this.touchY = -9999.0f;
        this.customThemeSet = false;
        this.customPopupBackground = null;
        this.customHandleDrawable = null;
        this.customTrackDrawable = null;
        this.customActiveDrawable = null;
        this.customDividerColor = -1;
        this.customTextColor = -1;
        this.customTintColor = -1;
        this.customFluidTextColor = -1;
        this.customPressedColor = -1;
        this.customPrimaryColor = -1;
        this.sectionOffset = -1;
        this.selectedSection = 0;
        this.context = context;
        this.currentText = null;
        init(context, this.handlePosition, this.themeStyle);
    }

    public TwLangIndexScrollView(Context context, int handle) {
        super(context);
        this.legacyFlag = false;
        popupShown = false;
        this.themeStyle = 0;
        this.handlePosition = handle;
        this.dataObserver = new AdapterObserver();
        this.simpleMode = false;
        this.indexSelectedListener = null;
        this.indexerAttached = false;
        this.overlayAdded = false;
        this.normalIndexLimit = 0;
        this.groupedIndexLimit = 1;
        this.groupThreshold = 8;
        this.activeIndexLimit = this.normalIndexLimit;
        this.touchEnabled = true;
        this.primaryColor = -1;
        this.accentColor = -1;
        this.fluidMode = true;
        this.layoutDirty = false;
        this.touchY = -9999.0f;
        this.customThemeSet = false;
        this.customPopupBackground = null;
        this.customHandleDrawable = null;
        this.customTrackDrawable = null;
        this.customActiveDrawable = null;
        this.customDividerColor = -1;
        this.customTextColor = -1;
        this.customTintColor = -1;
        this.customFluidTextColor = -1;
        this.customPressedColor = -1;
        this.customPrimaryColor = -1;
        this.sectionOffset = -1;
        this.selectedSection = 0;
        this.context = context;
        this.subscrollActive = false;
        init(context, this.handlePosition, this.themeStyle);
    }

    /**
     * Inflation constructor. It reads the handle position from the TwIndexView styleable before
     * init, because init passes that position to the new IndexHandle.
     */
    public TwLangIndexScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.legacyFlag = false;
        popupShown = false;
        this.themeStyle = 0;
        this.handlePosition = 1;
        this.dataObserver = new AdapterObserver();
        this.simpleMode = false;
        this.indexSelectedListener = null;
        this.indexerAttached = false;
        this.overlayAdded = false;
        this.normalIndexLimit = 0;
        this.groupedIndexLimit = 1;
        this.groupThreshold = 8;
        this.activeIndexLimit = this.normalIndexLimit;
        this.touchEnabled = true;
        this.primaryColor = -1;
        this.accentColor = -1;
        this.fluidMode = true;
        this.layoutDirty = false;
        this.touchY = -9999.0f;
        this.customThemeSet = false;
        this.customPopupBackground = null;
        this.customHandleDrawable = null;
        this.customTrackDrawable = null;
        this.customActiveDrawable = null;
        this.customDividerColor = -1;
        this.customTextColor = -1;
        this.customTintColor = -1;
        this.customFluidTextColor = -1;
        this.customPressedColor = -1;
        this.customPrimaryColor = -1;
        this.sectionOffset = -1;
        this.selectedSection = 0;
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TwIndexView);
        this.fluidMode = true;
        try {
            // A value that can't be parsed as an integer falls back to 1, the right-hand handle,
            // instead of failing inflation.
            this.handlePosition = a.getInt(R.styleable.TwIndexView_twIndexViewHandlePosition, 1);
        } catch (NumberFormatException e) {
            Log.e("TwLangIndexScrollView", "Occured NumberFormatException. Set handle position as default.(RIGHT_HANDLE)");
            this.handlePosition = 1;
        }
        this.subscrollActive = false;
        init(context, this.handlePosition, this.themeStyle);
        // Recycled only after init has run; nothing after this line may read the array.
        a.recycle();
    }

    /**
     * Keeps the right-hand default: attrs goes to the superclass, and the handle position is read
     * from it only by the two-argument constructor.
     */
    public TwLangIndexScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.legacyFlag = false;
        popupShown = false;
        this.themeStyle = 0;
        this.handlePosition = 1;
        this.dataObserver = new AdapterObserver();
        this.simpleMode = false;
        this.indexSelectedListener = null;
        this.indexerAttached = false;
        this.overlayAdded = false;
        this.normalIndexLimit = 0;
        this.groupedIndexLimit = 1;
        this.groupThreshold = 8;
        this.activeIndexLimit = this.normalIndexLimit;
        this.touchEnabled = true;
        this.primaryColor = -1;
        this.accentColor = -1;
        this.fluidMode = true;
        this.layoutDirty = false;
        this.touchY = -9999.0f;
        this.customThemeSet = false;
        this.customPopupBackground = null;
        this.customHandleDrawable = null;
        this.customTrackDrawable = null;
        this.customActiveDrawable = null;
        this.customDividerColor = -1;
        this.customTextColor = -1;
        this.customTintColor = -1;
        this.customFluidTextColor = -1;
        this.customPressedColor = -1;
        this.customPrimaryColor = -1;
        this.sectionOffset = -1;
        this.selectedSection = 0;
        this.context = context;
        this.subscrollActive = false;
        init(context, this.handlePosition, this.themeStyle);
    }

    /**
     * Copies five custom values only when hasDefaults is false. It does so before init, so the
     * IndexHandle built there already sees customThemeSet and the custom colors in initResources
     * and setTheme.
     */
    public TwLangIndexScrollView(Context context, CustomTheme customTheme) {
        super(context);
        this.legacyFlag = false;
        popupShown = false;
        this.themeStyle = 0;
        this.handlePosition = 1;
        this.dataObserver = new AdapterObserver();
        this.simpleMode = false;
        this.indexSelectedListener = null;
        this.indexerAttached = false;
        this.overlayAdded = false;
        this.normalIndexLimit = 0;
        this.groupedIndexLimit = 1;
        this.groupThreshold = 8;
        this.activeIndexLimit = this.normalIndexLimit;
        this.touchEnabled = true;
        this.primaryColor = -1;
        this.accentColor = -1;
        this.fluidMode = true;
        this.layoutDirty = false;
        this.touchY = -9999.0f;
        this.customThemeSet = false;
        this.customPopupBackground = null;
        this.customHandleDrawable = null;
        this.customTrackDrawable = null;
        this.customActiveDrawable = null;
        this.customDividerColor = -1;
        this.customTextColor = -1;
        this.customTintColor = -1;
        this.customFluidTextColor = -1;
        this.customPressedColor = -1;
        this.customPrimaryColor = -1;
        this.sectionOffset = -1;
        this.selectedSection = 0;
        this.context = context;
        this.currentText = null;
        this.fluidMode = true;
        if (!customTheme.hasDefaults) {
            this.customThemeSet = true;
            this.customHandleDrawable = customTheme.handleDrawable;
            this.customTextColor = customTheme.textColor;
            this.customTintColor = customTheme.tintColor;
            this.customFluidTextColor = customTheme.fluidTextColor;
            this.customPrimaryColor = customTheme.primaryColor;
        }
        init(context, this.handlePosition, this.themeStyle);
    }

    /**
     * Builds the drawing objects for the current mode. getWidth and getHeight are still 0 when
     * constructors call this, so every size here is provisional.
     */
    private void init(Context context, int handlePosition, int themeStyle) {
        if (this.fluidMode) {
            this.overlay = getOverlay();
            if (this.fluidPreview == null) {
            }
            // In fluid mode previewView must exist before the IndexHandle is built, because
            // IndexHandle.initResources calls previewView.setBackgroundColor and would fail on
            // null.
            if (this.previewView == null) {
                this.previewView = new PreviewView(this.context);
                // Laid out at the current size, 0 by 0 during construction; dispatchDraw lays it
                // out again at the real size whenever a label is active.
                this.previewView.layoutPreview(0, 0, getWidth(), getHeight());
                this.overlay.add(this.previewView);
            }
            // Marked as added so the first onAttachedToWindow does not add the preview a second
            // time.
            this.overlayAdded = true;
            this.handle = new IndexHandle(this.context, getHeight(), getWidth(), handlePosition, themeStyle);
            // Limit 1 keeps the root from opening any sub-index until setSubscrollLimit raises it.
            this.handle.setLimit(1);
        } else {
            this.handle = new IndexHandle(this.context, getHeight(), getWidth(), handlePosition, themeStyle);
            this.handle.setLimit(1);
            if (this.popupView == null) {
                this.popupView = new IndexPopupView(context, themeStyle);
            } else {
                // Removing the existing popup first keeps addView from being given a view that
                // already has this parent.
                removeView(this.popupView);
            }
            // Starts invisible (4); dispatchDraw makes it visible (0) once a label is under the
            // finger, and up or cancel hides it again.
            this.popupView.setVisibility(4);
            // Fills the whole view (-1 is MATCH_PARENT), so IndexPopupView centres its box in this
            // view's bounds.
            addView(this.popupView, new FrameLayout.LayoutParams(-1, -1));
        }
    }

    /**
     * Called by AdapterObserver on every data change. findSectionForPosition then returns -1 until
     * buildSectionTables runs again, which in this class happens only in setIndexer.
     */
    private void clearSectionTables() {
        this.startOffsets = null;
        this.endOffsets = null;
        this.sectionSizes = null;
        this.sectionLimits = null;
    }

    /**
     * Returns false and leaves the tables as they are without an indexer, in simple mode, or when
     * indexer.a() is null; otherwise fills all four tables and returns true. The first pass
     * records a start per section, the second derives each section's upper limit.
     */
    private boolean buildSectionTables() {
        if (this.indexer == null || this.simpleMode || this.indexer.a() == null) {
            return false;
        }
        boolean scrolledDown = false;
        this.indexCount = this.indexer.a().length;
        this.startOffsets = new int[this.indexCount];
        this.endOffsets = new int[this.indexCount];
        this.sectionSizes = new int[this.indexCount];
        this.sectionLimits = new int[this.indexCount];
        int maxSectionSize = -1;
        for (int i = 0; i < this.indexCount; i++) {
            // Section i is selected through indexer.a(i) and indexer.f() before indexer.c() is
            // read. That value is stored as the section's size, and it is also the section's start
            // unless the offset applies.
            this.indexer.a(i);
            this.indexer.f();
            int size = this.indexer.c();
            int start;
            // The offset applies only from the second section on, only for offsets 0 to 5, and
            // only while the shifted start stays within indexer.i() - 1; otherwise the start is
            // the size itself.
            if (i <= 0 || this.sectionOffset < 0 || this.sectionOffset > 5 || this.sectionOffset + size > this.indexer.i() - 1) {
                start = size;
            } else {
                if (i == 1) {
                    scrolledDown = true;
                }
                start = this.sectionOffset + size;
            }
            this.sectionSizes[i] = size;
            if (size > maxSectionSize) {
                maxSectionSize = size;
            }
            this.startOffsets[i] = start;
            // When two consecutive sections start at the same place, the earlier one is marked -1,
            // so only the last of a run survives. Example: sizes 0, 0, 3 with no offset leave
            // starts -1, 0, 3.
            if ((i > 0 && start == this.startOffsets[i - 1]) || (i == 1 && scrolledDown && start - this.sectionOffset == this.startOffsets[i - 1])) {
                this.sectionSizes[i - 1] = -1;
                this.startOffsets[i - 1] = -1;
            }
        }
        // The loop left the indexer on the last section, so it is put back on selectedSection; the
        // second pass reads indexer.c() for that restored section on every iteration.
        this.indexer.a(this.selectedSection);
        this.indexer.f();
        for (int j = 0; j < this.indexCount; j++) {
            if (this.startOffsets[j] == -1) {
                this.endOffsets[j] = -1;
                this.sectionLimits[j] = -1;
            } else {
                int effectiveIndex = this.indexer.c();
                this.sectionLimits[j] = computeSectionLimit(this.sectionSizes[j], maxSectionSize);
                this.endOffsets[j] = this.sectionLimits[j];
                // Ends move by the same offset when it is in range and the restored section's
                // value plus the offset stays within indexer.i() - 1.
                if (this.sectionOffset >= 0 && this.sectionOffset <= 5 && effectiveIndex + this.sectionOffset <= this.indexer.i() - 1) {
                    this.endOffsets[j] = this.endOffsets[j] + this.sectionOffset;
                }
            }
        }
        return true;
    }

    /**
     * Returns a section's inclusive upper position. The largest section gets indexer.i() - 1; any
     * other gets the smallest start greater than its own, minus one, while merged entries (-1) are
     * never picked. Example: sizes 0, 5, 12 with indexer.i() = 20 give limits 4, 11 and 19, so the
     * ranges are 0-4, 5-11 and 12-19.
     */
    private int computeSectionLimit(int sectionSize, int maxSectionSize) {
        int limit = this.indexer.i() - 1;
        if (sectionSize == maxSectionSize) {
            return limit;
        }
        for (int k = 0; k < this.indexCount; k++) {
            int adjusted = this.sectionSizes[k] - 1;
            if (adjusted < limit && adjusted >= sectionSize) {
                limit = adjusted;
            }
        }
        return limit;
    }

    /**
     * Children draw first, so the strip and any sub-index columns appear above the popup. Each
     * frame, unless layoutDirty is set, the current size is passed to the handle's resize, which
     * is where the handle first gets real dimensions after construction.
     */
    @Override
    protected void dispatchDraw(Canvas c) {
        super.dispatchDraw(c);
        if (this.handle != null) {
            if (!this.layoutDirty) {
                this.handle.resize(getWidth(), getHeight());
            }
            // Only an active, non-empty label refreshes the popup or preview; between gestures
            // nothing is laid out here.
            if (this.currentText != null && this.currentText.length() != 0) {
                if (this.fluidMode) {
                    if (this.fluidPreview != null) {
                        this.fluidPreview.a(0, 0, getWidth(), getHeight());
                    }
                    if (this.previewView != null) {
                        this.previewView.layoutPreview(0, 0, getWidth(), getHeight());
                        this.previewView.invalidate();
                    }
                } else {
                    this.popupView.setText(this.currentText);
                    // Visibility 0 is VISIBLE; a popup that is already shown just redraws with the
                    // new text.
                    if (this.popupView.getVisibility() != 0) {
                        this.popupView.setVisibility(0);
                    } else {
                        this.popupView.invalidate();
                    }
                }
            }
            // Nothing is drawn until setItems has given the handle labels.
            if (this.handle != null && this.handle.isReady()) {
                this.handle.drawContent(c);
            }
        }
    }

    /**
     * Swaps in a new indexer: the old one gets dataObserver back through indexer.b, the new one
     * receives it through indexer.a, and the handle gets the new labels. The section tables are
     * rebuilt after setItems. That order works because setItems only marks the handle for layout,
     * and rebuildSections, which reads indexCount, runs on the next dispatchDraw.
     */
    public void setIndexer(com.andraskindler.quickscroll.a indexer) {
        if (indexer == null) {
            throw new IllegalArgumentException("TwIndexView.setIndexer(indexer) : indexer=null.");
        }
        if (this.indexer != null && this.indexerAttached) {
            this.indexer.b(this.dataObserver);
            this.indexerAttached = false;
        }
        this.simpleMode = false;
        // Clearing plain mode lets the popup draw multi-character labels with a dimmed prefix
        // again.
        if (!this.fluidMode) {
            this.popupView.setPlainMode(this.simpleMode);
        }
        this.indexer = indexer;
        this.indexer.a(this.dataObserver);
        this.indexerAttached = true;
        if (this.handle.pressHandle != null) {
            this.handle.pressHandle.setTint(this.handle.handleTint);
        }
        // With a non-zero selected section, the indexer is moved to that section and indexer.a is
        // given the entry at indexer.d() of indexer.e(). Any open sub-index is then closed and the
        // selection cleared, so no stale row stays highlighted.
        if (this.selectedSection != 0) {
            this.indexer.a(this.selectedSection);
            this.indexer.a(this.indexer.e()[this.indexer.d()]);
            this.handle.collapseAll();
            this.handle.resetSelection();
        }
        // getFirstAlphabetCharacterIndex becomes the handle's startIndex, the number of labels
        // kept at the top while collapsing. getLastAlphabetCharacterIndex becomes its endOffset,
        // the size of the lower segment.
        this.handle.setItems(this.indexer.e(), getFirstAlphabetCharacterIndex(), getLastAlphabetCharacterIndex());
        // Dropping the old tables first means a false return from buildSectionTables, such as a
        // null indexer.a(), leaves no stale ranges behind.
        this.startOffsets = null;
        this.endOffsets = null;
        this.sectionSizes = null;
        this.sectionLimits = null;
        buildSectionTables();
    }

    /**
     * Switches to simple mode with caller-supplied labels: no section tables are used, and each
     * touch reports the handle's own index. Group start and end of -1 become 0 in rebuildSections,
     * so nothing is pinned at either end.
     */
    public void setSimpleIndexHandleChar(String[] indexHandleArray) {
        if (indexHandleArray == null) {
            throw new IllegalArgumentException("TwIndexView.setIndexHandleChar(handleChar) ");
        }
        if (this.indexer != null) {
        }
        this.simpleMode = true;
        if (!this.fluidMode) {
            this.popupView.setPlainMode(this.simpleMode);
        }
        // Drawable.setTint exists from API 21, hence the version check.
        if (this.handle.pressHandle != null && Build.VERSION.SDK_INT >= 21) {
            this.handle.pressHandle.setTint(this.handle.handleTint);
        }
        this.handle.setItems(indexHandleArray, -1, -1);
        // Applies the default simple-mode width; callers that want another width set it after this
        // call.
        setSimpleIndexWidth((int) this.context.getResources().getDimension(R.dimen.tw_indexview_first_handle_width_clock));
    }

    /**
     * setHandleWidth ignores widths of 0 or less. A positive width replaces the first-handle,
     * separator and handle widths together and recomputes the bounds.
     */
    public void setSimpleIndexWidth(int indexWidth) {
        if (this.handle != null) {
            this.handle.setHandleWidth(indexWidth);
        }
    }

    public void setSimpleIndexHandleCharForContact(String[] indexHandleArray) {
        setSimpleIndexHandleChar(indexHandleArray);
    }

    /**
     * The width set by setSimpleIndexHandleChar is replaced right after with the first-handle
     * width, so these two calls must stay in this order.
     */
    public void setSimpleIndexHandleCharForContact_HK(String[] indexHandleArray) {
        setSimpleIndexHandleChar(indexHandleArray);
        setSimpleIndexWidth((int) this.context.getResources().getDimension(R.dimen.tw_indexview_first_handle_width));
    }

    /**
     * Takes the preview out of the overlay and returns dataObserver to the indexer; the flags let
     * onAttachedToWindow restore exactly what was removed.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.fluidMode && this.overlayAdded) {
            this.overlay.remove(this.previewView);
            this.overlayAdded = false;
        }
        if (this.indexer != null && this.indexerAttached) {
            this.indexer.b(this.dataObserver);
            this.indexerAttached = false;
        }
    }

    /**
     * Mirror of onDetachedFromWindow. On the first attach the preview is already in the overlay
     * from init, and overlayAdded stops a second add.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.fluidMode && !this.overlayAdded) {
            this.overlay.add(this.previewView);
            this.overlayAdded = true;
        }
        if (this.indexer != null && !this.indexerAttached) {
            this.indexer.a(this.dataObserver);
            this.indexerAttached = true;
        }
    }

    /**
     * IndexHandle.setTheme does nothing while a sub-index is open, so a theme change made then
     * reaches only the popup.
     */
    public void setIndexScrollViewTheme(int theme) {
        this.handle.setTheme(theme);
        if (!this.fluidMode) {
            this.popupView.applyTheme(theme);
        }
    }

    /**
     * Only stores the values and raises customThemeSet; nothing is reloaded until setTheme or
     * applyTheme next runs, for example through setIndexScrollViewTheme. Unlike the constructor,
     * it ignores hasDefaults. It copies the popup, track, active, divider and pressed values, but
     * not the tint, fluid text or primary colors.
     */
    public void setCustomThemeSet(CustomTheme customTheme) {
        this.customPopupBackground = customTheme.popupBackground;
        this.customHandleDrawable = customTheme.handleDrawable;
        this.customTrackDrawable = customTheme.trackDrawable;
        this.customActiveDrawable = customTheme.activeDrawable;
        this.customDividerColor = customTheme.dividerColor;
        this.customTextColor = customTheme.textColor;
        this.customPressedColor = customTheme.pressedColor;
        this.customThemeSet = true;
    }

    /**
     * The field changes at once and steers the preview bubble, but IndexHandle.setPosition ignores
     * the call while a sub-index is open.
     */
    public void setHandlePosition(int position) {
        this.handlePosition = position;
        this.handle.setPosition(position);
    }

    /**
     * Returns the sub-labels for baseText from indexer.a(baseText, true), or null when that list
     * is null or empty, which callers take as nothing to expand. The array has one slot per list
     * entry, and entries whose b is false leave their slot null.
     */
    private String[] lookupItems(String baseText) {
        ArrayList<com.andraskindler.quickscroll.a.a_2> items = this.indexer.a(baseText, true);
        if (items == null || (items != null && items.size() == 0)) {
            return null;
        }
        String[] _items = new String[items.size()];
        for (int j = 0; j < items.size(); j++) {
            if (items.get(j).b) {
                _items[j] = new String(items.get(j).a);
            }
        }
        return _items;
    }

    /**
     * Maps a label to a position through the indexer, or -1. A multi-character label (a path
     * through open sub-indexes) is split: everything but the last character goes to
     * indexer.a(prefix, true), and the last character is searched in that list, so "AB" looks for
     * "B" under "A". A single character is searched in the list from indexer.f(). If its position
     * lies in another section, the indexer switches there, searches again and switches back. An
     * empty string gives -1, and when several entries match the last one wins.
     */
    private int resolveIndex(String searchedText) {
        int index;
        boolean restoreSection = true;
        if (searchedText == null || this.indexer == null) {
            return -1;
        }
        ArrayList<com.andraskindler.quickscroll.a.a_2> items;
        int currentlySelected = this.indexer.b();
        if (searchedText.length() > 1) {
            String prefix = searchedText.substring(0, searchedText.length() - 1);
            searchedText = searchedText.substring(searchedText.length() - 1);
            items = this.indexer.a(prefix, true);
            restoreSection = false;
            index = -1;
        } else if (searchedText.length() == 1) {
            // indexer.b of the handle's current index is compared with indexer.b() below to decide
            // whether a section switch is needed.
            int sectionOfCurrent = this.indexer.b(this.handle.getCurrentIndex());
            ArrayList<com.andraskindler.quickscroll.a.a_2> currentSectionItems = this.indexer.f();
            if (currentSectionItems == null || currentSectionItems.size() <= 0) {
                return -1;
            }
            index = -1;
            for (int p = 0; p < currentSectionItems.size(); p++) {
                if (currentSectionItems.get(p).a.equals(searchedText)) {
                    index = currentSectionItems.get(p).c;
                }
            }
            int section = findSectionForPosition(index);
            // With no section found, or with that comparison equal, the first search result
            // stands.
            if (section == -1 || sectionOfCurrent == currentlySelected) {
                return index;
            }
            // Switching sections changes what indexer.f() returns; restoreSection stays true, so
            // the original section is selected again after the second search.
            this.indexer.a(section);
            items = this.indexer.f();
        } else {
            items = null;
            restoreSection = false;
            index = -1;
        }
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).a.equals(searchedText)) {
                    index = items.get(i).c;
                }
            }
        }
        if (restoreSection) {
            this.indexer.a(currentlySelected);
            this.indexer.f();
        }
        return index;
    }

    /**
     * Returns the first section whose inclusive range sectionSizes..sectionLimits holds the
     * position, selectedSection when none does, and -1 only when the tables are gone. Example:
     * with ranges 0-4, 5-11 and 12-19, position 7 gives 1.
     */
    private int findSectionForPosition(int position) {
        int section;
        if (this.sectionSizes == null || this.sectionLimits == null) {
            return -1;
        }
        // Merged sections have the range -1..-1, so they never hold a position of 0 or more.
        for (section = 0; section < this.indexCount && (position < this.sectionSizes[section] || position > this.sectionLimits[section]); section++) {
        }
        if (section == this.indexCount) {
            section = this.selectedSection;
        }
        return section;
    }

    /**
     * Sets how many levels the root may open. expandSubIndex stops when a handle's level equals
     * the limit, so 1 allows no sub-index and 3 allows levels 2 and 3. Values of 1 or less are
     * ignored, and sub-handles copy the limit when created, so columns already open keep the old
     * value.
     */
    public void setSubscrollLimit(int limit) {
        if (limit > 1) {
            this.handle.setLimit(limit);
        }
    }

    public int getHandlePosition() {
        return this.handlePosition;
    }

    public int getFirstHandleWidth() {
        return this.handle.getFirstHandleWidth2();
    }

    /**
     * The superclass result is discarded; handleTouch alone decides whether the gesture is
     * consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        return handleTouch(ev);
    }

    /**
     * Actions are compared as raw getAction() values: 0 down, 1 up, 2 move, 3 cancel. Pointer
     * actions from a second finger carry index bits, so they reach the default branch and return
     * false.
     */
    private boolean handleTouch(MotionEvent ev) {
        int action = ev.getAction();
        float posY = ev.getY();
        float posX = ev.getX();
        switch (action) {
            case 0: {
                // textAt also moves the handle's selection to the touched row, which
                // getCurrentIndex and drawing then use.
                this.currentText = this.handle.textAt((int) posX, (int) posY);
                // Null means the touch is one or more columns inward of the strip. Returning false
                // on a down declines the whole gesture, so no move or up follows. A touch that
                // misses the strip gets "" instead and is still consumed.
                if (this.currentText == null) {
                    return false;
                }
                int searchedIndex;
                if (!this.simpleMode) {
                    searchedIndex = resolveIndex(this.currentText);
                } else {
                    searchedIndex = this.handle.getCurrentIndex();
                }
                if (searchedIndex != -1) {
                    notifyIndexSelected(searchedIndex);
                }
                break;
            }
            // Up and cancel end the gesture: the label, the sub-index columns and the selection
            // are cleared. The -1 selection makes the next drawAll hide the preview and report
            // effect 0.
            case 1:
            case 3:
                this.currentText = null;
                this.subscrollActive = false;
                this.handle.collapseAll();
                this.handle.resetSelection();
                if (!this.fluidMode) {
                    this.popupView.setVisibility(4);
                }
                // Restores the no-touch marker so the pressed thumb is no longer drawn.
                this.touchY = -9999.0f;
                break;
            case 2: {
                // Number of columns the finger lies beyond the deepest open one; 0 or less means
                // it is on it or outside the strip. See positionToIndex.
                int subDepth = positionToIndex((int) posX);
                // Once subscrollActive is set, moves one or more columns inward are swallowed
                // until the finger comes back; touchEnabled false swallows every move.
                if (this.subscrollActive && subDepth >= 1 || !this.touchEnabled) {
                    return true;
                }
                this.secondaryText = this.handle.textAt((int) posX, (int) posY);
                // A null beside a non-null current label means the finger moved inward off the
                // open columns. Levels it skipped are opened one by one first, then the current
                // label's sub-items are expanded. When there are none, subscrollActive is set
                // instead.
                if (this.currentText != null && this.secondaryText == null && !this.simpleMode) {
                    if (subDepth > 0) {
                        stepSubscroll((int) posX, (int) posY, subDepth);
                        this.secondaryText = this.handle.textAt((int) posX, (int) posY);
                    }
                    String[] items = lookupItems(this.currentText);
                    if (items != null && items.length > 0) {
                        this.handle.expandSubIndex(items);
                        // After expanding, the label is read again so it includes the new column's
                        // text.
                        this.currentText = this.handle.textAt((int) posX, (int) posY);
                        int nextIndex = resolveIndex(this.currentText);
                        if (nextIndex != -1) {
                            notifyIndexSelected(nextIndex);
                        }
                        break;
                    }
                    this.subscrollActive = true;
                    break;
                }
                // A shorter label than before means the finger moved back toward the outer
                // columns. Each character of difference closes one level, which matches
                // single-character labels. Example: "ABC" becoming "A" closes two levels.
                if (this.currentText != null && this.secondaryText != null && this.secondaryText.length() < this.currentText.length()) {
                    this.subscrollActive = false;
                    int diff = this.currentText.length() - this.secondaryText.length();
                    for (int d = 0; d < diff; d++) {
                        this.handle.stepBack();
                    }
                    this.currentText = this.handle.textAt((int) posX, (int) posY);
                    int backIndex;
                    if (!this.simpleMode) {
                        backIndex = resolveIndex(this.currentText);
                    } else {
                        backIndex = this.handle.getCurrentIndex();
                    }
                    if (backIndex != -1) {
                        notifyIndexSelected(backIndex);
                    }
                    break;
                }
                // Ordinary move within the same column: the label follows the finger, and in fluid
                // mode the bubble moves and touchY records the raw y for the pressed thumb.
                this.subscrollActive = false;
                this.currentText = this.handle.textAt((int) posX, (int) posY);
                if (this.fluidMode && this.handle.isReady() && this.currentText != null && this.currentText.length() != 0) {
                    this.handle.setLabel(this.currentText);
                    this.handle.moveHandle(posY);
                    this.touchY = posY;
                }
                int index;
                if (!this.simpleMode) {
                    index = resolveIndex(this.currentText);
                } else {
                    index = this.handle.getCurrentIndex();
                }
                if (index != -1) {
                    notifyIndexSelected(index);
                }
                break;
            }
            default:
                return false;
        }
        // Any handled action redraws, so the strip, preview and popup follow the new state.
        invalidate();
        return true;
    }

    /**
     * Index of the first label whose indexer.b(i) equals indexer.b(), or -1 when none does; needs
     * a non-null indexer. setIndexer passes it to setItems as the group start.
     */
    private int getFirstAlphabetCharacterIndex() {
        int current = this.indexer.b();
        int contentLength = this.indexer.e().length;
        int i = 0;
        while (i < contentLength && current != this.indexer.b(i)) {
            i++;
        }
        if (i >= contentLength) {
            i = -1;
        }
        return i;
    }

    /**
     * Counts the labels after the last one whose indexer.b(i) equals indexer.b(). Example: 30
     * labels with the last match at 25 give 4. No match at all gives -1, which rebuildSections
     * turns into 0.
     */
    private int getLastAlphabetCharacterIndex() {
        if (this.indexer != null) {
            int i;
            int current = this.indexer.b();
            int contentLength = this.indexer.e().length;
            for (i = contentLength - 1; i >= 0 && this.indexer != null && current != this.indexer.b(i); i--) {
            }
            if (i >= 0) {
                return contentLength - i - 1;
            }
        }
        return -1;
    }

    /**
     * Columns the coordinate lies beyond the deepest open column. Example: right-hand strip, width
     * 400, first width plus gap 40, x 310: getDepthAt gives (400 - 310) / 40 + 1 = 3, and with
     * only level 1 open the result is 3 - 1 - 1 = 1.
     */
    private int positionToIndex(int coord) {
        int depth = this.handle.getDepthAt(coord);
        int level = this.handle.getLevel();
        return (depth - level) - 1;
    }

    /**
     * Opens up to deep sub-index levels in one move, for a finger that jumped several columns at
     * once. Each pass expands the current label and samples the new column at level times the
     * column step from the view's edge, mirrored for the right side, at the same y. It then
     * reports that label's position and makes it the current label. It stops early when a label
     * has no sub-items.
     */
    private void stepSubscroll(int x, int y, int deep) {
        int step = this.handle.getHandleStep();
        int xoffset = this.handle.getLevel() * step;
        int side = this.handle.getHandleSide();
        int maxX = getWidth();
        boolean noSubindex = false;
        for (int i = 0; i < deep && !noSubindex; i++) {
            String[] items = lookupItems(this.currentText);
            if (items == null || items.length == 0) {
                noSubindex = true;
            } else {
                this.handle.expandSubIndex(items);
                this.secondaryText = this.handle.textAt(side == 0 ? xoffset : maxX - xoffset, y);
                xoffset += step;
                int index = resolveIndex(this.secondaryText);
                if (index != -1) {
                    notifyIndexSelected(index);
                }
                this.currentText = this.secondaryText;
            }
        }
    }

    /**
     * Only the superclass runs; the handle is resized from dispatchDraw instead.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Exceptions thrown by the listener are caught and printed, so one failing callback does not
     * break touch handling; with no listener nothing happens.
     */
    private void notifyIndexSelected(int index) {
        try {
            if (this.indexSelectedListener != null) {
                this.indexSelectedListener.onIndexSelected(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnIndexSelectedListener(IndexSelectedListener listener) {
        this.indexSelectedListener = listener;
    }

    /**
     * Enabled uses the additional-width dimension, disabled uses 0. IndexHandle.initResources
     * writes that same dimension into additionalTouchWidth whenever a handle is created, sub-index
     * handles included, so a 0 set here lasts only until the next handle is built.
     */
    public void setAdditionalTouchAreaEnabled(boolean enabled) {
        if (enabled) {
            this.additionalTouchWidth = (int) this.context.getResources().getDimension(R.dimen.tw_indexview_first_handle_additional_width);
        } else {
            this.additionalTouchWidth = 0;
        }
    }

    static {
        noIndex = -1;
    }

    /**
     * Returns true when the resolved direction is right-to-left; null or empty gives false.
     * previousDir starts as the first character's class, and each later character that is neither
     * neutral nor whitespace replaces it. The scan stops at the first character whose class
     * differs from previousDir while previousDir is not 13. Example: for "A B" previousDir is 0
     * and the space ends the scan, so the result is false.
     */
    private boolean isRtlText(CharSequence str) {
        boolean result = false;
        if (!TextUtils.isEmpty(str)) {
            int length = str.length();
            int codepoint = Character.codePointAt(str, 0);
            byte previousDir = Character.getDirectionality(codepoint);
            int index = 0;
            // Skips neutral (13) and whitespace (12) characters to find the first strong direction.
            while ((previousDir == 13 || previousDir == Character.getDirectionality(codepoint)) && ++index < length) {
                codepoint = Character.codePointAt(str, index);
                if (13 != Character.getDirectionality(codepoint) && 12 != Character.getDirectionality(codepoint)) {
                    previousDir = Character.getDirectionality(codepoint);
                }
            }
            // Right-to-left, Arabic, and their embedding/override classes.
            if (previousDir != 1 && previousDir != 2 && previousDir != 16 && previousDir != 17) {
                return result;
            }
            return true;
        }
        return result;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (getVisibility() == 0 && getParent() != null) {
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void setOnIndexScrollEffectListener(ScrollEffectListener listener) {
        this.scrollEffectListener = listener;
    }

    /**
     * Debounced change flag. Each onChanged or onInvalidated sets changed, drops the cached
     * section tables and reschedules a reset 200 ms later. Because removeCallbacks runs first, a
     * burst keeps the flag set until 200 ms after its last event. Example: changes at 0 ms and 150
     * ms clear the flag at 350 ms.
     */
    class AdapterObserver extends DataSetObserver {
        private final long delayMillis;
        boolean changed;
        Runnable resetTask;

        AdapterObserver() {
            this.delayMillis = 200;
            this.changed = false;
            this.resetTask = new Runnable() {
                @Override
                public void run() {
                    AdapterObserver.this.changed = false;
                }
            };
        }

        @Override
        public void onChanged() {
            super.onChanged();
            markChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            markChanged();
        }

        private void markChanged() {
            this.changed = true;
            TwLangIndexScrollView.this.removeCallbacks(this.resetTask);
            TwLangIndexScrollView.this.postDelayed(this.resetTask, this.delayMillis);
            TwLangIndexScrollView.this.clearSectionTables();
        }
    }

    /**
     * One column of labels. The root is level 1, and expandSubIndex hangs a child IndexHandle one
     * level deeper off it. getLevel, textAt, stepBack, collapseAll and drawContent walk that chain
     * down to the deepest open column. Sizes and bounds come from resize and computeBounds, and
     * the labels are laid out in an upper and a lower Segment.
     */
    class IndexHandle {
        private final boolean legacyFlag;
        private Context context;
        /**
         * subItems, groupOffsets and isGrouped drive grouped rows: hasSubItems is false unless
         * isGrouped is set, and getCurrentIndex then adds the chosen sub-item to the row's offset.
         */
        private HashMap<Integer, String[]> subItems;
        /**
         * startIndex is how many labels fillSection keeps at the top, and endOffset how many go
         * into the lower segment; -1 from setItems becomes 0 in rebuildSections.
         */
        private int startIndex;
        private int endOffset;
        /**
         * Labels as given to setItems. items receives the same array in rebuildSections, so until
         * the first layout items is null and textForY returns "".
         */
        private String[] sourceItems;
        private int[] groupOffsets;
        private boolean isGrouped;
        private boolean initialized;
        private int height;
        /**
         * Label count used for hit testing; set together with items in rebuildSections.
         */
        private int totalItems;
        private Rect bounds;
        private Rect thumbBounds;
        /**
         * 1 for the root, and the parent's level plus 1 for each sub-index column.
         */
        private int level;
        private float lineWidth;
        private int textSize;
        private int width;
        private Paint paint;
        private int gapWidth;
        private int dividerColor;
        private int textColor;
        private int dimmedTextColor;
        private int pressedTextColor;
        private int secondPressedTextColor;
        private Drawable handleDrawable;
        private int labelX;
        /**
         * Row under the finger, -1 when none; textForY writes it as a side effect of textAt.
         */
        private int selectedIndex;
        private boolean subExpanded;
        private IndexHandle subHandle;
        /**
         * subItemSelected and selectedObject remember which sub-item of which row was chosen, so
         * subItemTextAt keeps returning it while the sub-index is open; stepBack and collapseAll
         * reset both to -1.
         */
        private int subItemSelected;
        private int selectedObject;
        private String[] items;
        private boolean hasItems;
        private int itemCount;
        /**
         * baseItemHeight is the even share of height per label. itemHeight raises that share to at
         * least minItemHeight and is used for row bands, sub-index placement and dividers.
         */
        private float baseItemHeight;
        private float itemHeight;
        /**
         * Deepest level this handle may open; copied into each sub-handle it creates.
         */
        private int subscrollLimit;
        private Drawable activeHandle;
        private Drawable activeBackground;
        private int firstHandleWidth;
        private int handleWidth;
        /**
         * 1 places the column at the right edge, other values at the left.
         */
        private int handleSide;
        private int theme;
        private String currentLetter;
        private int innerPadding;
        private int extraPadding;
        private int sidePadding;
        private int topMargin;
        private int contentPadding;
        private Rect textBounds;
        private String label;
        private Typeface mediumTypeface;
        private int separatorHeight;
        /**
         * previewYLimit and previewRadius keep the bubble centre inside the view in moveHandle.
         */
        private float previewYLimit;
        private float previewRadius;
        /**
         * Height of the pressed thumb, three minimum label heights.
         */
        private int thumbHeight;
        private int separatorThickness;
        private int separatorWidth;
        private float minItemHeight;
        private int tintColor;
        private int handleTint;
        private int thumbPadding;
        private float minScale;
        /**
         * Both are created only by a fluid-mode initResources; resize rebuilds the layout only
         * when both exist.
         */
        Segment upperSection;
        Segment lowerSection;
        private Drawable pressHandle;
        private Drawable secondActiveHandle;
        private Drawable secondActiveBackground;
        /**
         * Set by setItems so the next resize lays out even if the size is unchanged.
         */
        private boolean needsLayout;
        /**
         * Full height of the host view, unlike height, which in fluid mode excludes margins; it
         * bounds the sub-index column and the bubble.
         */
        private int viewHeight;

        /**
         * Layout of one segment. count is the number of real labels, hidden the number of "."
         * separators, and visible the length of labels, always count plus hidden. length is the
         * pixel height, and itemSize the height of each real label once every separator has taken
         * separatorHeight.
         */
        class Segment {
            String[] labels;
            int count;
            int hidden;
            int visible;
            float length;
            float itemSize;

            public Segment(int capacity, int hidden, int visible, float length, float iSize) {
                this.count = capacity;
                this.hidden = hidden;
                this.visible = visible;
                this.length = length;
                this.itemSize = iSize;
            }
        }

        /**
         * Root constructor. height and width come from the unmeasured view and are usually 0, and
         * items arrive later through setItems, so isReady stays false until then.
         */
        public IndexHandle(Context context, int height, int width, int handleSide, int theme) {
            this.legacyFlag = false;
            this.sourceItems = null;
            this.startIndex = -1;
            this.endOffset = -1;
            this.subItems = null;
            this.selectedIndex = -1;
            this.subItemSelected = -1;
            this.selectedObject = -1;
            this.handleSide = 0;
            this.theme = 1;
            this.handleDrawable = null;
            this.activeBackground = null;
            this.pressHandle = null;
            this.minScale = 0.001f;
            this.labelX = 1;
            this.secondActiveHandle = null;
            this.secondActiveBackground = null;
            this.hasItems = false;
            this.height = height;
            this.width = width;
            this.handleSide = handleSide;
            this.theme = theme;
            this.subExpanded = false;
            this.level = 1;
            this.subscrollLimit = 1;
            this.sidePadding = 0;
            this.topMargin = 0;
            this.textBounds = new Rect();
            this.initialized = false;
            this.context = context;
            initResources();
        }

        /**
         * Sub-index constructor. position and themeDepth fill topMargin and sidePadding before
         * initResources, which in fluid mode replaces both with dimension resources. Items are set
         * and laid out right away because the parent already knows the column's height.
         */
        public IndexHandle(Context context, int theme, int handleSide, String[] items,
                           int position, int usableHeight, int height, int width, int themeDepth, int limit, int level) {
            this.legacyFlag = false;
            this.sourceItems = null;
            this.startIndex = -1;
            this.endOffset = -1;
            this.subItems = null;
            this.selectedIndex = -1;
            this.subItemSelected = -1;
            this.selectedObject = -1;
            this.handleSide = 0;
            this.theme = 1;
            this.handleDrawable = null;
            this.activeBackground = null;
            this.pressHandle = null;
            this.minScale = 0.001f;
            this.labelX = 1;
            this.secondActiveHandle = null;
            this.secondActiveBackground = null;
            this.hasItems = false;
            this.viewHeight = usableHeight;
            this.height = height;
            this.width = width;
            this.sidePadding = themeDepth;
            this.theme = theme;
            this.handleSide = handleSide;
            this.initialized = false;
            this.subscrollLimit = limit;
            this.level = level;
            this.topMargin = position;
            this.subExpanded = false;
            this.textBounds = new Rect();
            this.context = context;
            initResources();
            setItems(items, -1, -1);
            rebuildSections();
        }

        public boolean isReady() {
            return this.hasItems;
        }

        /**
         * Column number of x counted from the handle's edge, starting at 1. Example: left side,
         * first width 32 and gap 8: x from 0 to 39 gives 1, and x from 40 to 79 gives 2.
         */
        public int getDepthAt(int x) {
            return (this.handleSide != 0 ? this.width - x : x) / (this.firstHandleWidth + this.gapWidth) + 1;
        }

        public int getHandleStep() {
            return this.firstHandleWidth + this.gapWidth;
        }

        public int getFirstHandleWidth2() {
            return this.firstHandleWidth;
        }

        /**
         * Level of the deepest open column, found by following subHandle down.
         */
        public int getLevel() {
            return !this.subExpanded ? this.level : this.subHandle.getLevel();
        }

        public int getHandleSide() {
            return this.handleSide;
        }

        /**
         * Index the touch maps to: selectedIndex directly, or for grouped rows the row's group
         * offset plus the chosen sub-item. Example: offsets 0, 3, 7 with row 1 and sub-item 2 give
         * 5. In grouped mode an out-of-range row gives -1.
         */
        public int getCurrentIndex() {
            int result = -1;
            if (!this.isGrouped) {
                result = this.selectedIndex;
            } else if (this.groupOffsets != null && this.selectedIndex >= 0 && this.selectedIndex < this.groupOffsets.length) {
                if (hasSubItems(this.selectedIndex) && this.subItemSelected != -1) {
                    result = this.groupOffsets[this.selectedIndex] + this.subItemSelected;
                } else {
                    result = this.groupOffsets[this.selectedIndex];
                }
            }
            return result;
        }

        public void setHandleWidth(int width) {
            if (width > 0) {
                this.firstHandleWidth = width;
                this.separatorWidth = width;
                this.handleWidth = width;
                computeBounds();
            }
        }

        public void setLimit(int level) {
            this.subscrollLimit = level;
        }

        /**
         * Ignored while a sub-index is open. setTheme reloads the drawables and ends with
         * updateDrawableBounds, which places the column on the new side.
         */
        public void setPosition(int position) {
            if (!this.subExpanded) {
                this.handleSide = position;
                setTheme(this.theme);
                if (this.handleSide == 1) {
                    this.labelX = this.width - this.sidePadding - this.separatorWidth - 1;
                } else {
                    this.labelX = this.sidePadding + 1;
                }
                updateDrawableBounds();
            }
        }

        /**
         * Re-lays out only when items exist and the width or height differs from the stored
         * values, which in fluid mode hold the reduced height, or setItems asked for it. In fluid
         * mode the usable height drops the top margin twice and both paddings, while viewHeight
         * keeps the full height. Example: 1000 px, margin 20, no padding, 24 labels: height 960
         * and 40 px per label before the minimum applies.
         */
        public void resize(int width, int height) {
            if (this.hasItems && (this.width != width || this.height != height || this.needsLayout)) {
                this.needsLayout = false;
                this.width = width;
                this.height = height;
                if (TwLangIndexScrollView.this.fluidMode) {
                    this.height = this.height - this.topMargin * 2 - this.innerPadding - this.extraPadding;
                }
                this.viewHeight = height;
                this.baseItemHeight = (float) this.height / this.itemCount;
                this.itemHeight = Math.max(this.baseItemHeight, this.minItemHeight);
                updateDrawableBounds();
                if (this.upperSection != null && this.lowerSection != null) {
                    this.upperSection.itemSize = this.minItemHeight;
                    this.lowerSection.itemSize = this.minItemHeight;
                    rebuildSections();
                }
            }
        }

        /**
         * Loads paint, dimensions and colors, and in fluid mode creates both Segments and tints
         * the preview. setTheme runs before the fluid block because it creates pressHandle, which
         * the block tints. computeBounds runs last so the bounds use the final paddings.
         */
        private void initResources() {
            Resources resources = this.context.getResources();
            this.paint = new Paint();
            this.paint.setAntiAlias(true);
            // The typeface is static: created on first use and shared by every instance.
            if (TwLangIndexScrollView.indexTypeface == null) {
                TwLangIndexScrollView.indexTypeface = Typeface.create("sec-roboto-light", 0);
            }
            if (this.mediumTypeface == null) {
                this.mediumTypeface = Typeface.create("sans-serif-medium", 0);
            }
            this.paint.setTypeface(TwLangIndexScrollView.indexTypeface);
            TwLangIndexScrollView.this.accentColor = this.context.getResources().getColor(R.color.primary_color);
            this.firstHandleWidth = (int) resources.getDimension(R.dimen.tw_indexview_first_handle_width);
            this.gapWidth = (int) resources.getDimension(R.dimen.tw_indexview_second_handle_gap);
            this.textSize = (int) resources.getDimension(R.dimen.tw_indexview_first_handle_textsize);
            this.minItemHeight = resources.getDimension(R.dimen.tw_separator_min_height);
            this.separatorWidth = (int) resources.getDimension(R.dimen.tw_separator_width);
            this.separatorThickness = (int) resources.getDimension(R.dimen.tw_separator_thickness);
            this.lineWidth = (int) resources.getDimension(R.dimen.tw_indexview_bg_line_width);
            this.handleWidth = (int) resources.getDimension(R.dimen.tw_indexview_first_handle_width);
            // Every new handle, sub-handles included, resets the outer additionalTouchWidth to
            // this dimension.
            TwLangIndexScrollView.this.additionalTouchWidth = (int) resources.getDimension(R.dimen.tw_indexview_first_handle_additional_width);
            setTheme(this.theme);
            this.innerPadding = 0;
            this.extraPadding = 0;
            if (TwLangIndexScrollView.this.fluidMode) {
                this.sidePadding = (int) resources.getDimension(R.dimen.tw_fluid_indexview_side_margin);
                this.topMargin = (int) resources.getDimension(R.dimen.tw_fluid_indexview_top_margin);
                this.contentPadding = (int) resources.getDimension(R.dimen.tw_fluid_indexview_content_padding);
                this.minItemHeight = resources.getDimension(R.dimen.tw_fluid_content_min_height);
                this.textColor = resources.getColor(R.color.tw_visual_effect_text_color);
                this.previewRadius = resources.getDimension(R.dimen.tw_index_scroll_preview_radius);
                this.previewYLimit = resources.getDimension(R.dimen.tw_index_scroll_preview_ypos_limit);
                TwLangIndexScrollView.this.primaryColor = this.context.getResources().getColor(R.color.primary_color);
                this.upperSection = new Segment(0, 0, 0, 0.0f, 0.0f);
                this.lowerSection = new Segment(0, 0, 0, 0.0f, 0.0f);
                this.thumbPadding = (int) resources.getDimension(R.dimen.tw_index_scroll_thumb_padding);
                this.separatorHeight = (int) resources.getDimension(R.dimen.tw_index_scroll_dot_separator_height);
                this.handleTint = TwLangIndexScrollView.this.primaryColor;
                // The bubble fill is the primary color at 80% of its alpha. It is applied again
                // after the custom colors so an overridden primary color is used.
                TwLangIndexScrollView.this.previewView.setBackgroundColor(blendAlpha(TwLangIndexScrollView.this.primaryColor, 0.8f));
                if (TwLangIndexScrollView.this.customThemeSet) {
                    TwLangIndexScrollView.this.primaryColor = TwLangIndexScrollView.this.customPrimaryColor != -1 ? TwLangIndexScrollView.this.customPrimaryColor : TwLangIndexScrollView.this.primaryColor;
                    this.textColor = TwLangIndexScrollView.this.customFluidTextColor != -1 ? TwLangIndexScrollView.this.customFluidTextColor : this.textColor;
                    // A custom tint wins; otherwise the primary color, possibly custom, is used.
                    this.handleTint = TwLangIndexScrollView.this.customTintColor != -1 ? TwLangIndexScrollView.this.customTintColor : TwLangIndexScrollView.this.primaryColor;
                    TwLangIndexScrollView.this.previewView.setBackgroundColor(blendAlpha(TwLangIndexScrollView.this.primaryColor, 0.8f));
                    TwLangIndexScrollView.this.previewView.setTextColor(this.textColor);
                }
                if (Build.VERSION.SDK_INT >= 21) {
                    this.pressHandle.setTint(this.handleTint);
                }
            }
            computeBounds();
        }

        /**
         * Scales only the alpha channel. Example: alpha 255 with factor 0.8 gives round(204.0) =
         * 204, and red, green and blue are unchanged.
         */
        private int blendAlpha(int color, float factor) {
            return Color.argb(Math.round(((float) Color.alpha(color)) * factor), Color.red(color), Color.green(color), Color.blue(color));
        }

        /**
         * Null is ignored. Stores the labels and group bounds and computes preliminary heights;
         * the segments are built on the next resize, which needsLayout forces. Example: height 960
         * and 24 labels give baseItemHeight 40.
         */
        public void setItems(String[] items, int groupStart, int groupEnd) {
            if (items != null) {
                this.sourceItems = items;
                this.itemCount = this.sourceItems.length;
                this.startIndex = groupStart;
                this.endOffset = groupEnd;
                this.baseItemHeight = ((float) this.height) / ((float) this.itemCount);
                this.itemHeight = Math.max(this.baseItemHeight, this.minItemHeight);
                this.hasItems = true;
                this.needsLayout = true;
            }
        }

        /**
         * Splits height between the segments and derives each itemSize as (length -
         * separatorHeight * hidden) / count. With one section the upper segment gets everything.
         * With two, an upper segment wanting more than 60% is capped at a 60/40 split, one wanting
         * at most 50% gets an even split, and anything between keeps its lengths. A segment with
         * no visible labels then hands the whole height to the other. Example: height 1000 and
         * upper length 700 give 600 and 400; with 2 separators of 10 px and 20 labels, upper
         * itemSize is (600 - 20) / 20 = 29.
         */
        private void updateSectionSizes() {
            if (TwLangIndexScrollView.this.indexCount == 1) {
                this.upperSection.itemSize = (float) (this.height - this.separatorHeight * this.upperSection.hidden) / this.upperSection.count;
                this.upperSection.length = this.height;
            } else {
                if (this.upperSection.length > this.height * 0.6f) {
                    this.upperSection.itemSize = (float) (this.height * 0.6 - this.separatorHeight * this.upperSection.hidden) / this.upperSection.count;
                    this.lowerSection.itemSize = (float) (this.height * 0.4 - this.separatorHeight * this.lowerSection.hidden) / this.lowerSection.count;
                    this.upperSection.length = this.height * 0.6f;
                    this.lowerSection.length = this.height * 0.4f;
                } else if (this.upperSection.length <= this.height * 0.5f) {
                    this.upperSection.itemSize = (float) (this.height * 0.5 - this.separatorHeight * this.upperSection.hidden) / this.upperSection.count;
                    this.lowerSection.itemSize = (float) (this.height * 0.5 - this.separatorHeight * this.lowerSection.hidden) / this.lowerSection.count;
                    this.upperSection.length = this.lowerSection.length = this.height * 0.5f;
                } else {
                    this.upperSection.itemSize = (this.upperSection.length - this.separatorHeight * this.upperSection.hidden) / this.upperSection.count;
                    this.lowerSection.itemSize = (this.lowerSection.length - this.separatorHeight * this.lowerSection.hidden) / this.lowerSection.count;
                }
                if (this.lowerSection.visible == 0) {
                    this.upperSection.itemSize = (float) (this.height - this.separatorHeight * this.upperSection.hidden) / this.upperSection.count;
                    this.upperSection.length = this.height;
                    this.lowerSection.itemSize = 0.0f;
                    this.lowerSection.length = 0.0f;
                } else if (this.upperSection.visible == 0) {
                    this.lowerSection.itemSize = (float) (this.height - this.separatorHeight * this.lowerSection.hidden) / this.lowerSection.count;
                    this.lowerSection.length = this.height;
                    this.upperSection.itemSize = 0.0f;
                    this.upperSection.length = 0.0f;
                }
            }
        }

        /**
         * Rebuilds both segments from sourceItems, only for one or two sections. The upper segment
         * takes itemCount - endOffset labels and asks for minItemHeight each; the lower takes the
         * last endOffset labels and the rest of the height. Example: 30 labels with endOffset 4
         * give 26 above, from index 0, and 4 below, from index 26.
         */
        public void rebuildSections() {
            if (this.hasItems && TwLangIndexScrollView.this.indexCount <= 2) {
                if (this.startIndex == -1) {
                    this.startIndex = 0;
                }
                if (this.endOffset == -1) {
                    this.endOffset = 0;
                }
                this.upperSection.count = this.itemCount - this.endOffset;
                this.upperSection.visible = this.upperSection.count;
                this.upperSection.labels = new String[this.upperSection.visible];
                this.upperSection.hidden = 0;
                this.lowerSection.count = this.itemCount - this.upperSection.count;
                this.lowerSection.visible = this.lowerSection.count;
                this.lowerSection.labels = new String[this.lowerSection.visible];
                this.lowerSection.hidden = 0;
                this.upperSection.length = this.upperSection.count * this.minItemHeight;
                this.lowerSection.length = this.height - this.upperSection.length;
                this.items = this.sourceItems;
                this.totalItems = this.itemCount;
                updateSectionSizes();
                // When labels are pinned at the top, the last label is also kept as a trailing
                // entry while collapsing.
                int trailing = this.startIndex > 0 ? 1 : 0;
                // One section fills only the upper segment, with the trailing label; two sections
                // fill both, and the lower one starts at the upper one's label count.
                if (TwLangIndexScrollView.this.indexCount == 1) {
                    fillSection(this.upperSection, this.startIndex, 0, trailing);
                } else {
                    fillSection(this.upperSection, this.startIndex, 0, 0);
                    fillSection(this.lowerSection, 0, this.itemCount - this.endOffset, trailing);
                }
            }
        }

        // Replaces labels with "." separators until every item fits the minimum height.
        private void fillSection(Segment section, int leading, int offset, int trailing) {
            // leading labels at the start and trailing ones at the end are never replaced, and
            // offset is where the segment starts in sourceItems. Each pass of the loop below
            // changes the layout by one step, and updateSectionSizes recomputes itemSize, which is
            // what ends the loop.
            int available = section.count - leading;
            int removed = 0;
            for (int i = offset; i < section.visible + offset; i++) {
                section.labels[i - offset] = this.sourceItems[i];
            }
            boolean rebuilt = false;
            // Two phases. First, separators are added one at a time up to maxDots and spread
            // evenly. Once the second phase has run, the loop stays in it: labels are dropped and
            // the list is rebuilt as label, dot, label, and so on.
            while (section.itemSize < this.minItemHeight && this.items.length > 0) {
                int usable = available - trailing;
                // x % 1 is 0 for any int, so maxDots is usable / 2 - 1; for example, usable 20
                // allows 9 separators.
                int maxDots = usable / 2 + usable % 1 - 1;
                if (section.hidden < maxDots && !rebuilt) {
                    String[] segment = new String[section.visible];
                    section.hidden++;
                    section.count--;
                    removed++;
                    // Spacing for hidden separators among the usable slots. Example with usable
                    // 20: one separator goes at 11, from step 20 / 2 + 1; two go at 7 and 14, from
                    // step 20 / 3 + 1. At maxDots the step is 2, every other slot.
                    int step = usable / (section.hidden + 1) + 1;
                    if (section.hidden == maxDots) {
                        step = 2;
                    }
                    int dotsLeft = section.hidden;
                    int shift = 0;
                    while (dotsLeft != 0) {
                        if (dotsLeft != section.hidden) {
                            dotsLeft = section.hidden;
                        }
                        for (int p = offset; p < section.visible + offset; p++) {
                            segment[p - offset] = this.sourceItems[p];
                        }
                        for (int d = 1; d < section.hidden + 1; d++) {
                            int position = step * d - shift * d;
                            // Separators are shifted past the pinned leading labels when more than
                            // one label is pinned.
                            if (leading > 1) {
                                position += leading - 1;
                            }
                            if (position > 0 && position < usable) {
                                segment[position] = ".";
                                dotsLeft--;
                            } else if (position >= usable && dotsLeft > 0) {
                                if (position - step / 2 < usable) {
                                    segment[position - step / 2] = ".";
                                    dotsLeft--;
                                } else {
                                    shift = 1;
                                }
                            }
                        }
                    }
                    section.labels = segment;
                } else {
                    boolean placeDot = false;
                    int dotsPlaced = 0;
                    // Chooses how to shrink from the number of labels between the pinned ends:
                    // cases 0 to 3 release a pinned end or trade separators for removals, and the
                    // default drops one label.
                    switch (section.visible - leading - trailing) {
                        case 0:
                            if (trailing > 0) {
                                trailing--;
                                break;
                            }
                            if (leading > 0) {
                                leading--;
                            }
                            break;
                        case 1:
                            if (leading != 0 && section.hidden == 0) {
                                section.count--;
                                section.hidden++;
                                placeDot = true;
                            } else if (leading != 0 && section.hidden == 1) {
                                section.hidden--;
                                section.visible--;
                            } else {
                                section.count--;
                                section.visible--;
                            }
                            removed++;
                            break;
                        case 2:
                            section.hidden--;
                            section.visible--;
                            break;
                        case 3:
                            section.count--;
                            section.visible--;
                            removed++;
                            break;
                        default:
                            if (section.count - section.hidden - leading - trailing == 1) {
                                section.hidden--;
                                section.visible--;
                                break;
                            }
                            section.count--;
                            section.visible--;
                            removed++;
                            break;
                    }
                    // Stops when the segment is used up or a count goes negative; the previous
                    // labels stay and only the sizes are refreshed.
                    if (section.visible <= 0 || section.hidden < 0 || section.count < 0) {
                        updateSectionSizes();
                        return;
                    }
                    String[] newItems = new String[section.visible];
                    int skip = 0;
                    int extraSkips = 0;
                    // Dropped labels are spread over the separators. Each dot skips removed /
                    // hidden source labels, and the first removed % hidden dots skip one more.
                    // Example: 6 removed over 4 dots: two dots skip 2 and two skip 1.
                    if (section.hidden > 0) {
                        skip = removed / section.hidden;
                        extraSkips = removed % section.hidden;
                    }
                    for (int i = 0; i < leading; i++) {
                        newItems[i] = this.sourceItems[i];
                    }
                    int source = leading;
                    for (int i = leading; i < section.visible - trailing; i++) {
                        if (source < this.sourceItems.length - trailing) {
                            if (!placeDot) {
                                newItems[i] = this.sourceItems[source + offset];
                                source++;
                                if (dotsPlaced < section.hidden) {
                                    placeDot = true;
                                }
                            } else {
                                newItems[i] = ".";
                                dotsPlaced++;
                                source += skip;
                                if (extraSkips > 0) {
                                    extraSkips--;
                                    source++;
                                }
                                placeDot = false;
                            }
                        }
                    }
                    // The trailing slot gets the last source label.
                    if (trailing > 0) {
                        newItems[section.visible - trailing] = this.sourceItems[this.sourceItems.length - 1];
                    }
                    section.labels = newItems;
                    // From here on the loop stays in the dropping phase.
                    rebuilt = true;
                }
                updateSectionSizes();
            }
        }

        /**
         * Opens one deeper column for items, provided this level is below subscrollLimit. An open
         * sub-index passes the call down; otherwise a row must be selected. The new column is as
         * tall as its labels, capped at viewHeight, and starts at the middle of the selected row,
         * pulled up so it fits. Example: itemHeight 40 and 5 labels give height 201; row 10 with
         * margin 20 starts at 440, capped to 399 with viewHeight 600.
         */
        public void expandSubIndex(String[] items) {
            if (this.hasItems && this.level != this.subscrollLimit && items != null && items.length != 0) {
                if (this.subExpanded) {
                    this.subHandle.expandSubIndex(items);
                } else if (this.selectedIndex != -1) {
                    this.subExpanded = true;
                    int newheight = Math.min((int) (items.length * this.itemHeight + 1.0f), this.viewHeight);
                    int newYOffset = Math.max(0, Math.min(this.topMargin + (int) (this.itemHeight * (this.selectedIndex + 0.5)), this.viewHeight - newheight));
                    this.subHandle = TwLangIndexScrollView.this.new IndexHandle(this.context, this.theme, this.handleSide, items, newYOffset,
                            this.viewHeight, newheight, this.width, this.firstHandleWidth + this.gapWidth + this.sidePadding,
                            this.subscrollLimit, this.level + 1);
                }
            }
        }

        /**
         * Closes only the deepest open column and clears the remembered sub-item of its parent.
         */
        public void stepBack() {
            if (this.subExpanded) {
                if (this.subHandle.isExpanded()) {
                    this.subHandle.stepBack();
                    return;
                }
                this.selectedObject = -1;
                this.subItemSelected = -1;
                this.subExpanded = false;
                this.subHandle = null;
            }
        }

        /**
         * Closes every open column below this one, deepest first, and clears the remembered
         * sub-item at each level.
         */
        public void collapseAll() {
            if (!this.subExpanded) {
                return;
            }
            if (this.subHandle.isExpanded()) {
                this.subHandle.collapseAll();
                this.selectedObject = -1;
                this.subItemSelected = -1;
                this.subExpanded = false;
                this.subHandle = null;
                return;
            }
            this.selectedObject = -1;
            this.subItemSelected = -1;
            this.subExpanded = false;
            this.subHandle = null;
        }

        public boolean isExpanded() {
            return this.subExpanded;
        }

        /**
         * Returns the label at x, y. "" means no items or bounds, or the point misses the strip.
         * null means x lies one or more columns inward while this level is within subscrollLimit.
         * With a sub-index open, this level's label is followed by the child's, so "K" and "a"
         * give "Ka", and a null child makes the result null. Not a pure query: textForY and
         * subItemTextAt store the selection they find.
         */
        public String textAt(int x, int y) {
            String text;
            if (this.bounds == null) {
                text = "";
            } else if (!this.hasItems) {
                text = "";
            } else if (this.handleSide == 0 && x < this.bounds.left - TwLangIndexScrollView.this.additionalTouchWidth
                    || this.handleSide == 1 && x > this.bounds.right + TwLangIndexScrollView.this.additionalTouchWidth) {
                text = "";
            } else if (x >= this.bounds.left - TwLangIndexScrollView.this.additionalTouchWidth
                    && x <= this.bounds.right + TwLangIndexScrollView.this.additionalTouchWidth) {
                // At level 1 a finger still inside the selected row's band keeps its grouped
                // sub-item; elsewhere the row is taken from y.
                if (this.level == 1 && isWithinSection(y)) {
                    if (!hasSubItems(this.selectedIndex)) {
                        text = this.items != null && this.selectedIndex >= 0 && this.selectedIndex < this.items.length ? textForY(y) : "";
                    } else {
                        text = subItemTextAt(y);
                    }
                } else {
                    text = textForY(y);
                }
            } else if (!this.subExpanded) {
                // Inward by at least one column and still within the allowed depth: null tells
                // handleTouch to try a sub-index.
                if (this.level <= this.subscrollLimit
                        && (this.handleSide == 0 && x >= this.sidePadding + this.firstHandleWidth + this.gapWidth
                        || this.handleSide == 1 && x <= this.width - this.sidePadding - (this.firstHandleWidth + this.gapWidth))) {
                    text = null;
                } else if (this.level == 1 && isWithinSection(y)) {
                    if (!hasSubItems(this.selectedIndex)) {
                        text = this.items != null && this.selectedIndex >= 0 && this.selectedIndex < this.items.length
                                ? this.items[this.selectedIndex] : "";
                    } else {
                        text = subItemTextAt(y);
                    }
                } else {
                    text = textForY(y);
                }
            } else {
                String str;
                if (this.selectedIndex == -1) {
                    str = "";
                } else if (!hasSubItems(this.selectedIndex)) {
                    str = "";
                    try {
                        if (this.items == null || this.selectedIndex < 0 || this.selectedIndex >= this.items.length) {
                            return "";
                        }
                        str = this.items[this.selectedIndex];
                    } catch (ArrayIndexOutOfBoundsException e) {
                    }
                } else {
                    str = subItemTextAt(y);
                }
                String subString = this.subHandle.textAt(x, y);
                text = subString == null ? null : str + subString;
            }
            return text;
        }

        private boolean hasSubItems(int objectIndex) {
            return this.isGrouped && this.subItems.containsKey(objectIndex);
        }

        /**
         * Maps y to a label index, with each segment divided evenly over its original labels
         * rather than its drawn ones, so a touch over a "." still picks one of the labels it
         * hides. Example: margin 20, upper 600 px for 20 labels: y 320 gives (320 - 20) / 30 = 10.
         * Results at or past totalItems clamp to the last label, and points above the top give 0.
         */
        private int indexFromY(int coordY) {
            int coordIndex = 0;
            float upperItemCount = this.itemCount - this.endOffset;
            if (this.upperSection != null && this.lowerSection != null) {
                int index;
                if (coordY < this.topMargin + this.innerPadding + this.upperSection.length) {
                    float upperItemHeight = this.upperSection.length / upperItemCount;
                    index = (int) ((coordY - this.topMargin - this.innerPadding) / upperItemHeight);
                } else {
                    float lowerItemHeight = this.lowerSection.length / this.endOffset;
                    index = (int) (upperItemCount + (int) ((coordY - this.topMargin - this.innerPadding - this.upperSection.length) / lowerItemHeight));
                }
                if (index >= 0) {
                    coordIndex = index >= this.totalItems ? this.totalItems - 1 : index;
                }
            }
            return coordIndex;
        }

        /**
         * Within additionalTouchWidth above or below the strip, the first or last label is chosen;
         * farther away "" is returned and the selection is left as it was. Stores the row in
         * selectedIndex.
         */
        private String textForY(int y) {
            if (y <= this.bounds.top - TwLangIndexScrollView.this.additionalTouchWidth || y >= this.bounds.bottom + TwLangIndexScrollView.this.additionalTouchWidth) {
                return "";
            }
            if (y < this.bounds.top) {
                this.selectedIndex = 0;
            } else if (y > this.bounds.bottom) {
                this.selectedIndex = this.totalItems - 1;
            } else {
                this.selectedIndex = indexFromY(y);
                if (this.selectedIndex == this.totalItems) {
                    this.selectedIndex--;
                }
            }
            if (this.selectedIndex == this.totalItems || this.selectedIndex == this.totalItems + 1) {
                this.selectedIndex = this.totalItems - 1;
            }
            if (!hasSubItems(this.selectedIndex)) {
                return (this.items != null && this.selectedIndex > -1 && this.selectedIndex <= this.totalItems) ? this.items[this.selectedIndex] : "";
            } else {
                return subItemTextAt(y);
            }
        }

        /**
         * Picks a sub-item of the selected grouped row from y. While the same row's sub-index is
         * open, the remembered choice is returned unchanged. Otherwise level-1 rows with at least
         * groupThreshold sub-items spread them over two rows centred on the row, and other rows
         * over one; the choice also sets activeIndexLimit for isWithinSection. Example: itemHeight
         * 40, row 5, margin 20: the band starts at 220, and with 4 sub-items y 250 gives floor(30
         * * 4 / 40) = 3.
         */
        private String subItemTextAt(int y) {
            String objectText;
            if (this.subExpanded && this.selectedIndex == this.selectedObject
                    && this.subItemSelected != -1
                    && this.subItemSelected < this.subItems.get(this.selectedIndex).length) {
                objectText = this.subItems.get(this.selectedIndex)[this.subItemSelected];
            } else {
                int leapMargin;
                float leapHeight;
                int length = this.subItems.get(this.selectedIndex).length;
                if (this.level != 1 || length < TwLangIndexScrollView.this.groupThreshold) {
                    TwLangIndexScrollView.this.activeIndexLimit = TwLangIndexScrollView.this.normalIndexLimit;
                    leapMargin = (int) (this.topMargin + this.innerPadding + this.itemHeight * this.selectedIndex);
                    leapHeight = this.itemHeight;
                } else {
                    TwLangIndexScrollView.this.activeIndexLimit = TwLangIndexScrollView.this.groupedIndexLimit;
                    leapMargin = (int) (this.topMargin + this.innerPadding + this.itemHeight * (this.selectedIndex - 0.5));
                    leapHeight = this.itemHeight * 2.0f;
                }
                int index = (int) Math.floor(((float) y - leapMargin) * length / leapHeight);
                if (index >= length) {
                    index = length - 1;
                } else if (index < 0) {
                    index = 0;
                }
                this.subItemSelected = index;
                this.selectedObject = this.selectedIndex;
                objectText = this.subItems.get(this.selectedIndex)[index];
            }
            return objectText;
        }

        /**
         * False without a valid selection. Otherwise tests y against the selected row under the
         * normal limit, or the row plus half a row on each side under the grouped limit. Example:
         * itemHeight 40, row 5, margin 20: normal band 220-260, grouped band 200-280.
         */
        private boolean isWithinSection(int y) {
            boolean within = true;
            if (this.selectedIndex == -1 || this.selectedIndex >= this.totalItems) {
                return false;
            }
            if (TwLangIndexScrollView.this.activeIndexLimit == TwLangIndexScrollView.this.normalIndexLimit) {
                if (y < (int) (this.topMargin + this.innerPadding + this.itemHeight * this.selectedIndex)
                        || y > (int) (this.topMargin + this.innerPadding + this.itemHeight * (this.selectedIndex + 1))) {
                    within = false;
                }
            } else if (y < (int) (this.topMargin + this.innerPadding + this.itemHeight * (this.selectedIndex - 0.5))
                    || y > (int) (this.topMargin + this.innerPadding + this.itemHeight * (this.selectedIndex + 1.5))) {
                within = false;
            }
            return within;
        }

        /**
         * Ignored while a sub-index is open. Theme 0 loads one resource set and any other value
         * the alternate one, and deeper levels use a different track drawable. Fluid mode then
         * replaces the track, dimmed color and press drawable, and custom values override last. It
         * ends with updateDrawableBounds so the new drawables have bounds before drawing.
         */
        public void setTheme(int theme) {
            if (!this.subExpanded) {
                this.theme = theme;
                Resources resources = this.context.getResources();
                if (this.theme == 0) {
                    this.dividerColor = resources.getColor(R.color.tw_index_scroll_index_divider_color);
                    this.dimmedTextColor = resources.getColor(R.color.tw_index_scroll_index_text_color_dimmed);
                    this.pressedTextColor = resources.getColor(R.color.tw_index_scroll_index_text_color_pressed);
                    this.secondPressedTextColor = resources.getColor(R.color.tw_index_scroll_index_text_color_pressed_2nd_act);
                    this.handleDrawable = resources.getDrawable(R.drawable.tw_scrollbar_handle_right_bg_holo_dark);
                    this.activeBackground = resources.getDrawable(R.drawable.tw_scrollbar_bg_activation_right_holo_dark);
                    this.activeHandle = resources.getDrawable(R.drawable.tw_scrollbar_handle_right_bg_activated_holo_dark);
                    this.secondActiveBackground = resources.getDrawable(R.drawable.tw_scrollbar_bg_activation_right_2nd_holo_dark);
                    this.secondActiveHandle = resources.getDrawable(R.drawable.tw_scrollbar_handle_right_bg_activated_2nd_holo_dark);
                    if (this.level > 1) {
                        this.handleDrawable = resources.getDrawable(R.drawable.tw_scrollbar_handle_bg_holo_dark);
                    }
                } else {
                    this.dividerColor = resources.getColor(R.color.tw_index_scroll_index_divider_color_light);
                    this.dimmedTextColor = resources.getColor(R.color.tw_index_scroll_index_text_color_dimmed_light);
                    this.pressedTextColor = TwLangIndexScrollView.this.accentColor;
                    this.secondPressedTextColor = TwLangIndexScrollView.this.accentColor;
                    this.handleDrawable = resources.getDrawable(R.drawable.tw_scrollbar_handle_right_bg_mtrl);
                    this.activeBackground = resources.getDrawable(R.drawable.tw_scrollbar_bg_activation_right_mtrl);
                    this.activeHandle = resources.getDrawable(R.drawable.tw_scrollbar_handle_right_bg_activated_mtrl);
                    this.secondActiveBackground = null;
                    this.secondActiveHandle = null;
                    if (this.level > 1) {
                        this.handleDrawable = resources.getDrawable(R.drawable.tw_scrollbar_handle_bg_holo_light);
                    }
                }
                if (TwLangIndexScrollView.this.fluidMode) {
                    this.handleDrawable = resources.getDrawable(R.drawable.tw_fluid_scrollbar_handle_right_bg_mtrl);
                    this.dimmedTextColor = resources.getColor(R.color.tw_index_scroll_index_text_color_dimmed_fluid);
                    this.pressHandle = resources.getDrawable(R.drawable.tw_scrollbar_handle_press_bg_mtrl_shape);
                }
                if (TwLangIndexScrollView.this.customThemeSet) {
                    this.handleDrawable = TwLangIndexScrollView.this.customHandleDrawable != null ? TwLangIndexScrollView.this.customHandleDrawable : this.handleDrawable;
                    // The custom drawable's tint list is cleared so it is drawn with its own
                    // colors instead of the multiply tint set in the else branch.
                    this.handleDrawable.setTintList(null);
                    this.activeBackground = null;
                    this.activeHandle = TwLangIndexScrollView.this.customActiveDrawable != null ? TwLangIndexScrollView.this.customActiveDrawable : this.activeHandle;
                    this.dividerColor = TwLangIndexScrollView.this.customDividerColor != -1 ? TwLangIndexScrollView.this.customDividerColor : this.dividerColor;
                    this.dimmedTextColor = TwLangIndexScrollView.this.customTextColor != -1 ? TwLangIndexScrollView.this.customTextColor : this.dimmedTextColor;
                    this.pressedTextColor = TwLangIndexScrollView.this.customPressedColor != -1 ? TwLangIndexScrollView.this.customPressedColor : this.pressedTextColor;
                    this.secondActiveBackground = null;
                    this.secondActiveHandle = null;
                    if (this.level > 1) {
                        this.handleDrawable = TwLangIndexScrollView.this.customTrackDrawable != null ? TwLangIndexScrollView.this.customTrackDrawable : this.handleDrawable;
                    }
                } else {
                    this.tintColor = resources.getColor(R.color.tw_index_scroll_bg_tint_color);
                    // setTintMode and setTint need API 21.
                    if (Build.VERSION.SDK_INT >= 21) {
                        this.handleDrawable.setTintMode(PorterDuff.Mode.MULTIPLY);
                        this.handleDrawable.setTint(this.tintColor);
                    }
                }
                updateDrawableBounds();
            }
        }

        /**
         * With -1 the strip draws no highlight, and drawAll hides the bubble on the next frame.
         */
        public void resetSelection() {
            this.selectedIndex = -1;
        }

        /**
         * The child column is drawn after this one so it sits on top.
         */
        public void drawContent(Canvas c) {
            if (this.hasItems) {
                drawAll(c);
                if (this.subExpanded) {
                    this.subHandle.drawContent(c);
                }
            }
        }

        /**
         * In fluid mode, a missing or out-of-range selection hides the bubble and reports effect 0
         * to the listener on every frame until a row is selected.
         */
        public void drawAll(Canvas c) {
            drawBackground(c);
            if (TwLangIndexScrollView.this.fluidMode) {
                drawLabels(c);
                if (this.selectedIndex < 0 || this.selectedIndex >= this.itemCount) {
                    if (TwLangIndexScrollView.this.fluidPreview != null) {
                        TwLangIndexScrollView.this.fluidPreview.a();
                    }
                    if (TwLangIndexScrollView.this.previewView != null) {
                        TwLangIndexScrollView.this.previewView.hide();
                    }
                    if (TwLangIndexScrollView.this.scrollEffectListener != null) {
                        TwLangIndexScrollView.this.scrollEffectListener.onScrollEffect(0, 0.0f);
                    }
                }
            } else {
                if (this.level == 1) {
                    drawActiveHighlight(c);
                }
                drawDividers(c);
                drawLabels(c);
            }
        }

        public void setLabel(String objectText) {
            this.label = objectText;
        }

        /**
         * Shows the bubble for the touch y, clamped so the circle stays inside the view: the
         * limits are previewYLimit plus previewRadius from the top and bottom. Example: radius 50,
         * limit 10, viewHeight 1000, no padding: y 20 becomes 60 and y 990 becomes 940. When the
         * view is too short for that, the limits become the centres of the first and last labels.
         * The listener then gets effect 1 with the clamped y.
         */
        public void moveHandle(float touchY) {
            if (this.selectedIndex != -1) {
                this.currentLetter = this.items[this.selectedIndex];
                this.paint.getTextBounds(this.currentLetter, 0, this.currentLetter.length(), this.textBounds);
                float letterWidth = this.paint.measureText(this.currentLetter);
                float letterX = this.bounds.centerX() - letterWidth * 0.5f;
                float letterY = (float) this.topMargin + this.innerPadding
                        + (float) (this.itemHeight * (this.selectedIndex + 0.5) - this.textBounds.top * 0.5f)
                        + (this.paint.descent() + this.paint.ascent()) / 2.0f;
                float limitTop = this.innerPadding + this.previewYLimit + this.previewRadius;
                float limitBottom = (float) this.viewHeight - this.extraPadding - this.previewYLimit - this.previewRadius;
                if (this.viewHeight <= this.previewRadius * 2.0f + this.previewYLimit + this.innerPadding + this.extraPadding) {
                    limitTop = (float) this.topMargin + this.innerPadding + (float) (this.upperSection.itemSize * 0.5);
                    limitBottom = (float) this.topMargin + this.innerPadding - this.extraPadding
                            + this.upperSection.length + this.lowerSection.length - (float) (this.upperSection.itemSize * 0.5);
                }
                if (!(touchY > limitTop) || !(touchY < limitBottom)) {
                    if (touchY <= limitTop) {
                        touchY = limitTop;
                    } else if (touchY >= limitBottom) {
                        touchY = limitBottom;
                    } else {
                        touchY = -9999.0f;
                    }
                }
                if (touchY != -9999.0f) {
                    if (this.handleSide == 0) {
                    }
                    if (this.handleSide == 1) {
                    }
                    TwLangIndexScrollView.this.previewView.show(touchY, this.label);
                    if (TwLangIndexScrollView.this.scrollEffectListener != null) {
                        TwLangIndexScrollView.this.scrollEffectListener.onScrollEffect(1, touchY);
                    }
                }
            }
        }

        /**
         * Places the column at the right edge for side 1, else the left, inset by sidePadding. In
         * fluid mode the bounds grow by contentPadding above and below the labels. The pressed
         * thumb is centred on the outer touchY and clamped inside the bounds minus thumbPadding,
         * or fills them when it can't fit. Example: bounds 0-1000, padding 8, thumb 90, touchY 20:
         * top -25 is pulled to 8 and the bottom to 98.
         */
        private void computeBounds() {
            int right;
            int left;
            if (this.handleSide == 1) {
                right = this.width - this.sidePadding;
                left = right - this.handleWidth;
            } else {
                right = this.sidePadding + this.handleWidth;
                left = this.sidePadding;
            }
            if (TwLangIndexScrollView.this.fluidMode) {
                this.bounds = new Rect(left, this.topMargin + this.innerPadding - this.contentPadding, right, this.height + this.topMargin + this.innerPadding + this.contentPadding);
                this.thumbHeight = (int) (this.minItemHeight * 3.0f);
                int thumbLeft = left + this.thumbPadding;
                int thumbRight = right - this.thumbPadding;
                int thumbTop = (int) (TwLangIndexScrollView.this.touchY - this.thumbHeight / 2);
                int thumbBottom = (int) (TwLangIndexScrollView.this.touchY + this.thumbHeight / 2);
                if ((thumbTop < this.bounds.top + this.thumbPadding && thumbBottom > this.bounds.bottom - this.thumbPadding)
                        || this.thumbHeight >= this.bounds.bottom - this.bounds.top - this.thumbPadding * 2) {
                    thumbTop = this.bounds.top + this.thumbPadding;
                    thumbBottom = this.bounds.bottom - this.thumbPadding;
                } else if (thumbTop < this.bounds.top + this.thumbPadding) {
                    thumbTop = this.bounds.top + this.thumbPadding;
                    thumbBottom = thumbTop + this.thumbHeight;
                } else if (thumbBottom > this.bounds.bottom - this.thumbPadding) {
                    thumbBottom = this.bounds.bottom - this.thumbPadding;
                    thumbTop = thumbBottom - this.thumbHeight;
                }
                this.thumbBounds = new Rect(thumbLeft, thumbTop, thumbRight, thumbBottom);
            } else {
                this.bounds = new Rect(left, this.topMargin, right, this.height + this.topMargin);
            }
            // labelX starts at the left bound, and on the right side it moves in by the line
            // width.
            this.labelX = this.bounds.left;
            if (this.handleSide == 1) {
                this.labelX = (int) (this.labelX + this.lineWidth);
            }
        }

        /**
         * updateDrawableBounds runs once, on the first draw, in case no earlier call set the
         * bounds. Fluid mode draws the track, plus the pressed thumb while touchY is not the
         * no-touch marker.
         */
        private void drawBackground(Canvas c) {
            if (!this.initialized) {
                updateDrawableBounds();
                this.initialized = true;
            }
            if (TwLangIndexScrollView.this.fluidMode) {
                this.handleDrawable.draw(c);
                if (TwLangIndexScrollView.this.touchY != -9999.0f) {
                    this.pressHandle.draw(c);
                }
            } else {
                // For a left-hand strip the canvas is mirrored horizontally so the right-facing
                // drawables face the other way.
                if (this.handleSide == 0) {
                    c.translate((float) (this.bounds.right - this.bounds.left), 0.0f);
                    c.scale(-1.0f, 1.0f);
                }
                // A root with a selection uses the first activation background. A sub-index open
                // below a selected root uses the second, if the theme has one, and anything else
                // draws the plain track.
                if (this.activeBackground != null && this.level == 1 && getLevel() == 1
                        && this.selectedIndex >= 0 && this.selectedIndex < this.itemCount) {
                    this.activeBackground.draw(c);
                } else if (this.secondActiveBackground != null && this.level == 1 && getLevel() > 1
                        && this.selectedIndex >= 0 && this.selectedIndex < this.itemCount) {
                    this.secondActiveBackground.draw(c);
                } else {
                    this.handleDrawable.draw(c);
                }
            }
        }

        /**
         * computeBounds runs first so every drawable gets the current rectangle; fluid mode needs
         * pressHandle, which setTheme loads in that mode.
         */
        private void updateDrawableBounds() {
            computeBounds();
            this.handleDrawable.setBounds(this.bounds);
            if (TwLangIndexScrollView.this.fluidMode) {
                this.pressHandle.setBounds(this.thumbBounds);
            }
            if (this.activeBackground != null) {
                this.activeBackground.setBounds(this.bounds);
            }
            if (this.secondActiveBackground != null) {
                this.secondActiveBackground.setBounds(this.bounds);
            }
        }

        /**
         * Draws a line under each label row; at level 1 the lines at the top and bottom of the
         * selected row are left out so the highlight reads as one block. Anti-aliasing is turned
         * off for the lines and restored afterwards because the labels share this paint.
         */
        private void drawDividers(Canvas c) {
            if (this.handleSide == 0) {
                c.translate((float) (this.bounds.right - this.bounds.left), 0.0f);
                c.scale(-1.0f, 1.0f);
            }
            this.paint.setColor(this.dividerColor);
            this.paint.setStrokeWidth((float) this.separatorThickness);
            this.paint.setAntiAlias(false);
            for (int i = 1; i <= this.totalItems; i++) {
                if (this.level != 1 || i != this.selectedIndex && i != this.selectedIndex + 1) {
                    c.drawLine(this.labelX, (int) (this.topMargin + this.itemHeight * i),
                            this.labelX + this.handleWidth - this.lineWidth, (int) (this.topMargin + this.itemHeight * i), this.paint);
                }
            }
            this.paint.setAntiAlias(true);
        }

        /**
         * Stacks labels from the top of the strip: each "." takes separatorHeight and every other
         * label its segment's itemSize, with the text centred in its slot. Example: a 30 px slot
         * with textBounds.top -20 puts the baseline at 15 + 10 = 25 px below the slot top. Nothing
         * is drawn while the upper segment is empty.
         */
        private void drawLabels(Canvas c) {
            this.paint.setColor(this.dimmedTextColor);
            this.paint.setTextSize((float) this.textSize);
            if (this.items != null && this.upperSection.visible != 0) {
                float lastY = this.topMargin + this.innerPadding;
                for (int i = 0; i < this.upperSection.visible + this.lowerSection.visible; i++) {
                    String item;
                    float itemSize;
                    if (i < this.upperSection.visible) {
                        item = this.upperSection.labels[i];
                        itemSize = this.upperSection.itemSize;
                    } else {
                        item = this.lowerSection.labels[i - this.upperSection.visible];
                        itemSize = this.lowerSection.itemSize;
                    }
                    this.paint.getTextBounds(item, 0, item.length(), this.textBounds);
                    float itemWidth = this.paint.measureText(item);
                    float itemX = this.bounds.centerX() - itemWidth * 0.5f;
                    float itemY;
                    // The == test matches the "." literal that fillSection stores, since Java
                    // interns equal string literals; a "." built at run time may be a different
                    // object and would then be drawn as a normal label.
                    if (item == ".") {
                        itemY = (float) (this.separatorHeight * 0.5 - this.textBounds.top * 0.5f) + lastY;
                        lastY += (float) this.separatorHeight;
                    } else {
                        itemY = (float) (itemSize * 0.5 - this.textBounds.top * 0.5f) + lastY;
                        lastY += itemSize;
                    }
                    c.drawText(item, itemX, itemY, this.paint);
                }
            }
        }

        /**
         * Highlights the selected row from half a row above it to half a row below it, two rows
         * tall, when the selection is valid.
         */
        private void drawActiveHighlight(Canvas c) {
            if (this.selectedIndex >= 0 && this.selectedIndex < this.itemCount) {
                this.activeHandle.setBounds(this.bounds.left, (int) (this.itemHeight * (this.selectedIndex - 0.5)),
                        this.bounds.right, (int) (this.itemHeight * (this.selectedIndex + 1.5)));
                this.activeHandle.draw(c);
            }
        }
    }

    /**
     * Bundle of optional custom drawables and colors; colors equal to -1 count as unset. The
     * view's CustomTheme constructor reads the handle, text, tint, fluid text and primary values
     * only when hasDefaults is false.
     */
    public static class CustomTheme {
        private Drawable popupBackground;
        private Drawable handleDrawable;
        private Drawable trackDrawable;
        private Drawable activeDrawable;
        private int dividerColor;
        private int textColor;
        private int tintColor;
        private int fluidTextColor;
        private int pressedColor;
        private int primaryColor;
        private boolean hasDefaults;
    }

    /**
     * Receives the position resolved from the touched label, or the handle's own index in simple
     * mode; handleTouch and stepSubscroll never pass -1.
     */
    public interface IndexSelectedListener {
        void onIndexSelected(int i);
    }

    /**
     * Non-fluid popup that fills the host and draws the current label in a box at its centre.
     * Multi-character labels show a dimmed prefix and a highlighted last character, flipped for
     * right-to-left text.
     */
    class IndexPopupView extends View {

        private Paint paint;
        private Resources resources;
        private int textWidth;
        private int textHeight;
        private String text;
        private int textColor;
        private int dimmedTextColor;
        private Drawable background;
        private Rect bounds;
        private float textX;
        private float textY;
        private float textWidthTotal;
        private boolean plainMode;
        private int textSize;
        private int smallTextSize;
        private boolean symbolMode;
        private final boolean legacyFlag;
        private int theme;

        public IndexPopupView(Context context, int theme) {
            super(context);
            this.legacyFlag = false;
            this.theme = 0;
            this.symbolMode = false;
            this.theme = theme;
            initFromContext(context);
        }

        /**
         * applyTheme runs first. For a non-zero theme it read the outer primaryColor before this
         * method loads it, so the text color is set again below. This method also writes the outer
         * primaryColor.
         */
        private void initFromContext(Context context) {
            this.resources = context.getResources();
            applyTheme(this.theme);
            TypedValue value = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true);
            TwLangIndexScrollView.this.primaryColor = context.getResources().getColor(R.color.primary_color);
            if (this.theme == 0) {
                this.textColor = this.resources.getColor(R.color.tw_index_scroll_popup_text_color);
                this.dimmedTextColor = this.resources.getColor(R.color.tw_index_scroll_popup_text_color_dimmed);
            } else {
                this.textColor = TwLangIndexScrollView.this.primaryColor;
                this.dimmedTextColor = this.resources.getColor(R.color.tw_index_scroll_popup_text_color_dimmed_light);
            }
            this.textSize = (int) this.resources.getDimension(R.dimen.tw_indexview_index_textsize);
            // Smaller size used for the symbol text set by setText, 80% of the normal size.
            this.smallTextSize = (int) (((double) this.textSize) * 0.8d);
            computeHeight();
            this.bounds = new Rect();
            this.plainMode = false;
            this.paint = new Paint();
            this.paint.setAntiAlias(true);
            this.paint.setTextSize((float) this.textSize);
            if (TwLangIndexScrollView.indexTypeface == null) {
                TwLangIndexScrollView.indexTypeface = Typeface.create("sec-roboto-light", 0);
            }
            this.paint.setTypeface(TwLangIndexScrollView.indexTypeface);
        }

        /**
         * Box width for the current text. One character uses the one-letter width, or the text
         * width plus padding when the text plus half the padding exceeds it. Two characters use
         * the fixed two-letter width, and longer text uses text plus padding with the two-letter
         * width as minimum. Example: two-letter width 100, padding 20, four characters measuring
         * 120: width 140.
         */
        private void computeWidth() {
            if (this.text != null) {
                int length = this.text.length();
                int measured = (int) this.paint.measureText(this.text);
                int padding = (int) this.resources.getDimension(R.dimen.tw_indexview_rectangle_characters_width_padding);
                switch (length) {
                    case 1: {
                        int oneLetterWidth = (int) this.resources.getDimension(R.dimen.tw_indexview_rectangle_width_one_letter);
                        if (padding / 2 + measured > oneLetterWidth) {
                            this.textWidth = measured + padding;
                            break;
                        }
                        this.textWidth = oneLetterWidth;
                        break;
                    }
                    case 2:
                        this.textWidth = (int) this.resources.getDimension(R.dimen.tw_indexview_rectangle_width_two_letter);
                        break;
                    default: {
                        int width = (int) this.resources.getDimension(R.dimen.tw_indexview_rectangle_width_two_letter);
                        int min = measured + padding;
                        this.textWidth = min >= width ? min : width;
                        break;
                    }
                }
            }
        }

        private void computeHeight() {
            this.textHeight = (int) this.resources.getDimension(R.dimen.tw_indexview_rectangle_height);
        }

        /**
         * Skips drawing while there is no text or the box is wider than the view. The prefix, all
         * but the last character, and the last character are measured separately. If the whole
         * string's bounds are narrower than their sum, the glyphs overlap and a 10 px gap is
         * inserted between the parts; otherwise advance widths are used.
         */
        @Override
        protected void onDraw(Canvas c) {
            int w = getWidth();
            int h = getHeight();
            if (this.textWidth > w || this.text == null) {
                return;
            }
            int left = w / 2 - this.textWidth / 2;
            int top = h / 2 - this.textHeight / 2;
            this.bounds.set(left, top, this.textWidth + left, this.textHeight + top);
            drawBackground(c);
            Rect rect = new Rect();
            this.paint.getTextBounds(this.text, 0, this.text.length() - 1, rect);
            float prefixWidth = (float) rect.width();
            this.paint.getTextBounds(this.text, this.text.length() - 1, this.text.length(), rect);
            this.textWidthTotal = rect.width() + prefixWidth;
            this.paint.getTextBounds(this.text, 0, this.text.length(), rect);
            boolean useSpaces;
            if (rect.width() < this.textWidthTotal) {
                this.textWidthTotal += 10.0f;
                useSpaces = true;
            } else {
                prefixWidth = this.paint.measureText(this.text, 0, this.text.length() - 1);
                this.textWidthTotal = this.paint.measureText(this.text, this.text.length() - 1, this.text.length()) + prefixWidth;
                useSpaces = false;
            }
            int cX = this.bounds.centerX();
            int cY = this.bounds.centerY();
            Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
            this.paint.getFontMetrics(fontMetrics);
            // Baseline that centres the text vertically in the box: ascent is negative, so
            // -(descent + ascent) / 2 moves down by half the glyph height.
            this.textY = cY + -(fontMetrics.descent + fontMetrics.ascent) / 2.0f;
            // Single-character or plain-mode text is drawn centred in one color. If it is wider
            // than the box, the size drops 1 px at a time until it fits with 10 px to spare, and
            // it is restored after drawing.
            if (this.text.length() > 1 && !this.plainMode) {
                if (TwLangIndexScrollView.this.isRtlText(this.text)) {
                    drawRightAligned(c, prefixWidth, useSpaces);
                } else {
                    drawLeftAligned(c, prefixWidth, useSpaces);
                }
            } else {
                this.paint.setColor(this.textColor);
                this.paint.setTextAlign(Paint.Align.CENTER);
                if (this.bounds.right - this.bounds.left < this.paint.measureText(this.text)) {
                    float dWidth = getResources().getDimension(R.dimen.tw_indexview_index_textsize);
                    do {
                        Paint paint = this.paint;
                        dWidth -= 1.0f;
                        paint.setTextSize(dWidth);
                    } while (this.paint.measureText(this.text) > this.bounds.right - this.bounds.left - 10);
                    c.drawText(this.text, 0, this.text.length(), cX, this.textY, this.paint);
                    this.paint.setTextSize(getResources().getDimension(R.dimen.tw_indexview_index_textsize));
                } else {
                    c.drawText(this.text, 0, this.text.length(), cX, this.textY, this.paint);
                }
            }
        }

        private void drawBackground(Canvas c) {
            this.background.setBounds(this.bounds.left, this.bounds.top,
                    this.bounds.right, this.bounds.bottom);
            this.background.draw(c);
        }

        // Draws the prefix dimmed and the last character highlighted, left to right.
        private void drawLeftAligned(Canvas c, float prefixWidth, boolean useSpaces) {
            // Symbol mode draws the whole text centred in the highlight color. Otherwise the pair
            // is centred on textWidthTotal: the prefix goes first, and the last character starts
            // after prefixWidth plus the optional gap.
            this.paint.setTextAlign(Paint.Align.LEFT);
            if (this.symbolMode) {
                this.textX = this.bounds.centerX() - this.paint.measureText(this.text) / 2.0f;
                this.paint.setColor(this.textColor);
                c.drawText(this.text, 0, this.text.length(), this.textX, this.textY, this.paint);
            } else {
                this.textX = this.bounds.centerX() - this.textWidthTotal / 2.0f;
                this.paint.setColor(this.dimmedTextColor);
                c.drawText(this.text, 0, this.text.length() - 1, this.textX, this.textY, this.paint);
                this.paint.setColor(this.textColor);
                this.textX += prefixWidth;
                if (useSpaces) {
                    this.textX += 10.0f;
                }
                c.drawText(this.text, this.text.length() - 1, this.text.length(), this.textX, this.textY, this.paint);
            }
        }

        // Right-to-left counterpart of drawLeftAligned.
        private void drawRightAligned(Canvas c, float prefixWidth, boolean useSpaces) {
            // Starts at the right edge of the centred pair and moves left by the prefix width and
            // the optional gap, using right alignment.
            this.paint.setTextAlign(Paint.Align.RIGHT);
            if (this.symbolMode) {
                this.textX = this.bounds.centerX() + this.paint.measureText(this.text) / 2.0f;
                this.paint.setColor(this.textColor);
                c.drawText(this.text, 0, this.text.length(), this.textX, this.textY, this.paint);
            } else {
                this.textX = this.bounds.centerX() + this.textWidthTotal / 2.0f;
                this.paint.setColor(this.dimmedTextColor);
                c.drawText(this.text, 0, this.text.length() - 1, this.textX, this.textY, this.paint);
                this.paint.setColor(this.textColor);
                this.textX -= prefixWidth;
                if (useSpaces) {
                    this.textX -= 10.0f;
                }
                c.drawText(this.text, this.text.length() - 1, this.text.length(), this.textX, this.textY, this.paint);
            }
        }

        public void setText(String text) {
            this.text = text;
            if (text.charAt(0) == '\u2606') {
                this.symbolMode = true;
                this.text = "favorite";
                this.paint.setTextSize((float) this.smallTextSize);
            } else {
                this.symbolMode = false;
                this.paint.setTextSize((float) this.textSize);
            }
            computeWidth();
        }

        /**
         * Plain mode draws every label centred in one color; setSimpleIndexHandleChar turns it on
         * and setIndexer turns it off.
         */
        public void setPlainMode(boolean enabled) {
            this.plainMode = enabled;
        }

        /**
         * Theme 0 picks one background and color set, and any other value the alternate set with
         * the outer primaryColor as text color; a custom popup background replaces either
         * background.
         */
        public void applyTheme(int theme) {
            if (this.theme != theme) {
                this.theme = theme;
            }
            if (this.theme == 0) {
                this.background = this.resources
                        .getDrawable(R.drawable.tw_scroll_popup_bg_holo_dark);
                this.textColor = this.resources
                        .getColor(R.color.tw_index_scroll_popup_text_color);
                this.dimmedTextColor = this.resources
                        .getColor(R.color.tw_index_scroll_popup_text_color_dimmed);
            } else {
                this.background = this.resources
                        .getDrawable(R.drawable.tw_scroll_popup_bg_mtrl);
                this.textColor = TwLangIndexScrollView.this.primaryColor;
                this.dimmedTextColor = this.resources
                        .getColor(R.color.tw_index_scroll_popup_text_color_dimmed_light);
            }
            if (TwLangIndexScrollView.this.customThemeSet) {
                this.background = TwLangIndexScrollView.this.customPopupBackground != null ? TwLangIndexScrollView.this.customPopupBackground
                        : this.background;
            }
        }
    }

    /**
     * Fluid-mode callback: receives (1, y) whenever the bubble is shown at y, and (0, 0) on each
     * fluid frame drawn without a selection.
     */
    public interface ScrollEffectListener {
        void onScrollEffect(int i, float f);
    }

    /**
     * Fluid-mode bubble drawn in the view overlay: a filled circle at a fixed x near the strip's
     * edge that follows the finger's y and shows the current label. Visibility changes fade over
     * 167 ms.
     */
    class PreviewView extends View {
        private boolean visible;
        private Paint fillPaint;
        private Paint textPaint;
        private float previewRadius;
        private float centerMargin;
        private String text;
        private Rect textBounds;
        private float previewX;
        private float previewY;

        public PreviewView(Context context) {
            super(context);
            this.visible = false;
            initPaints(context);
        }

        /**
         * When no handle has created indexTypeface yet, as for the first view, since init builds
         * this before its IndexHandle, the null typeface leaves the text paint on the default
         * typeface.
         */
        private void initPaints(Context context) {
            Resources resources = context.getResources();
            this.fillPaint = new Paint();
            this.fillPaint.setStyle(Paint.Style.FILL);
            this.fillPaint.setAntiAlias(true);
            this.textPaint = new Paint();
            this.textPaint.setAntiAlias(true);
            this.textPaint.setTypeface(TwLangIndexScrollView.indexTypeface);
            this.textPaint.setTextAlign(Paint.Align.CENTER);
            this.textPaint.setTextSize((int) resources.getDimension(R.dimen.tw_fluid_big_text_size));
            this.textPaint.setColor(resources.getColor(R.color.tw_visual_effect_text_color));
            this.textBounds = new Rect();
            this.previewRadius = resources.getDimension(R.dimen.tw_index_scroll_preview_radius);
            this.centerMargin = resources.getDimension(R.dimen.tw_index_scroll_preview_center_margin);
            this.visible = false;
        }

        /**
         * Lays the view over the whole host and places the circle centreMargin from the left edge
         * for handlePosition 0, otherwise centreMargin in from r.
         */
        public void layoutPreview(int l, int t, int r, int b) {
            layout(l, t, r, b);
            if (TwLangIndexScrollView.this.handlePosition == 0) {
                this.previewX = this.centerMargin;
            } else {
                this.previewX = ((float) r) - this.centerMargin;
            }
        }

        /**
         * Overridden so the color fills the circle instead of the view background.
         */
        @Override
        public void setBackgroundColor(int color) {
            this.fillPaint.setColor(color);
        }

        public void setTextColor(int color) {
            this.textPaint.setColor(color);
        }

        /**
         * Updates y and text on every call but fades in only on the first; onDraw paints the new
         * values on the next redraw.
         */
        public void show(float y, String text) {
            this.previewY = y;
            this.text = text;
            if (!this.visible) {
                animateAlpha();
                this.visible = true;
            }
        }

        public void hide() {
            if (this.visible) {
                animateAlpha();
                this.visible = false;
            }
        }

        /**
         * The fade direction follows the visibility before show or hide flips it: a hidden view
         * fades from 0 to 1, a visible one from 1 to 0.
         */
        public void animateAlpha() {
            ObjectAnimator _alphaAnimator;
            if (!this.visible) {
                _alphaAnimator = ObjectAnimator.ofFloat(TwLangIndexScrollView.this.previewView, "alpha", 0.0f, 1.0f);
            } else {
                _alphaAnimator = ObjectAnimator.ofFloat(TwLangIndexScrollView.this.previewView, "alpha", 1.0f, 0.0f);
            }
            _alphaAnimator.setDuration(167);
            AnimatorSet _animateFx = new AnimatorSet();
            _animateFx.play(_alphaAnimator);
            _animateFx.start();
        }

        /**
         * Nothing is drawn unless the bubble is visible and touch is enabled. The text baseline is
         * centred on previewY the same way as in the popup.
         */
        @Override
        protected void onDraw(Canvas c) {
            super.onDraw(c);
            if (TwLangIndexScrollView.this.touchEnabled && this.visible) {
                c.drawCircle(this.previewX, this.previewY, this.previewRadius, this.fillPaint);
                this.textPaint.getTextBounds(this.text, 0, this.text.length() - 1, this.textBounds);
                float textY = this.previewY - (this.textPaint.descent() + this.textPaint.ascent()) / 2.0f;
                c.drawText(this.text, this.previewX, textY, this.textPaint);
            }
        }
    }
}
