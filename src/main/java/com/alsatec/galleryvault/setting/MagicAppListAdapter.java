/*
 * Shows a fixed grid of six choices, each built from a name string and an icon taken from parallel
 * arrays. The entry whose index is stored under "magic_select_item" in "GalleryVaultPrefs" gets a
 * tinted selection mark. The constructor loads that stored index, defaulting to 0, and the current
 * theme. A click on an item saves its position, tells the registered listener, and rebinds every
 * row so the mark moves. Storing -1 through setAppSelected clears the mark, because binding only
 * shows it for a non-negative index equal to the row position.
 */
package com.alsatec.galleryvault.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.theme.ThemeData;
import com.alsatec.galleryvault.theme.ThemeUtils;

public class MagicAppListAdapter extends RecyclerView.Adapter {
    private static final String TAG = "MagicAppListAdapter";

    private Context mContext;

    private ThemeData mThemeData;

    private OnMagicAppListListener mMagicListListener;

    /**
     * magic app list data info
     */
    private static final int magicNameRes[] = { R.string.setting_magic_app_name0, R.string.setting_magic_app_name1,
            R.string.setting_magic_app_name2, R.string.setting_magic_app_name3, R.string.setting_magic_app_name4,
            R.string.setting_magic_app_name5};

    private static final int magicIconRes[] = { R.drawable.ic_launcher, R.drawable.ic_calculator,
            R.drawable.ic_record, R.drawable.ic_radio, R.drawable.ic_notes, R.drawable.ic_compass};

    /**
     * Holds the selected position, or -1 for none; it is kept in step with the stored preference
     * by setAppSelected.
     */
    private int mMagicSelected;

    public MagicAppListAdapter(Context context) {

        mContext = context;

        mMagicSelected = context.getSharedPreferences("GalleryVaultPrefs", Context.MODE_PRIVATE).getInt("magic_select_item", 0);

        mThemeData = ThemeUtils.getTheme(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root's layout_* attributes from the item XML are
        // not applied by the inflater.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.magic_app_list_item, null);
        return new MagicAppListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MagicAppListViewHolder viewHolder = (MagicAppListViewHolder) holder;

        Log.d(TAG, "onBindViewHolder: mMagicSelected:" + mMagicSelected + " position:" + position);

        // Only one row can match, so at most one selection mark is visible at a time.
        if (mMagicSelected >= 0 && mMagicSelected == position) {
            viewHolder.itemSelected.setVisibility(View.VISIBLE);
            // SRC_IN keeps the drawable's shape but paints it entirely in the theme's widget
            // color.
            viewHolder.itemSelected.getBackground().setColorFilter(mThemeData.getWidgetColor(), PorterDuff.Mode.SRC_IN);
        } else {
            viewHolder.itemSelected.setVisibility(View.INVISIBLE);
        }

        viewHolder.magicAppIconBg.getBackground().setColorFilter(mThemeData.getCardActivityBgColor(), PorterDuff.Mode.SRC_IN);

        viewHolder.itemAppLabel.setText(magicNameRes[position]);
        viewHolder.itemAppLabel.setTextColor(mThemeData.getItemSubTitleColor());
        viewHolder.itemAppIcon.setImageResource(magicIconRes[position]);

    }

    @Override
    public int getItemCount() {
        // This count is hard-coded and must match the length of both resource arrays, or binding
        // reads past their end.
        return 6;
    }

    public void setItemClickListener(OnMagicAppListListener l) {
        mMagicListListener = l;
    }

    /**
     * This writes synchronously and updates the field, but does not notify the adapter; callers
     * that need rows redrawn must trigger a rebind themselves.
     */
    public void setAppSelected(Context context, int itemId) {
        SharedPreferences sharePref = context.getSharedPreferences("GalleryVaultPrefs",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePref.edit();
        editor.putInt("magic_select_item",itemId);
        editor.commit();
        mMagicSelected = itemId;
    }

    public interface OnMagicAppListListener {
        void OnClickMagicItemList(int position);
    }

    private class MagicAppListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        FrameLayout magicAppIconBg;
        ImageView itemAppIcon;
        TextView itemAppLabel;
        ImageView itemSelected;

        public MagicAppListViewHolder(View itemView) {
            super(itemView);
            magicAppIconBg = (FrameLayout)itemView.findViewById(R.id.magic_app_icon_bg);
            magicAppIconBg.setBackgroundResource(R.drawable.ic_bg_magic_app);
            itemAppIcon = (ImageView) itemView.findViewById(R.id.magic_app_icon);
            itemAppLabel = (TextView) itemView.findViewById(R.id.magic_app_label);
            itemSelected = (ImageView) itemView.findViewById(R.id.app_selected_tip);
            itemSelected.setBackgroundResource(R.drawable.ic_theme_select);
            View appItem = itemView.findViewById(R.id.magic_app_item);
            appItem.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The layout position can be -1 (no position) while the layout is changing, which the
            // range check below filters out.
            int position = getLayoutPosition();
            Log.d(TAG, "onClick: position:" + position);
            if (position >= 0 && position < 6) {
                setAppSelected(mContext, position);
                // The listener is used without a null check, so setItemClickListener must be
                // called before any item can be clicked.
                mMagicListListener.OnClickMagicItemList(position);
                // A full rebind is needed so the old row hides its mark and the new row shows it.
                notifyDataSetChanged();
            }
        }
    }
}
