/*
 * Draws and drives a 3×3 unlock pattern board on top of BoardPainter state. The constructor picks
 * colors and cell bitmaps either from a custom skin, detected once and cached lazily, or from
 * bundled resources. It then sizes every cell image to the widest loaded bitmap, capped by
 * dpToPx(72). Touch callbacks feed cells into the shared pattern through detectAndAddHit, switch
 * tracking, state and stealth mode, record the last finger position and notify listeners. onDraw
 * reads the pattern, the per-cell selected flags and that position to stroke the connecting path
 * and paint each cell. resetPattern returns all of this to an empty, enabled state.
 */
package com.evrarel.framework.board;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.ArrayList;

public final class PatternPainter extends BoardPainter {
    /**
     * Paint for drawing the bitmaps.
     */
    private final android.graphics.Paint bitmapPaint;

    /**
     * Paint for drawing the line
     */
    private final android.graphics.Paint linePaint;

    /**
     * Bitmap for drawing src blocks.
     */
    private android.graphics.Bitmap normalBitmap;

    /**
     * Bitmap for drawing src blocks.
     */
    private android.graphics.Bitmap touchedBitmap;

    /**
     * Bitmap for drawing block area
     */
    private android.graphics.Bitmap pointNormalBitmap;
    /**
     * Cell-area image drawn under a selected cell while tracking or in state 0 or 2; the custom
     * skin loads it from the same resource as pointRedBitmap.
     */
    private android.graphics.Bitmap pointGreenBitmap;
    /**
     * Cell-area image drawn under a selected cell in state 1, which onDraw also treats as the
     * error state.
     */
    private android.graphics.Bitmap pointRedBitmap;

    /**
     * Scratch rectangles rewritten on each drawCell call: srcRect covers the whole source bitmap
     * and dstRect the scaled target square, so drawing a cell allocates nothing.
     */
    private final android.graphics.Rect srcRect;
    private final android.graphics.Rect dstRect;
    /**
     * Connecting line through the selected cells; onDraw rewinds and rebuilds it every frame.
     */
    private final android.graphics.Path path;
    private final String packageName;
    private final android.content.res.Resources resources;
    /**
     * Color and alpha for the normal line, and the color for the error line; under a custom skin
     * both colors end up equal.
     */
    private int lineColor;
    private int lineAlpha;
    private int errorColor;
    /**
     * Latest finger position, written on touch start and on every sample in onTouchMove; onDraw
     * extends the path to it while tracking. Starts at -1 before any touch.
     */
    private float lastX;
    private float lastY;

    /**
     * Drawn size of every cell image in pixels; the constructor makes it square.
     */
    private int bitmapWidth;
    private int bitmapHeight;

    /**
     * True when the package name occurs inside the comma-separated list in the constructor; it
     * makes onDraw paint an extra background layer of unselected cells.
     */
    private boolean specialPackage;
    /**
     * Cell hit by the current touch-down, kept only while the finger stays on it, for the hold
     * check in onTouchMove; null otherwise.
     */
    private PatternCell hitCell;

    /**
     * Both are created on first access: the list holds the five loaded bitmaps, and the skin flag
     * calls SkinHelper.hasCustomSkin once and caches the answer.
     */
    private final kotlin.Lazy bitmapList;
    private final kotlin.Lazy customSkin;


