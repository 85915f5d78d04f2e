package com.samsung.android.app.simplesharing.quickscroll;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.samsung.android.app.simplesharing.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The index handle of a TwIndexScrollView, on its handle side (0 left, 1 right): a column of the
 * current section's handle chars spread over the view's height below the start offset, and
 * sub-item columns (deeper index levels) opened inward beside it, up to the subscroll limit.
 */
class HandleView {
    private final TwIndexScrollView view;
    private final Resources resources;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int startOffset;
    private int width, height, handlePosition, columnWidth, subscrollLimit = 1;
    private int textColor, pressedColor;
    /** index in the handle chars of the first column's first row */
    private int firstChar;
    private final ArrayList<String[]> columns = new ArrayList<>();
    private final ArrayList<Integer> selectedRows = new ArrayList<>();

    HandleView(TwIndexScrollView view, Context context, int height, int width, int handlePosition, int startOffset) {
        this.view = view;
        this.resources = context.getResources();
        this.height = height;
        this.width = width;
        this.handlePosition = handlePosition;
        this.startOffset = startOffset;
        columnWidth = resources.getDimensionPixelSize(R.dimen.tw_indexview_first_handle_width);
        paint.setTextSize(resources.getDimension(R.dimen.tw_indexview_index_textsize));
        paint.setTextAlign(Paint.Align.CENTER);
        setTheme(1);
    }

    /** Shows the chars from first to the last but last (the current section's); -1 shows them all. */
    void setHandleChars(String[] chars, int first, int last) {
        firstChar = Math.max(first, 0);
        columns.clear();
        selectedRows.clear();
        columns.add(Arrays.copyOfRange(chars, firstChar, chars.length - Math.max(last, 0)));
        selectedRows.add(-1);
    }

    /** Opens a deeper column with these items, while the subscroll limit allows it. */
    void addSubItems(String[] items) {
        if (columns.size() < subscrollLimit) {
            columns.add(items);
            selectedRows.add(-1);
        }
    }

    void removeLastSubItem() {
        if (columns.size() > 1) {
            columns.remove(columns.size() - 1);
            selectedRows.remove(selectedRows.size() - 1);
        }
    }

    void clearSubItems() {
        while (columns.size() > 1) {
            removeLastSubItem();
        }
    }

    /** Clears the touched rows. */
    void resetPosition() {
        for (int c = 0; c < selectedRows.size(); c++) {
            selectedRows.set(c, -1);
        }
    }

    /**
     * @return the text at a point: the rows touched in the outer columns followed by the row at y in
     * the column at x; null when x is off the open columns (beside the handle, or further inward)
     */
    String getTextAt(int x, int y) {
        int column = getColumnAt(x);
        if (!isReady() || column < 1 || column > columns.size()) {
            return null;
        }
        String[] texts = columns.get(column - 1);
        int row = (y - startOffset) * texts.length / Math.max(height - startOffset, 1);
        selectedRows.set(column - 1, Math.max(0, Math.min(row, texts.length - 1)));
        StringBuilder text = new StringBuilder();
        for (int c = 0; c < column; c++) {
            int selected = selectedRows.get(c);
            if (selected >= 0 && columns.get(c)[selected] != null) {
                text.append(columns.get(c)[selected]);
            }
        }
        return text.toString();
    }

    /** @return the index in the handle chars of the touched row, or -1 */
    int getSelectedIndex() {
        return selectedRows.isEmpty() || selectedRows.get(0) < 0 ? -1 : firstChar + selectedRows.get(0);
    }

    /** @return the column at x, counted from 1 inward from the handle side */
    int getColumnAt(int x) {
        return Math.floorDiv(handlePosition == 0 ? x : width - x, getCharWidth()) + 1;
    }

    int getDepth() {
        return columns.size();
    }

    void drawHandle(Canvas canvas) {
        int w = getCharWidth();
        paint.setColor(view.themeTextColor != -1 ? view.themeTextColor : textColor);
        if (view.themeShadowColor != -1) {
            paint.setShadowLayer(1, 0, 1, view.themeShadowColor);
        }
        for (int c = 0; c < columns.size(); c++) {
            String[] texts = columns.get(c);
            int selected = selectedRows.get(c);
            int left = handlePosition == 0 ? c * w : width - (c + 1) * w;
            draw(canvas, selected >= 0 ? view.themeHandlePressed : view.themeHandle, left, startOffset, height);
            float rowHeight = (height - startOffset) / (float) texts.length;
            for (int r = 0; r < texts.length; r++) {
                float top = startOffset + r * rowHeight;
                if (r == selected) {
                    draw(canvas, view.themeFocused, left, (int) top, (int) (top + rowHeight));
                }
                if (texts[r] != null) {
                    int color = paint.getColor();
                    paint.setColor(r == selected ? pressedColor : color);
                    canvas.drawText(texts[r], left + w / 2f, top + (rowHeight - paint.ascent() - paint.descent()) / 2, paint);
                    paint.setColor(color);
                }
            }
        }
    }

    private void draw(Canvas canvas, Drawable drawable, int left, int top, int bottom) {
        if (drawable != null) {
            drawable.setBounds(left, top, left + getCharWidth(), bottom);
            drawable.draw(canvas);
        }
    }

    /** 0: dark theme (light text), else light theme (dark text). */
    void setTheme(int index) {
        textColor = resources.getColor(index == 0 ? R.color.tw_index_scroll_index_text_color_dimmed : R.color.tw_index_scroll_index_text_color_dimmed_light);
        pressedColor = resources.getColor(index == 0 ? R.color.tw_index_scroll_index_text_color_pressed : R.color.tw_index_scroll_bg_tint_color);
    }

    boolean isReady() {
        return !columns.isEmpty() && width > 0 && height > 0;
    }

    void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    void setSubscrollLimit(int limit) {
        subscrollLimit = limit;
    }

    void setSimpleIndexWidth(int width) {
        columnWidth = width;
    }

    int getFirstHandleWidth() {
        return getCharWidth();
    }

    /** @return the width of a column: the custom theme's, else the handle's */
    int getCharWidth() {
        return view.themeWidth > 0 ? view.themeWidth : columnWidth;
    }

    int getHandlePosition() {
        return handlePosition;
    }

    void setHandlePosition(int handlePosition) {
        this.handlePosition = handlePosition;
    }

    int getHandleHeight() {
        return height - startOffset;
    }

    int getHandleBottom() {
        return height;
    }
}
