package com.evrarel.framework.board;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Reads skin resources, by id or by name in a package, and the app's custom_skin setting. Each
 * call takes the helper first, and last a mask of the arguments left at their defaults (0x2 the id,
 * 0x4 the name, 0x8 the package) and an unused marker.
 */
public final class SkinHelper {
    public static final SkinHelper INSTANCE = new SkinHelper();

    private SkinHelper() {
    }

    /**
     * The decoded drawable, or null when there is none.
     */
    public static Bitmap loadBitmap(SkinHelper helper, Resources res, int id, String name, String pkg, int mask, Object marker) {
        int resId = resolve(res, id, name, pkg, "drawable", mask);
        return resId == 0 ? null : BitmapFactory.decodeResource(res, resId);
    }

    public static int getColor(SkinHelper helper, Resources res, int id, String name, String pkg, int mask, Object marker) {
        // Unlike loadBitmap there is no 0 check, so an unresolved colour makes Resources throw
        // NotFoundException.
        return res.getColor(resolve(res, id, name, pkg, "color", mask), null);
    }

    public static int getInteger(SkinHelper helper, Resources res, int id, String name, String pkg, int mask, Object marker) {
        return res.getInteger(resolve(res, id, name, pkg, "integer", mask));
    }

    /**
     * The boolean custom_skin, false unless set, in the SharedPreferences named after the package
     * (0x2: the context's own).
     */
    public static boolean hasCustomSkin(SkinHelper helper, Context context, String pkg, int mask, Object marker) {
        if ((mask & 0x2) != 0) {
            // 0x2 here means the package was left at its default.
            pkg = context.getPackageName();
        }
        return context.getSharedPreferences(pkg, Context.MODE_PRIVATE).getBoolean("custom_skin", false);
    }

    /**
     * The id itself, else the name's id in the package; 0 when neither is given or found.
     */
    private static int resolve(Resources res, int id, String name, String pkg, String type, int mask) {
        // With 0x2 set, the id counts as defaulted and is ignored even when it is non-zero.
        if ((mask & 0x2) == 0 && id != 0) {
            return id;
        }
        if ((mask & 0x4) != 0 || name == null) {
            return 0;
        }
        // With 0x8 no default package is passed, so only a name that carries its own package is
        // found.
        return res.getIdentifier(name, type, (mask & 0x8) != 0 ? null : pkg);
    }
}
