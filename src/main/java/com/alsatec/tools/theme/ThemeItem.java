package com.alsatec.tools.theme;

/**
 * One theme colour as read from the ThemeTools store, stamped with the store version it came from.
 */
public class ThemeItem {
    private final int color;
    final int version;

    ThemeItem(int color, int version) {
        this.color = color;
        this.version = version;
    }

    public int getColor() {
        return color;
    }
}