    public PatternPainter(PatternView view, android.content.res.Resources res, String pkg) {
        super(view);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        srcRect = new android.graphics.Rect();
        dstRect = new android.graphics.Rect();
        path = new android.graphics.Path();

        lineColor = android.graphics.Color.WHITE;
        errorColor = android.graphics.Color.parseColor("#E33010");
        lineAlpha = 0x80;

        bitmapList = kotlin.LazyKt.lazy(BitmapListFactory.INSTANCE);
        lastX = -1;
        lastY = -1;

        customSkin = kotlin.LazyKt.lazy(new CustomSkinCheck());

        resources = res;
        packageName = pkg;

        specialPackage = kotlin.text.StringsKt.contains("com.evrarel.aut.ablue,com.evrarel.aut.agreen,com.evrarel.aut.apink", packageName, false);

        // isCustomSkin triggers the lazy skin check here, so the result stays fixed for this
        // painter's lifetime.
        if (isCustomSkin()) {
            // Under a custom skin the line takes the dominant color of the line bitmap, falling
            // back to the initial white, and errors use the same color; without that bitmap both
            // come from the white background color.
            Bitmap bitmap = SkinHelper.loadBitmap(SkinHelper.INSTANCE, resources, 0, "pattern_line_norm", getContext().getPackageName(), 0x2, (Object)null);
            if (bitmap != null) {
                lineColor = androidx.palette.graphics.Palette.from(bitmap).generate().getDominantColor(lineColor);
                errorColor = lineColor;
            } else {
                lineColor = androidx.core.content.ContextCompat.getColor(getContext(), com.evrarel.framework.Colors.bgColorWhite);
                errorColor = androidx.core.content.ContextCompat.getColor(getContext(), com.evrarel.framework.Colors.bgColorWhite);
            }

            lineAlpha = 0x80;
            // The button image is tried under two resource names. The same image then stands in
            // for the touched and unselected-area images, and one down image serves for both the
            // selected and error states.
            normalBitmap = SkinHelper.loadBitmap(SkinHelper.INSTANCE, resources, 0, "pattern_button_normal_0", getContext().getPackageName(), 0x2, (Object)null);
            if (normalBitmap == null) {
                normalBitmap = SkinHelper.loadBitmap(SkinHelper.INSTANCE, resources, 0, "pattern_button_norm_0", getContext().getPackageName(), 0x2, (Object)null);
            }

            touchedBitmap = normalBitmap;

            pointNormalBitmap = normalBitmap;
            pointGreenBitmap = SkinHelper.loadBitmap(SkinHelper.INSTANCE, resources, 0, "pattern_button_down_0", getContext().getPackageName(), 0x2, (Object)null);
            pointRedBitmap = SkinHelper.loadBitmap(SkinHelper.INSTANCE, resources, 0, "pattern_button_down_0", getContext().getPackageName(), 0x2, (Object)null);

        } else {
            // The default skin reads each color, alpha and image from fixed resource ids.
            lineColor = SkinHelper.getColor(SkinHelper.INSTANCE, resources, com.evrarel.aut.ctaurus.R.color.pattern_line_default, null, null, 0xc, null);
            errorColor = SkinHelper.getColor(SkinHelper.INSTANCE, resources, com.evrarel.aut.ctaurus.R.color.pattern_line_error, null, null, 0xc, null);
            lineAlpha = SkinHelper.getInteger(SkinHelper.INSTANCE, resources, com.evrarel.aut.ctaurus.R.integer.pattern_line_alpha, null, null, 0xc, null);

            normalBitmap = SkinHelper.loadBitmap(SkinHelper.INSTANCE, resources, com.evrarel.aut.ctaurus.R.drawable.btn_code_lock_default_holo, null, null, 0xc, null);
            touchedBitmap = SkinHelper.loadBitmap(SkinHelper.INSTANCE, resources, com.evrarel.aut.ctaurus.R.drawable.btn_code_lock_touched_holo, null, null, 0xc, null);

            pointNormalBitmap = SkinHelper.loadBitmap(SkinHelper.INSTANCE, resources, com.evrarel.aut.ctaurus.R.drawable.indicator_code_lock_point_area_default_holo, null, null, 0xc, null);
            pointGreenBitmap = SkinHelper.loadBitmap(SkinHelper.INSTANCE, resources, com.evrarel.aut.ctaurus.R.drawable.indicator_code_lock_point_area_green_holo, null, null, 0xc, null);
            pointRedBitmap = SkinHelper.loadBitmap(SkinHelper.INSTANCE, resources, com.evrarel.aut.ctaurus.R.drawable.indicator_code_lock_point_area_red_holo, null, null, 0xc, null);
        }

        // The list may hold nulls when a skin resource is missing; the width scan skips them, and
        // drawCell draws nothing for a pair with a null.
        getBitmapList().add(normalBitmap);
        getBitmapList().add(touchedBitmap);

        getBitmapList().add(pointNormalBitmap);
        getBitmapList().add(pointGreenBitmap);
        getBitmapList().add(pointRedBitmap);

        // Example: if the widest bitmap is 200 px and dpToPx returns 144 px, every cell image is
        // drawn at 144 by 144; with no bitmap loaded the size stays 0.
        int maxSize = dpToPx(getContext(), 0x48);
        for (android.graphics.Bitmap bitmap : getBitmapList()) {
            if (bitmap == null) continue;
            bitmapWidth = Math.max(bitmapWidth, bitmap.getWidth());
        }

        bitmapWidth = Math.min(bitmapWidth, maxSize);
        bitmapHeight = bitmapWidth;

        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setColor(lineColor);
        linePaint.setAlpha(lineAlpha);
        linePaint.setStyle(android.graphics.Paint.Style.STROKE);
        linePaint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
        linePaint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
    }

