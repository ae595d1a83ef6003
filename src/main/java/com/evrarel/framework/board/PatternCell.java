/*
 * Keeps the nine board positions as shared instances that never change, so cells can be compared
 * by reference and fetched by row and column.
 */
package com.evrarel.framework.board;

/**
 * One cell of the 3x3 board; there is one instance per position.
 */
public final class PatternCell {
    private static final PatternCell[][] CELLS = new PatternCell[3][3];

    static {
        for (int row = 0; row <= 2; row++) {
            for (int column = 0; column <= 2; column++) {
                CELLS[row][column] = new PatternCell(row, column);
            }
        }
    }

    private final int row;
    private final int column;

    private PatternCell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    /**
     * A row or column outside 0 to 2 throws ArrayIndexOutOfBoundsException, so callers such as
     * getCellAt check the range first.
     */
    public static PatternCell of(int row, int column) {
        return CELLS[row][column];
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}
