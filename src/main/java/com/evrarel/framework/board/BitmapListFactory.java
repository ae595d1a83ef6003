/*
 * Supplies a new, empty list of bitmaps through a zero-argument function; its single shared
 * instance is used as the initializer for a lazily created list.
 */
package com.evrarel.framework.board;

import android.graphics.Bitmap;

import java.util.ArrayList;

final class BitmapListFactory extends kotlin.jvm.internal.Lambda<ArrayList<Bitmap>> implements kotlin.jvm.functions.Function0<ArrayList<Bitmap>> {

    public static final BitmapListFactory INSTANCE = new BitmapListFactory();

    BitmapListFactory() {
        super(0);
    }

    @Override
    public final ArrayList<Bitmap> invoke() {
        return (ArrayList)(new java.util.ArrayList());
    }
}
