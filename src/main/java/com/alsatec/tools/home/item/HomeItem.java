/*
 * A plain generic holder for one home-list row: a view type set at construction and settable
 * later, plus an id, name, default flag and a payload of type T. Unset fields keep Java defaults:
 * id 0, name and data null, flag false.
 */
package com.alsatec.tools.home.item;

/**
 * One row of a home list: its view type, an id, a name, a default flag and its data.
 */
public class HomeItem<T> {
    private int viewType;
    private int viewId;
    private String viewName;
    private boolean isDefault;
    /**
     * For message rows this is the HomeMsg that HomeMsgLayout casts it to.
     */
    private T viewData;

    public HomeItem(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public T getViewData() {
        return viewData;
    }

    public void setViewData(T viewData) {
        this.viewData = viewData;
    }
}
