/*
 * Stand-in for com.qozix.tileview's Tile (the library is served by no registry), written from the
 * app's calls only.
 */
package com.qozix.tileview.tiles;

/**
 * One tile of a detail level: its column and row, and the level's pattern (the tile file name,
 * with %d for the column and %d for the row).
 */
public class Tile {

    private final int column;
    private final int row;
    private final String pattern;

    public Tile(int column, int row, String pattern) {
        this.column = column;
        this.row = row;
        this.pattern = pattern;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public String getPattern() {
        return pattern;
    }
}
