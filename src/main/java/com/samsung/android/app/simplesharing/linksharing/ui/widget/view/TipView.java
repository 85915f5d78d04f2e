/*
 * Shows a four-page tips screen: a ViewPager holds the pages, while a separate title and content
 * TextView show the text for the selected page through showTip, and a row of four dots marks the
 * position. onCreate finds the views, then builds the title, pager, arrow buttons, dots and
 * tap-to-close listener. Selecting a page moves the dot highlight, changes the text and stores the
 * dot index in currentPage, which the next selection reads. The content width is recomputed from
 * screen width and orientation on resume, on configuration change, and when TipManager reports a
 * change between onStart and onStop.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.widget.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.util.observer.TipManager;

public class TipView extends Activity {
    private static final String TAG = TipView.class.getSimpleName();

    private FrameLayout parentLayout;
    private TextView titleView;
    private TextView contentView;
    private LinearLayout pageMarkLayout;
    private LinearLayout contentsLayout;
    private ViewPager viewPager;
    private TipPagerAdapter pagerAdapter;
    private ImageButton previousButton;
    private ImageButton nextButton;
    private float selectedAlpha = 1.0f;
    /**
     * Dot index, after RTL mapping, of the highlighted mark; onPageSelected clears this dot before
     * lighting the new one, so it must match the dot that setupPageMarks highlighted.
     */
    private int currentPage;
    /**
     * Set once in onCreate and not refreshed in onConfigurationChanged.
     */
    private boolean isRtl;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        setContentView(R.layout.tip_view);

        // Read before the setup calls because setupViewPager and setupButtons depend on isRtl.
        int layoutDirection = getResources().getConfiguration().getLayoutDirection();
        isRtl = layoutDirection == View.LAYOUT_DIRECTION_RTL;

        parentLayout = (FrameLayout) findViewById(R.id.parent);
        titleView = (TextView) findViewById(R.id.tip_title);
        contentView = (TextView) findViewById(R.id.tip_content);
        pageMarkLayout = (LinearLayout) findViewById(R.id.share_panel_page_mark);
        contentsLayout = (LinearLayout) findViewById(R.id.share_panel_contents_layout);
        viewPager = (ViewPager) findViewById(R.id.share_panel_viewpager);
        previousButton = (ImageButton) findViewById(R.id.tip_viewpager_previous_btn);
        nextButton = (ImageButton) findViewById(R.id.tip_viewpager_next_btn);

        setupTitle();

        setupViewPager();

        setupButtons();

        // The dots are added after the pager is set up, so the getChildAt null checks in
        // onPageSelected cover any selection made before the dots exist.
        setupPageMarks();

        setupTouchListener();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The callback is keyed by TAG, and onStop unregisters the same key, so it fires only
        // while the activity is started.
        TipManager.getInstance(this).register(TAG, new TipManager.Callback() {
            @Override
            public void onChanged() {
                updateLayout(getResources().getConfiguration());
                // Builds a new adapter and returns to the first page, not the page that was
                // showing.
                setupViewPager();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();

        TipManager.getInstance(this).unregister(TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateLayout(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateLayout(newConfig);

        // pagerAdapter is never null here because onCreate always creates it.
        pagerAdapter.updateLayout(newConfig);
    }

    private void updateLayout(Configuration config) {
        // The cast requires contentsLayout to sit directly inside a FrameLayout.
        FrameLayout.LayoutParams contentsParam = (FrameLayout.LayoutParams) contentsLayout.getLayoutParams();
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();

        display.getMetrics(displayMetrics);
        // Contents take a narrower share of the screen width in landscape
        float rate = 0.85f;
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rate = 0.625f;
        }

        // For example, portrait at 1080 px gives 918 px, and landscape at 2220 px gives 2220 *
        // 0.625 = 1387.5, which truncates to 1387.
        contentsParam.width = computeWidth(displayMetrics.widthPixels, rate);
    }

    private void setupTitle() {
        // The title string is formatted with the app name as its argument.
        String title = getString(R.string.tips_title_name, getString(R.string.app_name));
        ((TextView) findViewById(R.id.share_panel_title)).setText(title);
        setTitle(title);
    }

    private void setupTouchListener() {
        parentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent me) {
                // Any touch that reaches the parent layout closes the screen; returning false
                // leaves the event unconsumed.
                finish();
                return false;
            }
        });
    }

    private void setupViewPager() {
        pagerAdapter = new TipPagerAdapter(1, this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages are laid out in reverse order for right-to-left layouts
                position = isRtl ? 3 - position : position;
                if (pageMarkLayout != null) {
                    // currentPage still holds the previous dot index at this point; it is only
                    // overwritten after showTip.
                    View curPageMark = pageMarkLayout.getChildAt(currentPage);
                    if (curPageMark != null) {
                        curPageMark.setBackgroundResource(R.drawable.view_not_select);
                    }

                    View newPageMark = pageMarkLayout.getChildAt(position);
                    if (newPageMark != null) {
                        newPageMark.setBackgroundResource(R.drawable.view_select);
                        newPageMark.setAlpha(selectedAlpha);
                    }
                }

                // The text follows the mapped index, so in RTL pager item 0 shows the fourth tip.
                showTip(position);

                currentPage = position;
            }
        });

        // This local hides the field; in RTL, pager item 3 is the logical first page.
        int currentPage = isRtl ? 3 : 0;
        viewPager.setCurrentItem(currentPage);

        // The first tip is shown directly, whatever item the pager reports.
        showTip(0);

        if (pageMarkLayout != null) {
            View oldPageMark = pageMarkLayout.getChildAt(this.currentPage);
            if (oldPageMark != null) {
                oldPageMark.setBackgroundResource(R.drawable.view_not_select);
            }
            View firstPageMark = pageMarkLayout.getChildAt(0);
            if (firstPageMark != null) {
                firstPageMark.setBackgroundResource(R.drawable.view_select);
                firstPageMark.setAlpha(selectedAlpha);
            }
        }
        this.currentPage = 0;
    }


    private void showTip(int position) {
        switch (position){
            case 0:
                titleView.setText(getString(R.string.first_tip_title));
                contentView.setText(getString(R.string.first_tip_contents));
                // The first tip's text is formatted with 2 and 1 plus the GB unit string, and it
                // replaces the text set just above.
                String storageLimit = getString(R.string.first_tip_contents, String.format("%d", 2),
                        getString(R.string.units_gb), String.format("%d", 1), getString(R.string.units_gb));
                contentView.setText(storageLimit);
                break;
            case 1:
                titleView.setText(getString(R.string.second_tip_title));
                contentView.setText(getString(R.string.second_tip_contents));
                break;
            case 2:
                titleView.setText(getString(R.string.third_tip_title));
                contentView.setText(getString(R.string.third_tip_contents));
                break;
            case 3:
                titleView.setText(getString(R.string.fourth_tip_title));
                int resId = R.string.fourth_tip_contents_store;
                contentView.setText(getString(resId));
                break;
            default:
                break;
        }
    }

    private void setupButtons() {
        // When TipManager reports no support, both arrows are hidden and pages can only be swiped.
        if (!TipManager.getInstance(context).isSupported(context)) {
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        } else {
            // Direction 1 moves to the previous page, 2 to the next one
            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In RTL the pager items are reversed, so the left-hand previous arrow
                    // advances the pager index.
                    int direction = isRtl ? 2 : 1;
                    moveToPage(direction);
                }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int direction = isRtl ? 1 : 2;
                    moveToPage(direction);
                }
            });
        }
    }

    /**
     * Keeps the pager index within 0 to 3: from item 3, direction 2 does nothing, and from item 0,
     * direction 1 does nothing. Any other direction value is ignored.
     */
    private void moveToPage(int direction) {
        int currentItem = viewPager.getCurrentItem();
        if (direction == 1) {
            if (currentItem > 0) {
                viewPager.setCurrentItem(currentItem - 1);
            }
        } else if (direction == 2) {
            if (currentItem < 3) {
                viewPager.setCurrentItem(currentItem + 1);
            }
        }
    }

    private void setupPageMarks() {
        // Four dots, one per tip; the bound 3 used in onPageSelected and moveToPage assumes this
        // count.
        for (int i = 0; i < 4; i++) {
            ImageView pageMark = new ImageView(getApplicationContext());
            pageMark.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            if (i == 0) {
                pageMark.setBackgroundResource(R.drawable.view_select);
                pageMark.setAlpha(1.0f);
            } else {
                pageMark.setBackgroundResource(R.drawable.view_not_select);
            }

            pageMarkLayout.addView(pageMark);

            // This runs after addView because LinearLayout replaces the plain
            // ViewGroup.LayoutParams with its own type when the view is added; before that, the
            // cast would fail.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pageMark.getLayoutParams();
            lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.share_panel_page_mark_margin_size);
            lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.share_panel_page_mark_margin_size);
        }

        // Dot 0 is highlighted above, so the starting index is 0 to match it.
        currentPage = 0;
    }

    @Override
    public void finish() {
        super.finish();

        // Called after super.finish so the slide animation replaces the default exit transition.
        overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
    }

    private int computeWidth(int screenWidth, float rate) {
        // The cast truncates toward zero, so fractional pixels are dropped.
        return (int) (screenWidth * rate);
    }
}