    /**
     * Draws one cell centered in the square whose top-left is (x, y): a point-area image first,
     * then, only for the default skin, a button image over it, both scaled into the same
     * bitmapWidth square. stateNormal is the cell's selected flag. The selected looks apply only
     * when the board is disabled or in state 1, so a selected cell on an enabled board in another
     * state uses the unselected images.
     */
    private final void drawCell(Canvas canvas, int x, int y, boolean stateNormal) {
        Bitmap src2 = null;
        Bitmap src = null;

        // Tracking takes precedence and gives green with the touched button; otherwise state 1
        // gives red, and states 0 and 2 give green. Any other state leaves both images null, and
        // the cell is skipped.
        if (stateNormal && (!isEnabled() || getState() == 1)) {
            if (isTracking()) {
                src = pointGreenBitmap;
                src2 = touchedBitmap;
            } else if (getState() == 1) {
                src = pointRedBitmap;
                src2 = normalBitmap;
            } else if (getState() == 0 || getState() == 2) {
                src = pointGreenBitmap;
                src2 = normalBitmap;
            }

        } else {
            src = pointNormalBitmap;
            src2 = normalBitmap;
        }

        if (src != null && src2 != null) {
            float w = (float)getBoardView().getSquareWidth();
            float h = (float)getBoardView().getSquareHeight();
            // Example: x = 0 and a 100 px square give ox = 50; with bitmapWidth 72 the target
            // spans 14 to 86.
            float ox = (float)x + w * (float)0.5;
            float oy = (float)y + h * (float)0.5;

            srcRect.set(0,0, src.getWidth(), src.getHeight());
            dstRect.left = (int)((float)ox - (float)bitmapWidth * (float)0.5);
            dstRect.top = (int)((float)oy - (float)bitmapHeight * (float)0.5);
            dstRect.right = (int)((float)ox + (float)bitmapWidth * (float)0.5);
            dstRect.bottom = (int)((float)oy + (float)bitmapHeight * (float)0.5);

            canvas.drawBitmap(src, srcRect, dstRect, bitmapPaint);

            srcRect.set(0,0, src2.getWidth(), src2.getHeight());
            // With a custom skin the button images are the same bitmap as pointNormalBitmap, so
            // the overlay is left out.
            if (!isCustomSkin()) {
                canvas.drawBitmap(src2, srcRect, dstRect, bitmapPaint);
            }
        }

    }

    /**
     * Returns the lazily created list, building it through BitmapListFactory on the first call.
     */
    private final ArrayList<Bitmap> getBitmapList() {
        return (ArrayList)bitmapList.getValue();
    }

