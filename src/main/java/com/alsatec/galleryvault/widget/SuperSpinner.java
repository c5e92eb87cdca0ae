/*
 * A clickable TextView standing in for a spinner. A click builds a fresh modal ListPopupWindow
 * over the adapter, anchored to the view. Picking an item writes String.valueOf of that item into
 * the text, reports position and id to the listener, then closes the popup. The listener hears 0
 * right after the popup shows, and 1 on every dismiss, whether by a pick or otherwise.
 */
package com.alsatec.galleryvault.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A TextView that opens a drop-down list of its adapter's items when clicked. The chosen item's text
 * is shown. The listener hears the choice and the list opening (state 0) and closing (state 1).
 */
public class SuperSpinner extends TextView {

    public interface OnPopItemClickListener {
        void onPopItemClick(SuperSpinner superSpinner, int position, long id);

        void OnPopStateChange(int state);
    }

    private ListAdapter mAdapter;
    private ListPopupWindow mPopup;
    private OnPopItemClickListener mListener;

    public SuperSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A plain TextView is not clickable, and without this taps would not reach performClick.
        setClickable(true);
    }

    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        // Shows the first item as the starting text; a null or empty adapter leaves the text as it
        // was.
        if (adapter != null && adapter.getCount() > 0) {
            setText(String.valueOf(adapter.getItem(0)));
        }
    }

    public void setOnPopItemClickListener(OnPopItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // No adapter means no popup, and a popup already showing is not opened twice; true is
        // returned either way, so the click counts as handled.
        if (mAdapter != null && (mPopup == null || !mPopup.isShowing())) {
            showPopup();
        }
        return true;
    }

    private void showPopup() {
        // A new popup is built for each open, so a changed adapter is used the next time.
        mPopup = new ListPopupWindow(getContext());
        mPopup.setAnchorView(this);
        mPopup.setAdapter(mAdapter);
        mPopup.setModal(true);
        mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setText(String.valueOf(mAdapter.getItem(position)));
                if (mListener != null) {
                    mListener.onPopItemClick(SuperSpinner.this, position, id);
                }
                // Dismissing here also fires the dismiss listener, so a pick reports the choice
                // first, then state 1.
                mPopup.dismiss();
            }
        });
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mListener != null) {
                    mListener.OnPopStateChange(1);
                }
            }
        });
        mPopup.show();
        // State 0 goes out after show(), once the popup is already on screen.
        if (mListener != null) {
            mListener.OnPopStateChange(0);
        }
    }
}
