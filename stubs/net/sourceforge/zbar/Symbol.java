package net.sourceforge.zbar;

/**
 * Stand-in for Symbol of the ZBar library, written for this project: one decoded code.
 */
public class Symbol {

    private final String mData;

    Symbol(String data) {
        mData = data;
    }

    public String getData() {
        return mData;
    }
}
