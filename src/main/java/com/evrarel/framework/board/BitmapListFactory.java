package com.evrarel.framework.board;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Supplies the empty list that PatternPainter fills with its loaded bitmaps.
 */
final class BitmapListFactory extends b.l.b.d implements b.l.a.a_2<ArrayList<Bitmap>> {

    public static final BitmapListFactory INSTANCE = new BitmapListFactory();

    BitmapListFactory() {
        super(0);
    }

    @Override
    public final ArrayList<Bitmap> a() {
        return (ArrayList)(new java.util.ArrayList());
    }
}
