// Stand-in for the maker's JavaTESK translator library (atp text locations): a plain stand-in,
// not the original.
package com.galdafen.atp.text.location;

/** A place in a source text, line and column both counted from 1. */
public class Position {

    private final int line;
    private final int column;

    public Position(int line, int column) {
        this.line = line;
        this.column = column;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    @Override
    public String toString() {
        return line + ":" + column;
    }
}
