/*
 * Holds one theme's colors as ARGB ints, plus an icon drawable id and a selection flag, with a
 * plain getter and setter for each field. ThemeActivity fills instances from color resources and
 * ThemeAdapter displays them. When a preset is picked, the adapter serializes it with Gson, so
 * each field name, including flag, becomes a key in the saved text and renaming a field changes
 * that text.
 */
package com.alsatec.galleryvault.theme;

/**
 * 记录主题包色彩
 */
public class ThemeData {


    /**
     * A drawable resource id that ThemeAdapter sets as the background of the cell's icon view.
     */
    private int iconId;//ICON编号
    //基本控件色彩
    private int activityBgColor;//子界面背景色

    /**
     * Also serves as the theme's identity: ThemeActivity flags the preset whose value equals the
     * saved theme's value, and onResume paints the toolbar and status bar with it.
     */
    private int toolBarBgColor = 0;//标题栏背景色
    private int itemTitleColor; //子栏目标题色
    private int itemSubTitleColor;//子栏目字段色

    //图库
    private int emputyTextColor; //空文字颜色
    private int emputyIconColor;//空图片颜色
    private int dividerColor;//分隔线
    private int iconColor;//icon 颜色


    //主界面
    private int bodyBgColor;//主界面背景色
    private int navigationMenuColor;//侧边栏字体颜色
    private int cardEmptyIconColor;//抽屉布局中图标颜色
    /**
     * ThemeActivity paints both its root view and its grid with this color.
     */
    private int cardActivityBgColor;//抽屉布局背景色
    private int cardEmptyTextColor;//文字中色

    //插件
    private int pluginIconColor;//插件icon
    private int pluginBgColor;//主插件背景色
    private int pluginTitleColor;//插件子标题色

    private int floatLayoutIconColor;//悬浮球icon颜色
    private int floatLayoutBgColor;//悬浮球背景色



    //系统
    private int widgetColor;//系统微调控件
    private int editHintColor;//编辑提示色
    private int defaultColor;//默认色
    /**
     * Holds display state only; after a tap the adapter leaves it true on exactly one entry, and
     * it is saved in the JSON along with the colors.
     */
    private boolean flag;//判断当前的选择状态

    //反馈
    private int edgeEffectColor;


    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public int getToolBarBgColor() {
        return toolBarBgColor;
    }

    public void setToolBarBgColor(int toolBarBgColor) {
        this.toolBarBgColor = toolBarBgColor;
    }

    public int getActivityBgColor() {
        return activityBgColor;
    }

    public void setActivityBgColor(int activityBgColor) {
        this.activityBgColor = activityBgColor;
    }

    public int getItemTitleColor() {
        return itemTitleColor;
    }

    public void setItemTitleColor(int itemTitleColorColor) {
        this.itemTitleColor = itemTitleColorColor;
    }

    public int getItemSubTitleColor() {
        return itemSubTitleColor;
    }

    public void setItemSubTitleColor(int itemSubTitleColor) {
        this.itemSubTitleColor = itemSubTitleColor;
    }

    public int getEmputyTextColor() {
        return emputyTextColor;
    }

    public void setEmputyTextColor(int emputyTextColor) {
        this.emputyTextColor = emputyTextColor;
    }

    public int getEmputyIconColor() {
        return emputyIconColor;
    }

    public void setEmputyIconColor(int emputyIconColor) {
        this.emputyIconColor = emputyIconColor;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;

    }

    public int getIconColor() {
        return iconColor;
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;

    }



    public int getBodyBgColor() {
        return bodyBgColor;
    }

    public void setBodyBgColor(int bodyBgColor) {
        this.bodyBgColor = bodyBgColor;

    }



    public int getNavigationMenuColor() {
        return navigationMenuColor;
    }

    public void setNavigationMenuColor(int navigationMenuColor) {
        this.navigationMenuColor = navigationMenuColor;

    }



    public int getWidgetColor() {
        return widgetColor;
    }

    public void setWidgetColor(int widgetColor) {
        this.widgetColor = widgetColor;

    }
    public int getPluginIconColor() {
        return pluginIconColor;
    }

    public void setPluginIconColor(int pluginIconColor) {
        this.pluginIconColor = pluginIconColor;
    }
    public int getPluginBgColor() {
        return pluginBgColor;
    }

    /**
     * Among the eight presets getThemeData builds, only index 1 sets this; the others keep the
     * value from ThemeUtils.createDefaultThemeData.
     */
    public void setPluginBgColor(int bgColor) {
        this.pluginBgColor = bgColor;

    }

    public int getPluginTitleColor() {
        return pluginTitleColor;
    }

    public void setPluginTitleColor(int pluginTitleColor) {
        this.pluginTitleColor = pluginTitleColor;

    }
    public int getEditHintColor() {
        return editHintColor;
    }

    public void setEditHintColor(int hintColor) {
        this.editHintColor = hintColor;
    }


    public int getDefaultColor() {
        return defaultColor;
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }


    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public int getFloatLayoutBgColor() {
        return this.floatLayoutBgColor;
    }

    public void setFloatLayoutBgColor(int floatLayoutBgColor) {
        this.floatLayoutBgColor = floatLayoutBgColor;
    }

    public int getFloatLayoutIconColor() {
        return this.floatLayoutIconColor;
    }

    public void setFloatLayoutIconColor(int floatLayoutIconColor) {
        this.floatLayoutIconColor = floatLayoutIconColor;
    }

    public int getEdgeEffectColor() {
        return edgeEffectColor;
    }

    public void setEdgeEffectColor(int color) {
        edgeEffectColor = color;

    }

    public int getCardActivityBgColor() {
        return cardActivityBgColor;
    }

    public void setCardActivityBgColor(int cardActivityBgColor) {
        this.cardActivityBgColor = cardActivityBgColor;
    }

    public int getCardEmptyIconColor() {
        return cardEmptyIconColor;
    }

    public void setCardEmptyIconColor(int cardEmptyIconColor) {
        this.cardEmptyIconColor = cardEmptyIconColor;
    }

    public int getCardEmptyTextColor() {
        return cardEmptyTextColor;
    }

    /**
     * Like the other card colors, this is set only by preset index 1 among the presets
     * getThemeData builds; the others keep the default.
     */
    public void setCardEmptyTextColor(int cardEmptyTextColor) {
        this.cardEmptyTextColor = cardEmptyTextColor;
    }
}
