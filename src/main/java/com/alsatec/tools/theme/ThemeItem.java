package com.alsatec.tools.theme;

/**
 * One theme colour as read from the ThemeTools store, stamped with the store version it came from.
 */
public class ThemeItem {
    private final ThemeType type;
    private final int color;
    final int version;

    ThemeItem(ThemeType type, int color, int version) {
        this.type = type;
        this.color = color;
        this.version = version;
    }

    public ThemeType getType() {
        return type;
    }

    public int getColor() {
        return color;
    }
}
