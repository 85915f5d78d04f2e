/*
 * Checks TwIndexScrollView against an Indexer over six names, four Latin followed by two Cyrillic,
 * whose two sections are the Latin and the Cyrillic alphabet. setUp places the view in a 240 × 520
 * FrameLayout and records in selected every position the view reports to its listener. layOut
 * measures, lays out and draws the screen, so the view has its size and rows before touches
 * arrive. Touches go straight to dispatchTouchEvent as MotionEvents built by event().
 */
package com.samsung.android.app.simplesharing.quickscroll;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The index scroll view beside a list of names in two scripts (one section each). */
@RunWith(RobolectricTestRunner.class)
public class TwIndexScrollViewTest {
    /**
     * List positions: Alice 0, Bob 1, Carol 2, Dave 3, Борис 4, Вера 5.
     */
    private static final String[] NAMES = {"Alice", "Bob", "Carol", "Dave", "Борис", "Вера"};
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> selected = new ArrayList<>();
    /**
     * Sections follow the order given: Latin is section 0, Cyrillic section 1.
     */
    private final Indexer indexer = new Indexer(NAMES, "ABCDEFGHIJKLMNOPQRSTUVWXYZ", "АБВГДЕЖЗИКЛМНОПРСТУФХЦЧШЩЭЮЯ");
    private FrameLayout screen;
    private TwIndexScrollView indexView;

    @Before
    public void setUp() {
        screen = new FrameLayout(context);
        indexView = new TwIndexScrollView(context);
        indexView.setIndexer(indexer);
        indexView.setOnIndexSelectedListener(selected::add);
        screen.addView(indexView);
        layOut(screen, 240, 520);
    }

    @Test
    public void touchOnHandleRowSelectsItsListPositionAndShowsPreview() {
        // 26 Latin rows of 20 px on the right edge: y 45 is the third row, "C"
        touch(MotionEvent.ACTION_DOWN, 235, 45);
        // With 520 px over 26 rows each row is 20 px, and 45 / 20 = 2 picks C, whose first name,
        // Carol, is at position 2.
        assertEquals(List.of(2), selected);
        // Laid out again after the touch, before its first child, the preview, is checked.
        layOut(screen, 240, 520);
        View preview = indexView.getChildAt(0);
        assertEquals(View.VISIBLE, preview.getVisibility());

        touch(MotionEvent.ACTION_UP, 235, 45);
        assertEquals(View.INVISIBLE, preview.getVisibility());
        // off the handle the touch is the list's
        assertEquals(false, indexView.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 45)));
    }

    @Test
    public void scrollingTheListMovesTheHandleToTheFirstVisibleItemsSection() {
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, NAMES));
        list.setOnScrollListener(indexView);
        // Inserted at index 0, so the index view stays above the list.
        screen.addView(list, 0, new FrameLayout.LayoutParams(240, 60)); // two rows at a time
        // Position 4 is Борис, the first Cyrillic name, so the first visible item falls in section
        // 1.
        list.setSelection(4);
        layOut(screen, 240, 520);
        // Idling the main looper lets the list deliver its scroll callback to the index view.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, indexer.getCurrentSection());

        // the same row now holds the Cyrillic section's third char, "В" (Вера)
        touch(MotionEvent.ACTION_DOWN, 235, 45);
        assertEquals(List.of(5), selected);
    }

    private void touch(int action, int x, int y) {
        indexView.dispatchTouchEvent(event(action, x, y));
    }

    private static MotionEvent event(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    private static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        // Drawing into a bitmap runs the view's draw code, as a real frame would.
        view.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
    }
}
