/*
 * Backs a content picker list in which each row is either a header holding a checkbox or a
 * horizontal row of item cells, and adds three selection paths on top of the plain list.
 * Long-press dragging works through MultiSelectHelper callbacks plus updateTouchPosition: a stack
 * of visited rows and the last touch X decide which cells to check or uncheck, and each change is
 * made by passing the cell to viewClickListener. A second drag gesture reports a rectangle of rows
 * and columns, which is turned into ContentData through the data manager and handed to
 * onContentsSelected. D-pad left/right and accessibility focus move a focused cell that is marked
 * by a foreground drawable or by accessibility events, and prepareFadeIn fades cells in along
 * diagonals.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.common;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.ui.multiselect.MultiSelectHelper;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentData;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.DisplayUtils;
import com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.data.manager.ContentPickerDataManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.TreeSet;

/**
 * Implements both MultiSelectHelper listener interfaces, so the helper calls this view back
 * directly once registerMultiSelectListeners has run.
 */
public class MultiSelectListView extends ListView implements MultiSelectHelper.LongPressSelectionListener,
        MultiSelectHelper.DragSelectionListener
{
    /**
     * Last touch position in this view's coordinates; -1 means no touch has been recorded. Only
     * touchX decides columns during long-press selection.
     */
    private int touchX = -1;

    private int touchY = -1;

    private MultiSelectCallback callbackListener;

    private View.OnClickListener viewClickListener;

    /**
     * Adapter position of the row where the long-press selection began, or -1 while no selection
     * row has been reported yet.
     */
    private int selectionStartPosition = -1;

    /**
     * Column index of the touched cell inside the start row; -1 when the touch lay between or
     * outside the cells.
     */
    private int startGridPosition = -1;

    /**
     * Rows visited by the current long-press drag, most recent on top; popping a row means the
     * drag went back over it.
     */
    private Deque<Integer> positionStack = new ArrayDeque<>();

    /**
     * Mode used when a whole row is applied: 1 checks every cell of the row and 2 unchecks it.
     */
    private int selectionMode;

    /**
     * Keys made by makeSelectionKey for cells this drag has checked, so that retreating only
     * unchecks those cells and leaves earlier checks alone.
     */
    private TreeSet<String> selectedKeys = new TreeSet<>();

    private boolean longPressActive = false;

    /**
     * True while the start cell shows the 95 percent scale-down from animateSelectionScale.
     */
    private boolean scaledDown = false;

    /**
     * Layout direction captured when a long press starts; it flips the column test in
     * findLastColumnBeforeTouch.
     */
    private boolean isRtl = false;

    /**
     * Cell frame or header checkbox that currently has keyboard or accessibility focus inside the
     * list; null when none.
     */
    private View focusedView;

    private boolean animationsEnabled = true;

    /**
     * View remembered by removeHighlight in accessibility mode, so the next addHighlight can send
     * it a focus-cleared event.
     */
    private View accessibilityFocusedView = null;

    private Drawable boundaryDrawable;

    private ContentPickerDataManager dataManager;

    /**
     * When true, highlights are shown through accessibility events instead of the boundary
     * drawable, and cells get direct click listeners from setItemClickable.
     */
    private boolean accessibilityMode = false;

    public MultiSelectListView(final Context context)
    {
        super(context);
    }

    public MultiSelectListView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MultiSelectListView(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public MultiSelectListView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 현재 터치 위치 업데이트
     *
     * @param event 터치 이벤트
     */
    public void updateTouchPosition(final MotionEvent event)
    {
        // A null event is ignored. Any touch first drops the keyboard focus highlight, so touch
        // and D-pad focus never show at once.
        if (event != null) {
            clearFocusedView();

            // Setting -1 here forces the comparison below to differ for any real up coordinates,
            // so the release point is always stored and, during a long press, applied once more.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                touchX = -1;
                touchY = -1;
            }
            int x = (int) event.getX();
            int y = (int) event.getY();
            if ((touchX != x) || (touchY != y)) {
                touchX = x;
                touchY = y;
                // Selection follows the finger only while a long-press selection is active;
                // onItemSelected turns this off when the start touch missed every cell.
                if (longPressActive) {
                    refreshTouchSelection();
                }
            }
        }
    }

    /**
     * 컨텐츠가 다중선택 되면 호출될 콜백 리스너
     *
     * @param listener 콜백 리스너
     */
    public void setMultiSelectCallbackListener(final MultiSelectCallback listener)
    {
        callbackListener = listener;

        // Long-press and drag selection are only registered with the helper here, so neither
        // gesture starts before a callback listener is set.
        registerMultiSelectListeners();
    }

    /**
     * Must run before any highlight is drawn, because the boundary drawable used by addHighlight
     * is loaded here; until then setForeground receives null.
     */
    public void setupListeners()
    {
        boundaryDrawable = getResources().getDrawable(R.drawable.background_boundary, null);

        setOnItemLongClickListener(new OnItemLongClickListener()
        {
            /**
             * 컨텐츠가 롱클릭 되면 호출될 콜백 리스너
             *
             * @param parent 롱클릭 이벤트가 발생한 부모 뷰
             * @param view 롱클릭 이벤트가 발생한 뷰
             * @param position 롱클릭 이벤트가 발생한 위치
             * @param id 롱클릭 이벤트가 발생한 아이템 ID
             * @return boolean 롱클릭 이벤트가 처리되었는지 여부
             */
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id)
            {
                Logger.debug("onItemLongClick position : " + position, "MultiSelectListView");

                // Returning true consumes the long click, so the list's default long-press
                // handling does not run; long-press selection arrives through the
                // MultiSelectHelper callbacks instead.
                return true;
            }
        });

        setOnItemClickListener(new OnItemClickListener()
        {
            /**
             * 컨텐츠가 클릭 되면 호출될 콜백 리스너
             *
             * @param parent 클릭 이벤트가 발생한 부모 뷰
             * @param view 클릭 이벤트가 발생한 뷰
             * @param position 클릭 이벤트가 발생한 위치
             * @param id 클릭 이벤트가 발생한 아이템 ID
             */
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
            {
                Logger.debug("onItemClick position : " + position, "MultiSelectListView");
                // A click on a whole row is redirected to a single cell or header checkbox by
                // performItemClick.
                performItemClick(position);
            }
        });
        setOnItemSelectedListener(new OnItemSelectedListener()
        {
            /**
             * 컨텐츠가 선택 되면 호출될 콜백 리스너
             *
             * @param parent 선택 이벤트가 발생한 부모 뷰
             * @param view 선택 이벤트가 발생한 뷰
             * @param position 선택 이벤트가 발생한 위치
             * @param id 선택 이벤트가 발생한 아이템 ID
             */
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
            {
                Logger.debug("onItemSelected position : " + position, "MultiSelectListView");
                // Fires when the list's selected row changes, for example from D-pad up/down, and
                // carries the focused column over to the new row.
                focusSelectedItem(position);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent)
            {
                // Only the highlight is removed here; focusedView keeps its value so focus returns
                // to it when the list regains focus.
                removeHighlight(focusedView);
            }
        });

        setOnFocusChangeListener(new OnFocusChangeListener()
        {
            /**
             * 컨텐츠가 포커스 변경 되면 호출될 콜백 리스너
             *
             * @param view 포커스 변경 이벤트가 발생한 뷰
             * @param hasFocus 포커스 변경 이벤트가 발생한 뷰의 새로운 포커스 상태
             */
            @Override
            public void onFocusChange(final View view, final boolean hasFocus)
            {
                Logger.debug("onFocusChange", "MultiSelectListView");
                // The highlight follows list focus while focusedView itself is kept, so leaving
                // and re-entering the list restores the same cell.
                if (!hasFocus) {
                    Logger.debug("Remove selected item boundary", "MultiSelectListView");
                    removeHighlight(focusedView);
                } else {
                    Logger.debug("Add selected item boundary", "MultiSelectListView");
                    addHighlight(focusedView);
                }
            }
        });

        setAccessibilityDelegate(new AccessibilityDelegate()
        {
            /**
             * 컨텐츠가 접근성 이벤트가 발생하면 호출될 콜백 리스너
             *
             * @param parent 접근성 이벤트가 발생한 부모 뷰
             * @param child 접근성 이벤트가 발생한 자식 뷰
             * @param event 접근성 이벤트
             * @return boolean 접근성 이벤트가 처리 되었는지 여부
             */
            @Override
            public boolean onRequestSendAccessibilityEvent(final ViewGroup parent, final View child, final AccessibilityEvent event)
            {
                Logger.debug("onRequestSendAccessibilityEvent : " + event, "MultiSelectListView");

                // Tracks which cell gained accessibility focus so later clicks and highlights act
                // on it; other event types only pass through.
                if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                    switch (child.getId()) {
                        // For a header row the tracked target is its checkbox, matching what
                        // focusSelectedItem chooses.
                        case R.id.headerParentView:
                            focusedView = child.findViewById(R.id.headerViewCheckBox);
                            break;
                        case R.id.thumbParentView:
                            LinearLayout thumbs = (LinearLayout) child;

                            // The cell whose thumbnail image holds accessibility focus becomes
                            // focusedView; if none does, focusedView is left unchanged.
                            for (int index = 0; index < thumbs.getChildCount(); index++) {
                                View thumb = thumbs.getChildAt(index);
                                View image = thumb.findViewById(R.id.thumbImage);
                                if ((image != null) && image.isAccessibilityFocused()) {
                                    focusedView = thumb;
                                }
                            }

                            break;
                    }
                }

                return super.onRequestSendAccessibilityEvent(parent, child, event);
            }

            /**
             * 컨텐츠가 접근성 노드 정보가 생성되면 호출될 콜백 리스너
             *
             * @param host 접근성 노드 정보가 생성된 뷰
             * @param info 접근성 노드 정보
             */
            @Override
            public void onInitializeAccessibilityNodeInfo(final View host, final AccessibilityNodeInfo info)
            {
                // Only delegates to the default behaviour; the node info is not changed.
                super.onInitializeAccessibilityNodeInfo(host, info);
            }
        });
    }

    /**
     * 컨텐츠가 클릭되면 호출될 콜백 리스너
     *
     * @param listener 클릭 콜백 리스너
     */
    public void setViewClickListener(final View.OnClickListener listener)
    {
        // Each cell toggle in this class goes through this listener, so it must be set before any
        // selection or click path runs.
        viewClickListener = listener;
    }

    /**
     * 컨텐츠 데이터 매니저 설정
     *
     * @param dataManager 컨텐츠 데이터 매니저
     */
    public void setDataManager(final ContentPickerDataManager dataManager)
    {
        this.dataManager = dataManager;
    }

    /**
     * Switches accessibility mode on or off and gives the cells and headers direct click listeners
     * in that mode. Only views currently attached as children are changed.
     */
    public void setItemClickable(final boolean clickable)
    {
        // Runs before the mode flag changes, so the old highlight is removed the way it was drawn,
        // for example by clearing the boundary drawable.
        clearFocusedView();

        accessibilityMode = clickable;
        accessibilityFocusedView = null;

        for (int index = 0; index < getChildCount(); index++) {
            View item = getChildAt(index);
            // Thumbnail rows get a listener on each cell, while header rows get one on the whole
            // header layout.
            if ((item != null) && (item.getId() == R.id.thumbParentView)) {
                LinearLayout rowView = (LinearLayout) item;

                for (int index2 = 0; index2 < rowView.getChildCount(); index2++) {
                    View child = rowView.getChildAt(index2);

                    child.setOnClickListener(clickable ? viewClickListener : null);
                    child.setClickable(clickable);
                }
            } else if ((item != null) && (item.getId() == R.id.headerParentView)) {
                LinearLayout header = (LinearLayout) item;

                header.setOnClickListener(clickable ? viewClickListener : null);
                header.setClickable(clickable);
            }
        }
    }

    private void registerMultiSelectListeners()
    {
        // Both the long-press gesture and the plain drag gesture are enabled; the casts pick the
        // AbsListView overloads of the listener setters.
        MultiSelectHelper.getInstance().setLongPressMultiSelectionEnabled(this, true);
        MultiSelectHelper.getInstance().setLongPressMultiSelectionListener((AbsListView) this, this);

        MultiSelectHelper.getInstance().setMultiSelectionEnabled(this, true);
        MultiSelectHelper.getInstance().setMultiSelectionListener((AbsListView) this, this);
    }

    /**
     * Start of a long-press drag: the caller is told first, then the start touch point is stored
     * so the first onItemSelected can find the touched column.
     */
    @Override
    public void onLongPressMultiSelectionStarted(final int startX, final int startY)
    {
        Logger.debug("onLongPressMultiSelectionStarted startX = " + startX + " startY = " + startY, "MultiSelectListView");

        if (callbackListener != null) {
            callbackListener.onSelectionStarted();
        }

        longPressActive = true;
        // Read once per gesture so the column tests stay consistent during the drag.
        isRtl = DisplayUtils.isRtl(getContext());

        touchX = startX;
        touchY = startY;
    }

    /**
     * Ends a long-press drag and resets the per-drag state; selectedKeys is emptied, so a later
     * drag cannot uncheck cells this one checked.
     */
    @Override
    public void onLongPressMultiSelectionEnded(final int endX, final int endY)
    {
        Logger.debug("onLongPressMultiSelectionEnded endX = " + endX + " endY = " + endY, "MultiSelectListView");

        // Must happen before selectionStartPosition is reset, because animateSelectionScale does
        // nothing once the start position is -1.
        if (scaledDown) {
            animateSelectionScale(false);
        }

        if (callbackListener != null) {
            callbackListener.onSelectionEnded();
        }

        longPressActive = false;

        selectionStartPosition = -1;
        positionStack.clear();
        selectedKeys.clear();
    }

    /**
     * Called by the helper with each list row the long-press drag reaches. The first call fixes
     * the start row and column and scales the start cell down; later calls feed
     * updateSelectionStack.
     */
    @Override
    public void onItemSelected(final AdapterView<?> parent, final View child, final int position, final long index)
    {
        Logger.debug("onItemSelected, position = " + position, "MultiSelectListView");

        if (selectionStartPosition == -1) {
            selectionStartPosition = position;
            startGridPosition = findTouchedColumn(selectionStartPosition);

            Logger.debug("start pos = " + selectionStartPosition + " start grid pos = " + startGridPosition, "MultiSelectListView");

            animateSelectionScale(true);
        }

        // When the press started outside any cell, longPressActive is cleared so touch moves stop
        // refreshing the selection. Later rows in the gesture are still ignored, because
        // startGridPosition stays -1 until the next gesture.
        if (startGridPosition == -1) {
            longPressActive = false;
        } else {
            // The scale-down only marks the press while it stays on its start row; reaching any
            // other row restores the cell.
            if (scaledDown && (position != selectionStartPosition)) {
                animateSelectionScale(false);
            }

            updateSelectionStack(position);
        }
    }

    /**
     * Start of the plain drag gesture: records the row and column under the start point, falling
     * back to the helper's nearest row when the point hits no row.
     */
    @Override
    public void onMultiSelectionStarted(final int startX, final int startY)
    {
        Logger.debug("onMultiSelectionStarted : startX = " + startX + " startY = " + startY, "MultiSelectListView");
        startPosition = pointToPosition(startX, startY);

        if (startPosition == -1) {
            startPosition = MultiSelectHelper.getInstance().getNearestPosition(this, startX, startY);
        }

        // Columns come from arithmetic on the X coordinate rather than hit testing, so a point in
        // the padding between cells still maps to a column.
        startColumn = getColumnForPoint(startX, startY);
        isSelecting = true;
    }

    @Override
    public void onMultiSelectionEnded(final int endX, final int endY)
    {
        Logger.debug("onMultiSelectionEnded : endX = " + endX + " endX = " + endY, "MultiSelectListView");

        // Ignored unless a drag started, so a stray end callback selects nothing.
        if (isSelecting) {
            endPosition = pointToPosition(endX, endY);

            if (endPosition == -1) {
                endPosition = MultiSelectHelper.getInstance().getNearestPosition(this, endX, endY);
            }

            endColumn = getColumnForPoint(endX, endY);

            // The two corners are normalised with min and max, so dragging up or to the left gives
            // the same rectangle as the opposite drag; for example start (row 5, col 3) and end
            // (row 2, col 0) select rows 2 to 5, columns 0 to 3.
            if ((startPosition != -1) && (endPosition != -1) && (startColumn != -1) && (endColumn != -1)) {
                selectRectangle(Math.min(startPosition, endPosition), Math.min(startColumn, endColumn), Math.max(startPosition, endPosition),
                        Math.max(startColumn, endColumn));
            }

            isSelecting = false;
        }
    }

    /**
     * 키 이벤트를 처리하고, 이벤트
     * 처리가 완료되었는지 여부를 반환합니다.
     *
     * @param event 키 이벤트
     * @param parentView 이벤트가 발생한 부모 뷰
     * @return 이벤트 처리 여부
     */
    public boolean handleKeyNavigation(final KeyEvent event, final View parentView)
    {
        // Only D-pad left/right inside the view whose id is thumbnailList are handled; every other
        // key returns false so the list's normal handling still runs.
        boolean eventHandled = false;
        int keyCode = event.getKeyCode();
        View newFocus = null;

        if (parentView.getId() == R.id.thumbnailList) {
            // Focus moves once per key press, on release, and only when the list has a selected
            // row view to move within.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // 컨텐츠 피커에선 왼쪽/오른쪽 이벤트만 처리
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        View currentFocused = getSelectedView();
                        if (currentFocused != null) {
                            newFocus = findNextFocusView(currentFocused, keyCode);
                            eventHandled = true;
                        }
                        break;
                }
            } else {
                // 그 외의 액션에서는 왼쪽/오른쪽 키를 처리된 것으로만 표시
                switch (keyCode) {
                    // Non-release events of left/right are reported as handled without moving,
                    // which keeps them from being acted on elsewhere while focus moves on release.
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        eventHandled = true;
                        break;
                }
            }
        }

        // findNextFocusView has already highlighted the new target, so only the previous highlight
        // is removed here.
        if (newFocus != null) {
            if ((focusedView != null) && !focusedView.equals(newFocus)) {
                removeHighlight(focusedView);
            }

            focusedView = newFocus;

            Logger.debug("Current focused: " + focusedView, "MultiSelectListView");
        }

        return eventHandled;
    }

    /**
     * 터치 위치에 따른 컨텐츠 선택을 처리합니다.
     * 롱프레스 선택이 시작했을 때만 처리합니다.
     */
    private void refreshTouchSelection()
    {
        // Called when the touch point moves during a long press. The start cell's scale is
        // restored once the finger leaves the start column, then the row on top of the stack is
        // re-applied with the new touch X.
        Logger.debug("onTouchChanged", "MultiSelectListView");
        if ((selectionStartPosition != -1) && (getAdapter() != null)) {
            if (scaledDown) {
                int touchedColumn = findTouchedColumn(selectionStartPosition);

                if (touchedColumn != startGridPosition) {
                    animateSelectionScale(false);
                }
            }
        }

        // Only the top row depends on the touch position; rows below it in the stack were already
        // fully applied when the drag passed them.
        if (!positionStack.isEmpty()) {
            applySelection(positionStack.peek(), false);
        }
    }

    /**
     * 콘텐츠 선택 변경을 스택의 위치에 따라 적용
     *
     * @param position 콘텐츠 위치
     * @param reverse true면 행 전체에 현재 선택 모드를 적용하고, false면 터치 위치까지의 컬럼을 선택
     */
    private void applySelection(final int position, final boolean reverse)
    {
        // Applies the selection to one row; rows that are not visible thumbnail rows are skipped.
        // The start row has its own rule in selectItemsInRow and ignores the reverse flag.
        int rowIndex = getRowViewIndex(position);

        if (rowIndex != -1) {
            LinearLayout rowView = (LinearLayout) getChildAt(rowIndex);

            if (position == selectionStartPosition) {
                selectItemsInRow(rowView);
            } else {
                // For a row other than the start row, every column up to the touch is selected;
                // for example with cell lefts at 0, 100 and 200 and touchX 150, columns 0 and 1
                // are checked.
                int lastColumn = findLastColumnBeforeTouch(position);

                for (int index = 0; index < rowView.getChildCount(); index++) {
                    View child = rowView.getChildAt(index);
                    CheckBox checkBox = child.findViewById(R.id.itemCheckBox);
                    // Keys combine row and column, so the same column in different rows is tracked
                    // separately.
                    String selectionKey = makeSelectionKey(position, index);

                    // Whole-row mode: every cell is forced to the state chosen by selectionMode,
                    // whatever the touch X is. Any other mode value changes nothing.
                    if (reverse) {
                        if (selectionMode == 1) {
                            selectedKeys.add(selectionKey);

                            // The click listener toggles a cell, so it is only invoked when the
                            // checkbox is not already in the wanted state; calling it
                            // unconditionally would undo a selection.
                            if (!checkBox.isChecked()) {
                                viewClickListener.onClick(child);
                            }
                        } else if (selectionMode == 2) {
                            selectedKeys.remove(selectionKey);

                            if (checkBox.isChecked()) {
                                viewClickListener.onClick(child);
                            }
                        }
                    } else {
                        // Cells at or before the touch are checked and recorded; cells after it
                        // are unchecked only if this drag checked them, so items selected earlier
                        // are kept.
                        if (index <= lastColumn) {
                            selectedKeys.add(selectionKey);

                            if (!checkBox.isChecked()) {
                                viewClickListener.onClick(child);
                            }
                        } else {
                            if (selectedKeys.contains(selectionKey)) {
                                selectedKeys.remove(selectionKey);

                                if (checkBox.isChecked()) {
                                    viewClickListener.onClick(child);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 주어진 행 뷰 안에서 아이템들을 선택합니다.
     * getRowViewIndex 메서드로 미리 계산된 이 행 인덱스는 현재 보이는 영역에 있어야 합니다.
     *
     * @param rowView 컨텐츠 행 뷰
     */
    private void selectItemsInRow(final LinearLayout rowView)
    {
        // Chooses the column range of the start row from the drag direction, which is read from
        // the stack top.
        int lastColumn = findLastColumnBeforeTouch(selectionStartPosition);
        int startColumn = 0;
        int endColumn = rowView.getChildCount() - 1;
        int currentTop = positionStack.peek();

        // Dragging down past the start row covers the start column to the row end; dragging up
        // covers column 0 to the start column.
        if (currentTop > selectionStartPosition) {
            startColumn = startGridPosition;
        } else if (currentTop < selectionStartPosition) {
            endColumn = startGridPosition;
        } else {
            // Still on the start row: the range runs between the start column and the touched
            // column in either direction; for example start column 2 with the touch over column 0
            // gives columns 0 to 2.
            if (lastColumn >= startGridPosition) {
                startColumn = startGridPosition;
                endColumn = lastColumn;
            } else {
                startColumn = lastColumn;
                endColumn = startGridPosition;
            }
        }

        // Cells outside the range are unchecked only when this drag checked them earlier, the same
        // rule applySelection uses.
        for (int index = 0; index < rowView.getChildCount(); index++) {
            View child = rowView.getChildAt(index);
            CheckBox checkBox = child.findViewById(R.id.itemCheckBox);
            String selectionKey = makeSelectionKey(selectionStartPosition, index);

            if ((index >= startColumn) && (index <= endColumn)) {
                selectedKeys.add(selectionKey);

                if (!checkBox.isChecked()) {
                    viewClickListener.onClick(child);
                }
            } else {
                if (selectedKeys.contains(selectionKey)) {
                    selectedKeys.remove(selectionKey);

                    if (checkBox.isChecked()) {
                        viewClickListener.onClick(child);
                    }
                }
            }
        }
    }

    /**
     * 선택 애니메이션을 적용합니다.
     * 컨텐츠가 선택된 것처럼 다른 형태로 보기 위해 손가락이 닿는 아래에 있는 셀을 축소시킵니다.
     *
     * @param selected 선택 여부
     */
    private void animateSelectionScale(final boolean selected)
    {
        // Scales the start cell to 95 percent around its centre over 100 ms, or back to full size;
        // nothing happens unless the start row is visible.
        float currentScale = 1;

        if ((selectionStartPosition != -1) && (startGridPosition != -1)) {
            if (animationsEnabled) {
                int rowIndex = getRowViewIndex(selectionStartPosition);

                if (rowIndex != -1) {
                    LinearLayout rowView = (LinearLayout) getChildAt(rowIndex);
                    // LinearLayout.getChildAt returns null for a column past the row's children.
                    View targetItem = rowView.getChildAt(startGridPosition);

                    if (selected) {
                        // The flag is set only when the animation actually starts, so an
                        // off-screen start row never leaves scaledDown true.
                        scaledDown = true;

                        ScaleAnimation animation = new ScaleAnimation(currentScale, currentScale * 0.95f, currentScale, currentScale * 0.95f,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                        // Fill-after keeps the cell at the scaled size when the 100 ms animation
                        // ends, until the reverse animation replaces it.
                        animation.setFillAfter(true);
                        animation.setDuration(100);
                        targetItem.startAnimation(animation);
                    } else {
                        scaledDown = false;
                        ScaleAnimation animation = new ScaleAnimation(currentScale * 0.95f, currentScale, currentScale * 0.95f, currentScale,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                        animation.setDuration(100);
                        animation.setFillAfter(true);
                        targetItem.startAnimation(animation);
                    }
                }
            }
        }
    }

    /**
     * 선택된 컨텐츠에 대해 축소 애니메이션을 적용합니다.
     * 컨텐츠가 클릭된 것처럼 다른 형태로 보기 위해 손가락이 닿는 아래에 있는 셀을 축소시킵니다.
     *
     * @param selectedView 선택된 컨텐츠
     */
    private void playShrinkAnimation(final View selectedView)
    {
        // Gives a tapped cell click feedback from the shrink_and_grow_animation resource.
        if ((selectedView != null) && animationsEnabled) {
            selectedView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shrink_and_grow_animation));
        }
    }

    /**
     * Hides the whole list, then after 100 ms on this thread's Handler starts the staggered cell
     * fade-in; the default Handler constructor needs a thread with a Looper.
     */
    public void prepareFadeIn()
    {
        Handler dataChangedHandler = new Handler();

        setAlpha(0.0F);

        dataChangedHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                animateItemsIn();
            }
        }, 100);
    }

    /**
     * Fades cells in diagonal by diagonal: a cell at grid row r and column c belongs to diagonal r
     * + c, and each diagonal starts 33 ms after the previous one, each fade lasting 333 ms.
     */
    private void animateItemsIn()
    {
        AnimatorSet animatorSet = new AnimatorSet();
        PathInterpolator interpolator = new PathInterpolator(0.33F, 0.0F, 0.2F, 1.0F);
        int columns = dataManager.getColumnCount();
        int rows = dataManager.getRows().size();
        // A grid of R rows and C columns has R + C - 1 diagonals; for example 3 rows and 2 columns
        // give 4.
        final int diagCount = rows + columns - 1;

        for (int diagIndex = 0; diagIndex < diagCount; diagIndex++) {
            // The two bounds clip each diagonal to the grid. With 3 rows and 2 columns, diagonal 2
            // covers rows 2 down to 1 (cells 2,0 and 1,1), and diagonal 3 covers only row 2 (cell
            // 2,1).
            int startRow = diagIndex < columns ? 0 : diagIndex - columns + 1;
            int endRow = diagIndex < rows ? 0 : diagIndex - rows + 1;

            for (int row = diagIndex - endRow; row >= startRow; row--) {
                ListAdapter adapter = getAdapter();

                // Grid row r is looked up at list position and child index r + 1, and is skipped
                // unless that position is a thumbnail row (view type 1) with an attached view.
                if ((adapter != null) && (adapter.getItemViewType(row + 1) == 1)) {
                    LinearLayout rowView = (LinearLayout) getChildAt(row + 1);

                    if (rowView != null) {
                        View child = rowView.getChildAt(diagIndex - row);

                        if (child != null) {
                            ObjectAnimator fadeAnimation = new ObjectAnimator();
                            fadeAnimation.setProperty(View.ALPHA);
                            fadeAnimation.setDuration(333);
                            fadeAnimation.setFloatValues(1.0F);
                            fadeAnimation.setTarget(child);
                            fadeAnimation.setInterpolator(interpolator);
                            child.setAlpha(0.0F);
                            // Each cell is hidden before the set starts, so the fade goes from 0
                            // to 1.
                            animatorSet.play(fadeAnimation).after(diagIndex * 33);
                        }
                    }
                }
            }
        }

        // The list itself becomes opaque just as the cells are hidden, so only the cells appear to
        // fade in.
        setAlpha(1.0F);
        animatorSet.start();
    }

    /**
     * 아이템 클릭 이벤트를 처리합니다.
     *
     * @param position 클릭된 아이템의 위치
     */
    private void performItemClick(final int position)
    {
        // A keyboard or accessibility focused view takes priority over the clicked row; a cell
        // frame toggles through the click listener with shrink feedback, while a header checkbox
        // clicks itself.
        if (focusedView != null) {
            Logger.debug("Performing click: " + focusedView, "MultiSelectListView");
            if (focusedView.getId() == R.id.frame) {
                playShrinkAnimation(focusedView);
                viewClickListener.onClick(focusedView);
            } else {
                focusedView.performClick();
            }
        } else {
            // Without a focused view the clicked column is found from the last touch X; if it lies
            // between cells nothing happens.
            int rowIndex = getRowViewIndex(position);

            if (rowIndex != -1) {
                LinearLayout rowView = (LinearLayout) getChildAt(rowIndex);
                int touchedColumn = findTouchedColumn(position);

                if (touchedColumn != -1) {
                    View child = rowView.getChildAt(touchedColumn);

                    if (child != null) {
                        playShrinkAnimation(child);
                        viewClickListener.onClick(child);
                    }
                }
            } else {
                // Non-thumbnail rows, such as headers, are handled by clicking the row's header
                // checkbox if the row is on screen.
                int firsrVisible = getFirstVisiblePosition();
                int lastVisible = getLastVisiblePosition();

                if ((position >= firsrVisible) && (position <= lastVisible)) {
                    View childView = getChildAt(position - firsrVisible);

                    if (childView != null) {
                        View checkBoxView = childView.findViewById(R.id.headerViewCheckBox);

                        if (checkBoxView != null) {
                            checkBoxView.performClick();
                        }
                    }
                }
            }
        }
    }

    /**
     * 선택된 아이템을 포커스합니다.
     *
     * @param newPosition 클릭된 아이템의 위치
     */
    private void focusSelectedItem(final int newPosition)
    {
        // Moves focus onto the newly selected list row, keeping the previous cell's column where
        // it can.
        Logger.debug("onItemSelected: " + newPosition, "MultiSelectListView");
        View newFocus = null;
        View currentFocused = getSelectedView();

        // findViewById also matches the row view itself, so these lookups tell whether the
        // selected row is a header or a thumbnail row.
        LinearLayout headerView = currentFocused.findViewById(R.id.headerParentView);
        LinearLayout thumbView = currentFocused.findViewById(R.id.thumbParentView);

        // A header row focuses its checkbox.
        if (headerView != null) { // 헤더
            newFocus = headerView.findViewById(R.id.headerViewCheckBox);
        } else if (thumbView != null) { // 아이템
            // 이전에 포커스된 뷰를 기준으로 새 포커스할 뷰를 결정
            int column = (focusedView != null) && (focusedView.getId() == R.id.frame)
                    ? ((LinearLayout) focusedView.getParent()).indexOfChild(focusedView)
                    : 0;

            // Searching downward from the wanted column clamps it to the new row's last cell; for
            // example column 3 in a row with 2 cells lands on column 1.
            for (int position = column; position >= 0; position--) {
                newFocus = thumbView.getChildAt(position);

                if (newFocus != null) {
                    break;
                }
            }
        }

        if (newFocus != null) {
            if ((focusedView != null) && !focusedView.equals(newFocus)) {
                removeHighlight(focusedView);
            }

            focusedView = newFocus;

            // The highlight is drawn only while the list has focus; otherwise the focus listener
            // adds it once the list gains focus.
            if (isFocused()) {
                addHighlight(focusedView);
            }
            Logger.debug("Current focused: " + focusedView, "MultiSelectListView");
        }
    }

    /**
     * 현재 포커스된 뷰를 기준으로 새로운 포커스를 찾습니다.
     *
     * @param currentView 현재 포커스된 뷰
     * @param keyCode 방향 키 코드
     * @return 새로운 포커스 뷰
     */
    private View findNextFocusView(final View currentView, final int keyCode)
    {
        // Computes the next cell in the selected row for D-pad left or right and highlights it; a
        // header row returns its checkbox without a highlight.
        View newFocus = null;

        LinearLayout headerView = currentView.findViewById(R.id.headerParentView);
        LinearLayout thumbView = currentView.findViewById(R.id.thumbParentView);

        if (headerView != null) {
            newFocus = headerView.findViewById(R.id.headerViewCheckBox);
        } else if (thumbView != null) {
            // 현재 포커스를 중심으로 다음 포커스할 뷰를 결정 (왼/오른쪽)
            int column = (focusedView != null) ? ((LinearLayout) focusedView.getParent()).indexOfChild(focusedView) : 0;

            // Left stops at column 0, while right may step past the end and is clamped by the loop
            // below, so focus stays on the last cell.
            if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT) && (column != 0)) {
                column--;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                column++;
            }

            for (int position = column; position >= 0; position--) {
                newFocus = thumbView.getChildAt(position);

                if (newFocus != null) {
                    break;
                }
            }

            // Falls back to the first cell when the downward search found none.
            if (newFocus == null) {
                newFocus = thumbView.getChildAt(0);
            }
            addHighlight(newFocus);
        }

        return newFocus;
    }

    /**
     * 현재 포커스된 뷰를 초기화합니다.
     */
    private void clearFocusedView()
    {
        // Removes the highlight before dropping the reference, because afterwards the view could
        // no longer be reached.
        removeHighlight(focusedView);
        focusedView = null;
    }

    /**
     * 현재 포커스된 뷰에 하이라이트를 추가합니다.
     *
     * @param newFocus 새로운 포커스 뷰
     */
    private void addHighlight(final View newFocus)
    {
        // In accessibility mode focus is moved with events instead of a drawn border; a cell frame
        // is replaced by its thumbnail image when it has one.
        if (newFocus != null) {
            if (accessibilityMode) {
                View targetView = newFocus;

                if (targetView.getId() == R.id.frame) {
                    View image = targetView.findViewById(R.id.thumbImage);
                    if (image != null) {
                        targetView = image;
                    }
                }

                targetView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);

                // Focus is cleared on the view remembered by removeHighlight only if it still
                // holds accessibility focus.
                if ((accessibilityFocusedView != null) && accessibilityFocusedView.isAccessibilityFocused()) {
                    accessibilityFocusedView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
                }

                // Hover enter and exit wrap the focused event sent to the target view.
                targetView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                targetView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_EXIT);
            } else {
                // Outside accessibility mode the boundary drawable is drawn over the view as its
                // foreground.
                newFocus.setForeground(boundaryDrawable);
            }
        }
    }

    /**
     * 하이라이트를 제거합니다.
     *
     * @param currentFocus 현재 포커스 뷰
     */
    private void removeHighlight(final View currentFocus)
    {
        // In accessibility mode nothing is removed visually; the view (or the image inside a cell
        // frame) is remembered so the next addHighlight can clear its accessibility focus.
        if (currentFocus != null) {
            if (accessibilityMode) {
                accessibilityFocusedView = currentFocus;

                if (currentFocus.getId() == R.id.frame) {
                    View image = currentFocus.findViewById(R.id.thumbImage);
                    if (image != null) {
                        accessibilityFocusedView = image;
                        // A content-changed event is sent only for the image inside a cell frame.
                        accessibilityFocusedView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
                    }
                }
            } else {
                // Clearing the foreground removes the boundary drawn by addHighlight.
                currentFocus.setForeground(null);
            }
        }
    }

    /**
     * 다중선택 콜백 리스너 인터페이스
     */
    public interface MultiSelectCallback
    {
        /**
         * 다중선택이 시작되었을 때 호출된다
         */
        public void onSelectionStarted();

        /**
         * 다중 선택이 끝났을 때 호출된다
         */
        public void onSelectionEnded();

        /**
         * 컨텐츠 선택이 끝났을 때 호출된다
         *
         * @param selectedItems 선택된 컨텐츠
         */
        public void onContentsSelected(final List<ContentData> selectedItems);
    }

    /**
     * 선택된 아이템을 스택에 추가합니다.
     * 터치한 위치가 롱프레스로 누른 위치와 같은 경우 선택 모드를 1(추가)로 설정합니다.
     * 그 외의 경우는 스택의 top 위치와만 상호작용합니다.
     *
     * @param position 선택된 아이템의 위치
     */
    private void updateSelectionStack(final int position)
    {
        // Returning to the start row always pushes it again and applies mode 1 (check).
        if (position == selectionStartPosition) {
            positionStack.push(position);
            selectionMode = 1;

            applySelection(position, false);
        } else {
            // Expects a non-empty stack; the start row is pushed on its first report.
            int currentTop = positionStack.peek();

            // A report matching the stack top is taken as leaving that row: it is popped, fully
            // unchecked in mode 2, and the row beneath is re-applied up to the touch.
            if (currentTop == position) {
                selectionMode = 2;
                positionStack.pop();

                int newTop = positionStack.peek();

                applySelection(position, true);
                applySelection(newTop, false);
            } else {
                // A new row makes the previous top fully checked in mode 1 before the new row is
                // applied up to the touch.
                selectionMode = 1;
                positionStack.push(position);

                applySelection(currentTop, true);
                applySelection(position, false);
            }
        }
    }

    /**
     * 현재 터치한 위치에서 마지막으로 사용 된 컬럼을 찾습니다.
     *
     * @param position 선택된 아이템의 위치
     * @return 마지막 컬럼 인덱스
     */
    private int findLastColumnBeforeTouch(final int position)
    {
        // Returns the last column before the touch, or -1 when the row is not visible or the touch
        // lies before every cell.
        int lastColumnBeforeTouch = -1;
        int rowIndex = getRowViewIndex(position);

        if (rowIndex != -1) {
            LinearLayout rowView = (LinearLayout) getChildAt(rowIndex);

            for (int index = 0; index < rowView.getChildCount(); index++) {
                View childView = rowView.getChildAt(index);

                // Left to right, a cell counts once touchX passes its left edge; right to left,
                // while touchX is before its right edge. With cell lefts 0, 100 and 200 and touchX
                // 150, the result is 1.
                if (!isRtl && (touchX > childView.getLeft()) || isRtl && (touchX < childView.getRight())) {
                    lastColumnBeforeTouch = index;
                }
            }
        }

        return lastColumnBeforeTouch;
    }

    /**
     * 현재 터치한 위치에 있는 컬럼을 찾습니다.
     *
     * @param position 선택된 아이템의 위치
     * @return 터치된 컬럼 인덱스, 없으면 -1
     */
    private int findTouchedColumn(final int position)
    {
        // Returns the column strictly under touchX; a touch exactly on a cell edge or in the gap
        // between cells gives -1.
        int rowIndex = getRowViewIndex(position);

        if (rowIndex != -1) {
            LinearLayout rowView = (LinearLayout) getChildAt(rowIndex);

            for (int index = 0; index < rowView.getChildCount(); index++) {
                View childView = rowView.getChildAt(index);

                if ((touchX > childView.getLeft()) && (touchX < childView.getRight())) {
                    return index;
                }
            }
        }

        return -1;
    }

    /**
     * 주어진 좌표에 대한 컬럼 인덱스를 계산합니다.
     * 아이템 뷰의 패딩을 포함합니다.
     *
     * @param x X좌표
     * @param y Y좌표
     * @return 컬럼 인덱스
     */
    private int getColumnForPoint(final int x, final int y)
    {
        // A cell's width is the item width plus the left and right padding dimensions, for example
        // 8 + 8 + 104 = 120 pixels.
        int cellWidth = getResources().getDimensionPixelOffset(R.dimen.content_picker_left)
                + getResources().getDimensionPixelOffset(R.dimen.content_picker_right) + dataManager.getItemWidth();
        // Integer division gives the column, mirrored in right-to-left layouts; with 120-pixel
        // cells and x = 250 the column is 2, or 4 - 2 - 1 = 1 with 4 columns in right-to-left. The
        // y argument is not used.
        int columnIndex = DisplayUtils.isRtl(getContext()) ? dataManager.getColumnCount() - x / cellWidth - 1 : x / cellWidth;

        return columnIndex;
    }

    /**
     * 선택된 영역에 있는 모든 아이템을 선택합니다.
     *
     * @param left 시작 로우 위치
     * @param top 시작 컬럼 인덱스
     * @param right 끝 로우 위치
     * @param bottom 끝 컬럼 인덱스
     */
    private void selectRectangle(final int left, final int top, final int right, final int bottom)
    {
        // Collects the ContentData of every cell inside the rectangle, using list positions as
        // indexes into the data manager's row lists.
        Logger.debug("Select all in rect [ " + left + ", " + top + ", " + right + ", " + bottom + " ]", "MultiSelectListView");
        ListAdapter adapter = getAdapter();

        if (adapter != null) {
            List<ContentData> selectedItems = new ArrayList<>();

            // Rows are read from the data manager rather than from views, so rows scrolled off
            // screen are included.
            for (int rowIndex = left; rowIndex <= right; rowIndex++) {
                if (adapter.getItemViewType(rowIndex) == 1) {
                    // Only thumbnail rows (view type 1) are read, and rows whose row type is -1 or
                    // -3 are skipped.
                    int type = dataManager.getRowTypes().get(rowIndex);

                    if ((type != -1) && (type != -3)) {
                        ArrayList<Integer> row = dataManager.getRows().get(rowIndex);
                        int columnIndex = 0;

                        // Each row holds indexes into getContents; the column is the element's
                        // place in the row list.
                        for (Integer dataPosition : row) {
                            if ((columnIndex >= top) && (columnIndex <= bottom)) {
                                ContentData contentData = dataManager.getContents().get(dataPosition);

                                selectedItems.add(contentData);
                            }

                            columnIndex++;
                        }
                    }
                }
            }

            // The callback is invoked even when the list is empty, and callbackListener must be
            // set beforehand.
            callbackListener.onContentsSelected(selectedItems);
        }
    }

    //region 변수 및 관리 메소드

    private int startPosition;

    /**
     * Corners of the plain drag rectangle as list positions and columns; they are only read while
     * isSelecting is true.
     */
    private int startColumn;

    private int endPosition;

    private int endColumn;

    /**
     * True between onMultiSelectionStarted and onMultiSelectionEnded.
     */
    private boolean isSelecting;

    /**
     * 선택된 셀의 좌표를 생성합니다.
     *
     * @param position 선택된 콘텐츠의 로우
     * @param column 선택된 콘텐츠의 컬럼
     * @return 좌표
     */
    private String makeSelectionKey(final int position, final int column)
    {
        // Builds a key such as "3,1" for row 3, column 1; the comma keeps pairs such as (1, 23)
        // and (12, 3) apart.
        return position + "," + column;
    }

    /**
     * 화면에 있는 컨텐츠 로우 뷰의 인덱스를 계산합니다.
     *
     * @param position 선택된 콘텐츠의 로우
     * @return 화면에 있는 로우의 인덱스
     */
    private int getRowViewIndex(final int position)
    {
        // Maps a list position to its child index among the attached views; headers and off-screen
        // rows give -1.
        ListAdapter adapter = getAdapter();

        if ((adapter != null) && (adapter.getItemViewType(position) == 1)) {
            int firstVisible = getFirstVisiblePosition();
            int lastVisible = getLastVisiblePosition();

            if ((position >= firstVisible) && (position <= lastVisible)) {
                // Child indexes count from the first visible position; for example with first
                // visible position 10, position 12 is child 2.
                return position - firstVisible;
            }
        }

        return -1; // 화면에 보이는 컨텐츠 로우가 아님
    }

    //endregion

}
