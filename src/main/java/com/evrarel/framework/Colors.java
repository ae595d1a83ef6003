package com.evrarel.framework;

/**
 * Colour resources shared by the framework's boards.
 */
public final class Colors {
    /**
     * Points at this app's R class, so the framework builds only together with it.
     */
    public static final int bgColorWhite = com.evrarel.aut.ctaurus.R.color.bgColorWhite;

    private Colors() {
    }
}
