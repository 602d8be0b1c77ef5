package com.evlavio.applock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 lock pattern view. The user draws a path through the cells; when the finger lifts, the
 * drawn cells are reported to the listener (onPatternDetected, then onPatternComplete).
 * A pattern is stored as a string of cell indexes, row * 3 + column, e.g. "0124"
 * (see patternToString / stringToPattern).
 */
public class LockPatternView extends View {

    /** How the drawn pattern is shown: Correct while drawing, Wrong after a rejected pattern. */
    public enum DisplayMode {
        Correct, Wrong
    }

    /** One cell of the 3x3 grid. Two cells are equal when their row and column are equal. */
    public static class PatternCell {
        public final int row;
        public final int column;

        public PatternCell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getIndex() {
            return row * 3 + column;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PatternCell)) return false;
            PatternCell other = (PatternCell) o;
            return row == other.row && column == other.column;
        }

        @Override
        public int hashCode() {
            return row * 3 + column;
        }
    }

    /**
     * Pattern events. When a drawing ends, onPatternDetected and then onPatternComplete are both
     * called with the drawn cells (the screens use the first, AppLockService the second).
     */
    public interface PatternListener {
        void onPatternStart();

        void onPatternCleared();

        default void onPatternCellAdded(List<PatternCell> pattern) {
        }

        void onPatternDetected(List<PatternCell> pattern);

        default void onPatternComplete(List<PatternCell> pattern) {
        }
    }

    /** Same events as PatternListener; LocalImgLockActivity listens with this name. */
    public interface OnPatternListener extends PatternListener {
    }

    private static final int SIZE = 3;

    private PatternListener listener;
    private final ArrayList<PatternCell> pattern = new ArrayList<PatternCell>(9);
    private final boolean[][] selected = new boolean[SIZE][SIZE];
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean patternInProgress = false;
    /** true on the unlock screens (white on the dark blurred background), false when setting up. */
    private boolean isUnLock = false;
    private float touchX = -1;
    private float touchY = -1;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path linePath = new Path();
    private final float density;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        dotPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        setClickable(true);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setIsUnLock(boolean isUnLock) {
        this.isUnLock = isUnLock;
        invalidate();
    }

    /** Removes the drawn pattern and goes back to the Correct display mode. */
    public void clearPattern() {
        pattern.clear();
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                selected[r][c] = false;
            }
        }
        displayMode = DisplayMode.Correct;
        patternInProgress = false;
        invalidate();
    }

    public void enableInput() {
        inputEnabled = true;
    }

    public void disableInput() {
        inputEnabled = false;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /** "0124" style string of cell indexes; "" for null or empty. */
    public static String patternToString(List<PatternCell> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(pattern.size());
        for (PatternCell cell : pattern) {
            sb.append((char) ('0' + cell.getIndex()));
        }
        return sb.toString();
    }

    /** Inverse of patternToString; null or "" gives an empty list. */
    public static List<PatternCell> stringToPattern(String string) {
        ArrayList<PatternCell> result = new ArrayList<PatternCell>();
        if (string == null) {
            return result;
        }
        for (int i = 0; i < string.length(); i++) {
            int index = string.charAt(i) - '0';
            result.add(new PatternCell(index / SIZE, index % SIZE));
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int fallback = (int) (280 * density);
        int w = sizeFor(widthMeasureSpec, fallback);
        int h = sizeFor(heightMeasureSpec, fallback);
        int side = Math.min(w, h);
        setMeasuredDimension(side, side);
    }

    private static int sizeFor(int spec, int fallback) {
        int size = MeasureSpec.getSize(spec);
        switch (MeasureSpec.getMode(spec)) {
            case MeasureSpec.EXACTLY:
                return size;
            case MeasureSpec.AT_MOST:
                return Math.min(size, fallback);
            default:
                return fallback;
        }
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centerX(int column) {
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    /** The cell whose touch circle (70% of the cell) holds the point, or null. */
    private PatternCell hitCell(float x, float y) {
        float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                float dx = x - centerX(c);
                float dy = y - centerY(r);
                if (dx * dx + dy * dy <= radius * radius) {
                    return new PatternCell(r, c);
                }
            }
        }
        return null;
    }

    private void addCell(PatternCell cell) {
        if (!pattern.isEmpty()) {
            // Passing straight over an unselected cell (e.g. from 0 to 2 over 1) selects it too.
            PatternCell last = pattern.get(pattern.size() - 1);
            int dRow = cell.row - last.row;
            int dCol = cell.column - last.column;
            if (dRow % 2 == 0 && dCol % 2 == 0) {
                int midRow = last.row + dRow / 2;
                int midCol = last.column + dCol / 2;
                if (!selected[midRow][midCol]) {
                    selected[midRow][midCol] = true;
                    pattern.add(new PatternCell(midRow, midCol));
                }
            }
        }
        selected[cell.row][cell.column] = true;
        pattern.add(cell);
        if (listener != null) {
            listener.onPatternCellAdded(new ArrayList<PatternCell>(pattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                touchX = x;
                touchY = y;
                PatternCell first = hitCell(x, y);
                if (first != null) {
                    patternInProgress = true;
                    if (listener != null) {
                        listener.onPatternStart();
                    }
                    addCell(first);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    handleMove(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                handleMove(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                handleMove(x, y);
                if (!pattern.isEmpty()) {
                    patternInProgress = false;
                    invalidate();
                    if (listener != null) {
                        listener.onPatternDetected(new ArrayList<PatternCell>(pattern));
                        listener.onPatternComplete(new ArrayList<PatternCell>(pattern));
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                boolean hadCells = !pattern.isEmpty();
                clearPattern();
                if (hadCells && listener != null) {
                    listener.onPatternCleared();
                }
                return true;
            default:
                return false;
        }
    }

    private void handleMove(float x, float y) {
        touchX = x;
        touchY = y;
        PatternCell cell = hitCell(x, y);
        if (cell != null && !selected[cell.row][cell.column]) {
            if (!patternInProgress) {
                patternInProgress = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
            }
            addCell(cell);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int normal = isUnLock ? Color.argb(0x99, 0xFF, 0xFF, 0xFF) : Color.argb(0xCC, 0xFF, 0xFF, 0xFF);
        int active = displayMode == DisplayMode.Wrong ? Color.rgb(0xF4, 0x43, 0x36)
                : (isUnLock ? Color.WHITE : Color.rgb(0x4C, 0xAF, 0x50));
        float cellSize = Math.min(cellWidth(), cellHeight());
        float ringRadius = cellSize * 0.30f;
        float dotRadius = cellSize * 0.10f;

        if (!pattern.isEmpty()) {
            linePath.reset();
            PatternCell first = pattern.get(0);
            linePath.moveTo(centerX(first.column), centerY(first.row));
            for (int i = 1; i < pattern.size(); i++) {
                PatternCell cell = pattern.get(i);
                linePath.lineTo(centerX(cell.column), centerY(cell.row));
            }
            if (patternInProgress) {
                linePath.lineTo(touchX, touchY);
            }
            linePaint.setColor(active);
            linePaint.setAlpha(0xAA);
            canvas.drawPath(linePath, linePaint);
        }

        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                float cx = centerX(c);
                float cy = centerY(r);
                boolean on = selected[r][c];
                ringPaint.setColor(on ? active : normal);
                canvas.drawCircle(cx, cy, ringRadius, ringPaint);
                dotPaint.setColor(on ? active : normal);
                canvas.drawCircle(cx, cy, on ? dotRadius * 1.6f : dotRadius, dotPaint);
            }
        }
    }
}
