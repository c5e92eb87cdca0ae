/*
 * Callback for a tap or a long press on a list item, given its position.
 */
package com.alsatec.galleryvault.peep.interfaces;

import android.view.View;

public interface OnRvItemClickListener {
    void onRvItemClick(View view, int position);

    void onRvItemLongClick(View view, int position);
}
