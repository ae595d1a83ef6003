/*
 * Builds a PatternView, gives it a PatternPainter made from the app's resources and package name,
 * and shows it as the whole screen.
 */
package com.evrarel.aut.ctaurus;

import android.app.Activity;
import android.os.Bundle;

import com.evrarel.framework.board.PatternPainter;
import com.evrarel.framework.board.PatternView;

/**
 * Shows the pattern board.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PatternView board = new PatternView(this);
        // The painter must be set before the view draws or is touched, because PatternView calls
        // it without a null check.
        board.setPainter(new PatternPainter(board, getResources(), getPackageName()));
        setContentView(board);
    }
}
