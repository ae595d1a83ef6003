package com.evrarel.framework.board;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * The 3x3 board: a square is a third of the width and height inside the padding, and its painter
 * draws it and takes its touches.
 */
public class PatternView extends View {
    private BoardPainter painter;

    public PatternView(Context context) {
        super(context);
    }

    public BoardPainter getPainter() {
        return painter;
    }

    public void setPainter(BoardPainter painter) {
        this.painter = painter;
    }

    public float getSquareWidth() {
        // For example, width 330 with 15 px padding on each side gives squares 100 px wide.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    public float getSquareHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // No null check: a painter must be set before the first draw.
        painter.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The painter decides whether the touch is taken, and refuses every touch while the view
        // is disabled.
        return painter.onTouchEvent(event);
    }
}