    private final boolean isCustomSkin() {
        return ((Boolean)customSkin.getValue()).booleanValue();
    }

    /**
     * Delegates to resetPattern but catches any Throwable and only prints it, so a failure during
     * reset never reaches the caller.
     */
    @Override
    public void reset() {
        try {
            resetPattern();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Draws in three layers: optional unselected background cells, then the connecting path,
        // then every cell with its selected flag on top of the path.
        int size = getPattern().size();
        float squareWidth = (float)getBoardView().getSquareWidth();
        float squareHeight = (float)getBoardView().getSquareHeight();

        // The stroke is 5% of a square's width, e.g. 10 px for 200 px squares.
        linePaint.setStrokeWidth((float)0.1 * squareWidth * (float)0.5);
        path.rewind();

        int paddingTop = getBoardView().getPaddingTop();
        int paddingLeft = getBoardView().getPaddingLeft();

        if (specialPackage) {
            for (int i = 0; i <= 2; ++i) {
                float topY = paddingTop + i * squareHeight;
                for (int j = 0; j <= 2; ++j) {
                    int leftX = (int)(paddingLeft + j * squareWidth);
                    drawCell(canvas, leftX, (int)topY, false);
                }
            }
        }

        boolean error = getState() == 1;
        // The path is stroked only when the board is disabled, in error state 1, or in stealth
        // mode; state 1 also switches the line to errorColor.
        boolean showPath = !isEnabled() || error || isStealthMode();
        linePaint.setColor(error ? errorColor: lineColor);

        int endIndex;
        if (showPath) {
            endIndex = 0;
            boolean pathStarted = false;
            while (endIndex < size) {
                PatternCell cell = getPattern().get(endIndex);
                // Walks the pattern in order and stops at the first cell whose flag is cleared, so
                // the line never reaches past an unselected cell.
                if (!getCells()[cell.getRow()][cell.getColumn()]) break;
                float centerX = getColumnX(cell.getColumn());
                float centerY = getRowY(cell.getRow());

                android.graphics.Path linePath = path;
                if (endIndex == 0) {
                    linePath.moveTo(centerX, centerY);
                } else {
                    linePath.lineTo(centerX, centerY);
                }

                pathStarted = true;
                ++endIndex;
            }

            // While the finger is down, or in state 2, the line trails from the last cell to the
            // last finger position; pathStarted prevents a lineTo with no starting point.
            if ((isTracking() || getState() == 2) && pathStarted) {
                path.lineTo(lastX, lastY);
            }

            canvas.drawPath(path, linePaint);
        }

        // endIndex is reused here as the row index of the 3×3 grid.
        endIndex = 0;
        while (endIndex <= 2) {
            float topY = paddingTop + endIndex * squareHeight;
            for (int j = 0; j <= 2; j++) {
                int leftX = (int)(paddingLeft + j * squareWidth);
                boolean cellState = getCells()[endIndex][j];
                drawCell(canvas, leftX, (int)topY, cellState);
            }

            endIndex++;
        }
    }

    @Override
    protected boolean onTouchCancel(MotionEvent event) {
        // A cancel discards the pattern when one is still being tracked.
        hitCell = null;
        if (isTracking()) {
            setTracking(false);
            resetPattern();

            // Listeners hear about the clear only if tracking was on.
            notifyPatternCleared();
        }

        return true;
    }

    @Override
    protected boolean onTouchStart(MotionEvent event) {
        // A new touch clears the pattern before hit detection, so the pattern starts with the cell
        // under the touch point.
        setStealthMode(false);
        resetPattern();

        float rx = event.getX();
        float ry = event.getY();

        // The returned cell becomes hitCell, so onTouchMove can time how long the finger stays on
        // it.
        PatternCell cell = detectAndAddHit(rx, ry);
        if (cell != null) {
            hitCell = cell;
            setTracking(true);
            setState(0);
            notifyCellAdded();

        } else if (isTracking()) {
            // A miss while a pattern was being tracked stops tracking and reports the clear.
            setTracking(false);
            notifyPatternCleared();
        }

        if (cell != null) {
            float centerX = getColumnX(cell.getColumn());
            float centerY = getRowY(cell.getRow());

            // Only the square around the hit cell is invalidated. Example: a center of (150, 150)
            // with 100 px squares redraws 100 to 200 on both axes.
            float squareWidth = (float)getBoardView().getSquareWidth()/2.0F;
            float squareHeight = (float)getBoardView().getSquareHeight()/2.0F;

            float invalidateLeft = centerX - squareWidth;
            int left = (int)invalidateLeft;
            float invalidateTop = centerY - squareHeight;
            int top = (int)invalidateTop;
            float invalidateRight = centerX + squareWidth;
            int right = (int)invalidateRight;
            float invalidateBottom = centerY + squareHeight;
            int bottom = (int)invalidateBottom;
            getBoardView().invalidate(left, top, right, bottom);
        }

        // Recorded even on a miss, so the path tail starts from the touch point.
        lastX = rx;
        lastY = ry;

        return true;

    }

    @Override
    protected boolean onTouchMove(MotionEvent event) {
        PatternCell cell = getCellAt(event.getX(), event.getY());
        // Staying on the first cell for over 600ms after down turns on stealth mode and marks an
        // error.
        if (event.getEventTime() - event.getDownTime() > 600L
                && hitCell != null && hitCell.equals(cell)
        ) {
            setStealthMode(true);
            setErrorState(true);
            hitCell = null;
            getBoardView().invalidate();
        } else if (hitCell != null && !hitCell.equals(cell)) {
            // Once the finger leaves the first cell, the hold check is dropped for the rest of
            // this touch.
            hitCell = null;
        }

        // Go through the historical points as well so no cell is skipped.
        int historySize = event.getHistorySize();
        int i = 0;
        // Example: with 3 historical samples, i = 0 to 2 read the history and i = 3 reads the
        // current position.
        int count = event.getHistorySize() + 1;
        while (i < count) {
            float x = i < historySize ? event.getHistoricalX(i) : event.getX();
            float y = i < historySize ? event.getHistoricalY(i) : event.getY();
            lastX = x;
            lastY = y;
            cell = detectAndAddHit(x, y);
            int patternSize = getPattern().size();
            getBoardView().invalidate();
            // Tracking and the cell-added notice fire whenever a sample hits a cell while the
            // pattern holds exactly one cell, which covers a pattern started by moving onto its
            // first cell.
            if (cell != null && patternSize == 1) {
                setTracking(true);
                notifyCellAdded();
            }

            i++;
        }

        return true;
    }

    @Override
    protected boolean onTouchEnd(MotionEvent event) {
        hitCell = null;
        // An empty pattern is ignored, so lifting without touching any cell sends no end notice.
        if (!getPattern().isEmpty()) {
            setTracking(false);
            notifyPatternEnded();
            getBoardView().invalidate();
        }

        return true;
    }

    /**
     * Shared by reset, onTouchStart and onTouchCancel: re-enables the board, empties the pattern
     * and cell flags, sets state 0 and requests a full redraw.
     */
    public void resetPattern() {
        setEnabled(true);
        getPattern().clear();
        clearCellStates();
        setState(0);
        getBoardView().invalidate();
    }

    /**
     * Lazy initializer for customSkin; it needs the outer painter's context, so it is an inner
     * class rather than a shared singleton like BitmapListFactory.
     */
    private final class CustomSkinCheck extends kotlin.jvm.internal.Lambda<Boolean> implements kotlin.jvm.functions.Function0<Boolean> {

        CustomSkinCheck() {
            super(0);
        }

        @Override
        public Boolean invoke() {
            return compute();
        }

        public final boolean compute() {
            return SkinHelper.hasCustomSkin(SkinHelper.INSTANCE, PatternPainter.this.getContext(), null, 2, null);
        }
    }
}
