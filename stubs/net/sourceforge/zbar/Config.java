package net.sourceforge.zbar;

/**
 * Stand-in for Config of the ZBar library, written for this project: names of scanner settings.
 */
public final class Config {
    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;

    private Config() {
    }
}
