/*
 * Launches MainActivity under Robolectric with the custom_skin preference set beforehand, then
 * sends the board made-up touch events and checks the listener's callbacks and the colours of
 * drawn pixels. Every test calls start first, because start sets the board field and attaches a
 * listener that records each callback as a string in heard. touch places events at cell centres
 * taken from getColumnX and getRowY, so they follow the view's real layout. pixel reads at those
 * same centres, and assertColor accepts a difference of up to 3 in each colour channel.
 */
package com.evrarel.aut.ctaurus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evrarel.framework.board.BoardPainter;
import com.evrarel.framework.board.PatternCell;
import com.evrarel.framework.board.PatternView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PatternBoardTest {
    /**
     * Expected colours go through assertColor, so only their red, green and blue bytes are
     * compared.
     */
    private static final int AREA = 0xFF9E9E9E;
    private static final int BUTTON = 0xFF64B5F6;
    private static final int SKIN_NORMAL = 0xFFAB47BC;
    private static final int GREEN = 0xFF4CAF50;
    private static final int RED = 0xFFF44336;
    private static final int TOUCHED = 0xFFFFEB3B;

    /**
     * The listener fills this in callback order; JUnit makes a new test instance for each test
     * method, so every test starts with it empty.
     */
    private final List<String> heard = new ArrayList<>();
    private PatternView board;

    /**
     * Launches MainActivity, with the custom_skin setting as given, and listens to its board.
     */
    private MainActivity start(boolean customSkin) {
        // The setting is written with commit, synchronously, into the package-named file that
        // hasCustomSkin reads, so it is in place before the activity is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.evrarel.aut.ctaurus", Context.MODE_PRIVATE)
                .edit().putBoolean("custom_skin", customSkin).commit();
        // setup drives the activity through its lifecycle until it is visible, so the board has a
        // size for getColumnX and draw.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity makes the board its only content view, so it is child 0 of the content
        // frame.
        board = (PatternView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        board.getPainter().setListener(new BoardPainter.Listener() {
            public void onCellAdded(List<PatternCell> pattern) {
                heard.add("added" + cells(pattern));
            }

            public void onPatternCleared() {
                heard.add("cleared");
            }

            public void onPatternEnded(List<PatternCell> pattern) {
                heard.add("ended" + cells(pattern));
            }
        });
        return activity;
    }

    /**
     * Each cell is written as a space followed by its row and column digits; for example, cells 00
     * and 01 give " 00 01".
     */
    private static String cells(List<PatternCell> pattern) {
        StringBuilder text = new StringBuilder();
        for (PatternCell cell : pattern) {
            text.append(' ').append(cell.getRow()).append(cell.getColumn());
        }
        return text.toString();
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The drawn board's pixel dx right of the centre of a cell.
     */
    private int pixel(Bitmap drawn, int row, int column, float dx) {
        BoardPainter painter = board.getPainter();
        // The coordinates are cut to int; dx of half a square lands on the border with the next
        // column to the right.
        return drawn.getPixel((int) (painter.getColumnX(column) + dx), (int) painter.getRowY(row));
    }

    /**
     * Sends the board one event at the centres of the given cells, as row and column pairs: the
     * last is the current point, the others are historical; row 3 is off the board.
     */
    private void touch(int action, long time, int... rowColumn) {
        BoardPainter painter = board.getPainter();
        MotionEvent event = null;
        // Pairs are read as row, then column; for example, 0,1,0,2 starts the event at cell 01 and
        // then batches 02, which makes 02 current and 01 historical.
        for (int i = 0; i < rowColumn.length; i += 2) {
            float x = painter.getColumnX(rowColumn[i + 1]);
            float y = painter.getRowY(rowColumn[i]);
            if (event == null) {
                event = MotionEvent.obtain(0, time, action, x, y, 0);
            } else {
                // addBatch, with pressure 1 and size 1, appends the new point and moves the
                // earlier one into the history.
                event.addBatch(time, x, y, 1, 1, 0);
            }
        }
        // The event passes through View.dispatchTouchEvent to PatternView.onTouchEvent and then to
        // the painter.
        board.dispatchTouchEvent(event);
    }

    /**
     * Down on cell 00, across 01 and 02 (01 historical), off the board, and up.
     */
    private void enterPattern() {
        touch(MotionEvent.ACTION_DOWN, 0, 0, 0);
        touch(MotionEvent.ACTION_MOVE, 100, 0, 1, 0, 2);
        // Row 3 puts y past the third square, so getCellAt returns null and no cell is added.
        touch(MotionEvent.ACTION_MOVE, 200, 3, 1);
        touch(MotionEvent.ACTION_UP, 300, 3, 1);
    }

    /**
     * Down on cell 00, still there 700 ms later, then across 01 and 02; the finger stays down.
     */
    private void longHold() {
        touch(MotionEvent.ACTION_DOWN, 0, 0, 0);
        // Same cell, 700 ms after the down, before any new cell; longHoldShowsTheErrorUntilReset
        // expects this hold to end in the error colours.
        touch(MotionEvent.ACTION_MOVE, 700, 0, 0);
        touch(MotionEvent.ACTION_MOVE, 800, 0, 1, 0, 2);
    }

    private void assertColor(int expected, int actual) {
        String message = Integer.toHexString(expected) + " != " + Integer.toHexString(actual);
        // Alpha is not compared.
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) <= 3
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 3
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 3);
    }

    @Test
    public void startDrawsTheDefaultBoard() throws Exception {
        MainActivity activity = start(false);
        Bitmap screen = draw(activity.getWindow().getDecorView());
        // The file path is relative to the working directory, and a missing target directory makes
        // the test throw FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap drawn = draw(board);
        for (int row = 0; row <= 2; row++) {
            for (int column = 0; column <= 2; column++) {
                // Every one of the nine cells is expected to show the button colour at its centre
                // and the area colour 25 px to the right.
                assertColor(BUTTON, pixel(drawn, row, column, 0));
                assertColor(AREA, pixel(drawn, row, column, 25));
            }
        }
    }

    @Test
    public void customSkinShowsTheSkinImages() {
        start(true);
        Bitmap drawn = draw(board);
        assertColor(SKIN_NORMAL, pixel(drawn, 1, 1, 0));
        assertColor(SKIN_NORMAL, pixel(drawn, 2, 0, 25));
    }

    @Test
    public void patternReachesTheListener() {
        start(false);
        enterPattern();
        // Only the first cell brings an added callback; 01 and 02 are expected to appear only in
        // the ended list, and the move off the board adds nothing.
        assertEquals(Arrays.asList("added 00", "ended 00 01 02"), heard);
    }

    @Test
    public void cancelClearsThePattern() {
        start(false);
        touch(MotionEvent.ACTION_DOWN, 0, 1, 1);
        touch(MotionEvent.ACTION_MOVE, 100, 1, 2);
        touch(MotionEvent.ACTION_CANCEL, 200, 1, 2);
        // Cancel is expected to report cleared and to empty the pattern, with no ended callback.
        assertEquals(Arrays.asList("added 11", "cleared"), heard);
        assertTrue(board.getPainter().getPattern().isEmpty());
    }

    @Test
    public void inputOffIgnoresTouchesAndShowsThePattern() {
        start(false);
        enterPattern();
        // The painter's isEnabled reads the view's enabled state, so the next down is refused.
        board.setEnabled(false);
        touch(MotionEvent.ACTION_DOWN, 400, 2, 2);
        assertEquals(3, board.getPainter().getPattern().size());
        Bitmap drawn = draw(board);
        // With input off, the entered cells are still drawn in GREEN, untouched cell 22 keeps the
        // area colour, and the border between 00 and 01 is white.
        assertColor(GREEN, pixel(drawn, 0, 2, 25));
        assertColor(AREA, pixel(drawn, 2, 2, 25));
        assertColor(Color.WHITE, pixel(drawn, 0, 0, board.getSquareWidth() / 2));
    }

    @Test
    public void longHoldShowsTheErrorUntilReset() {
        start(false);
        longHold();
        Bitmap held = draw(board);
        assertColor(GREEN, pixel(held, 0, 1, 25));
        // While the finger is down, 01 is expected in GREEN 25 px out and in TOUCHED at its
        // centre.
        assertColor(TOUCHED, pixel(held, 0, 1, 0));
        touch(MotionEvent.ACTION_UP, 900, 0, 2);
        Bitmap drawn = draw(board);
        // After the finger lifts, the held pattern is expected in RED, and the border point
        // between 00 and 01 in the given colour.
        assertColor(RED, pixel(drawn, 0, 1, 25));
        assertColor(0xFFE33010, pixel(drawn, 0, 0, board.getSquareWidth() / 2));

        // reset is expected to restore the area and button colours and to leave the border pixel
        // at exactly 0, which is fully transparent.
        board.getPainter().reset();
        drawn = draw(board);
        assertColor(AREA, pixel(drawn, 0, 1, 25));
        assertColor(BUTTON, pixel(drawn, 0, 1, 0));
        assertEquals(0, pixel(drawn, 0, 0, board.getSquareWidth() / 2));
    }

    @Test
    public void longHoldUnderTheCustomSkinDrawsTheSkinLine() {
        start(true);
        longHold();
        touch(MotionEvent.ACTION_UP, 900, 0, 2);
        // With the custom skin, the same border point after the hold is expected in a different
        // colour.
        assertColor(0xFF00F8F8, pixel(draw(board), 0, 0, board.getSquareWidth() / 2));
    }
}
