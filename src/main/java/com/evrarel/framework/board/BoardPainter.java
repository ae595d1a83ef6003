package com.evrarel.framework.board;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the painters of a 3x3 board: keeps the entered pattern, the checked cells and the board
 * states, finds the cell under a point of its PatternView, and hands the view's touches on to the
 * four touch handlers.
 */
public abstract class BoardPainter {

    /**
     * Hears the pattern as it is entered.
     */
    public interface Listener {
        void onCellAdded(List<PatternCell> pattern);

        void onPatternCleared();

        void onPatternEnded(List<PatternCell> pattern);
    }

    private final PatternView boardView;
    private final ArrayList<PatternCell> pattern = new ArrayList<>();
    /**
     * Indexed [row][column]; a cell is true exactly while detectAndAddHit has put it in the
     * pattern, until the flags are cleared.
     */
    private final boolean[][] cells = new boolean[3][3];

    /**
     * 1 is the error state.
     */
    private int state;
    private boolean tracking;
    private boolean stealthMode;
    private Listener listener;

    public BoardPainter(PatternView view) {
        boardView = view;
    }

    public abstract void reset();

    public abstract void onDraw(Canvas canvas);

    protected abstract boolean onTouchStart(MotionEvent event);

    protected abstract boolean onTouchMove(MotionEvent event);

    protected abstract boolean onTouchEnd(MotionEvent event);

    protected abstract boolean onTouchCancel(MotionEvent event);

    /**
     * While input is off the board takes no touches.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // The masked action drops the pointer index, so other actions, such as a second finger
        // going down, fall to the default case and are refused.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onTouchStart(event);
            case MotionEvent.ACTION_MOVE:
                return onTouchMove(event);
            case MotionEvent.ACTION_UP:
                return onTouchEnd(event);
            case MotionEvent.ACTION_CANCEL:
                return onTouchCancel(event);
            default:
                return false;
        }
    }

    public Context getContext() {
        return boardView.getContext();
    }

    public PatternView getBoardView() {
        return boardView;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Input is the board view's own enabled state.
     */
    public boolean isEnabled() {
        return boardView.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        boardView.setEnabled(enabled);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * False writes 0, which also drops any other state set through setState.
     */
    public void setErrorState(boolean error) {
        state = error ? 1 : 0;
    }

    public boolean isTracking() {
        return tracking;
    }

    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }

    public boolean isStealthMode() {
        return stealthMode;
    }

    public void setStealthMode(boolean stealthMode) {
        this.stealthMode = stealthMode;
    }

    /**
     * The live list, not a copy; listeners are handed copies instead.
     */
    public List<PatternCell> getPattern() {
        return pattern;
    }

    /**
     * The checked cells, by row and column.
     */
    public boolean[][] getCells() {
        return cells;
    }

    /**
     * Only the checked flags are cleared; the pattern list is left as it is.
     */
    public void clearCellStates() {
        for (boolean[] row : cells) {
            Arrays.fill(row, false);
        }
    }

    /**
     * The x of the centre of the cells in this column.
     */
    public float getColumnX(int column) {
        // For example, left padding 10, square width 100 and column 2 give 10 + 2.5 * 100 = 260.
        return boardView.getPaddingLeft() + (column + 0.5f) * boardView.getSquareWidth();
    }

    /**
     * The y of the centre of the cells in this row.
     */
    public float getRowY(int row) {
        return boardView.getPaddingTop() + (row + 0.5f) * boardView.getSquareHeight();
    }

    /**
     * The cell whose square holds the point, or null off the board.
     */
    public PatternCell getCellAt(float x, float y) {
        // Floor rather than a plain cast: a point 5 px left of the padding gives -0.05, which
        // floors to -1 and is rejected, where a cast would give 0 and hit column 0.
        int column = (int) Math.floor((x - boardView.getPaddingLeft()) / boardView.getSquareWidth());
        int row = (int) Math.floor((y - boardView.getPaddingTop()) / boardView.getSquareHeight());
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            return null;
        }
        return PatternCell.of(row, column);
    }

    /**
     * Checks the cell under the point and adds it to the pattern; null when there is no cell or it
     * is checked already.
     */
    public PatternCell detectAndAddHit(float x, float y) {
        PatternCell cell = getCellAt(x, y);
        // A cell enters the pattern at most once; touching it again adds nothing.
        if (cell == null || cells[cell.getRow()][cell.getColumn()]) {
            return null;
        }
        cells[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
        return cell;
    }

    protected void notifyCellAdded() {
        if (listener != null) {
            // A copy, so the listener neither sees later additions nor can change the painter's
            // list.
            listener.onCellAdded(new ArrayList<>(pattern));
        }
    }

    protected void notifyPatternCleared() {
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    protected void notifyPatternEnded() {
        if (listener != null) {
            listener.onPatternEnded(new ArrayList<>(pattern));
        }
    }

    public static int dpToPx(Context context, int dp) {
        // For example, 48 dp at density 2.625 rounds to 126 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
