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
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PatternBoardTest {
    private static final int AREA = 0xFF9E9E9E;
    private static final int BUTTON = 0xFF64B5F6;
    private static final int SKIN_NORMAL = 0xFFAB47BC;

    private final List<String> heard = new ArrayList<>();
    private PatternView board;

    /**
     * Launches MainActivity, with the custom_skin setting as given, and listens to its board.
     */
    private MainActivity start(boolean customSkin) {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.evrarel.aut.ctaurus", Context.MODE_PRIVATE)
                .edit().putBoolean("custom_skin", customSkin).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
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
        return drawn.getPixel((int) (painter.getColumnX(column) + dx), (int) painter.getRowY(row));
    }

    private void assertColor(int expected, int actual) {
        String message = Integer.toHexString(expected) + " != " + Integer.toHexString(actual);
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) <= 3
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 3
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 3);
    }

    @Test
    public void startDrawsTheDefaultBoard() throws Exception {
        MainActivity activity = start(false);
        Bitmap screen = draw(activity.getWindow().getDecorView());
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap drawn = draw(board);
        for (int row = 0; row <= 2; row++) {
            for (int column = 0; column <= 2; column++) {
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
}
