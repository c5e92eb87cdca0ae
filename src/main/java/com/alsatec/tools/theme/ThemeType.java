package com.alsatec.tools.theme;

/**
 * The theme colours that screens read from ThemeTools, each with the colour of the default theme.
 */
public enum ThemeType {
    ACTIVITY_BG_COLOR(0xfff5f5f5),
    TOOLBAR_BG_COLOR(0xff4949b2),
    DIVIDER_COLOR(0xffe0e0e0),
    ITEM_TITLE_COLOR(0xff212121),
    ITEM_SUB_TITLE_COLOR(0xff757575),
    ACTIVITY_CARD_BG_COLOR(0xffeeeeee),
    BODY_BG_COLOR(0xffffffff),
    EDGE_EFFECT_COLOR(0xff4949b2),
    EMPTY_ICON_COLOR(0xffbdbdbd),
    EMPTY_TEXT_COLOR(0xff9e9e9e),
    PLUGIN_BG_COLOR(0xffffffff),
    PLUGIN_ICON_COLOR(0xff4949b2),
    PLUGIN_TITLE_COLOR(0xff424242),
    WIDGET_COLOR(0xffff5a5f);

    private final int defaultColor;

    ThemeType(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    public int getDefaultColor() {
        return defaultColor;
    }
}
