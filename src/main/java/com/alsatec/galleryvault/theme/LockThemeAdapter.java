/*
 * Binds LockThemeData entries into grid cells: it shows each preview icon, shows a tinted check
 * mark on the flagged entry, and routes taps by position. Tapping the first cell calls
 * setDefaultIcon on the host, the last cell calls startMediaStore, and any other cell opens
 * LockThemePreviewActivity with the entry as the "themeInfo" extra. The list is the host's mList
 * held by reference, so flag changes made there appear after notifyDataSetChanged. The context
 * must be a LockThemeActivity, because the first and last cells cast it to that type.
 */
package com.alsatec.galleryvault.theme;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alsatec.galleryvault.R;

import java.util.List;

public class LockThemeAdapter extends RecyclerView.Adapter<LockThemeAdapter.MyViewHolder> {

    private LayoutInflater mInflater;
    private List<LockThemeData> mList;
    private Context mContext;

    public LockThemeAdapter(Context context, List<LockThemeData> mList){
        this.mList = mList;
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LockThemeAdapter.MyViewHolder viewHolder = new LockThemeAdapter.MyViewHolder(mInflater.inflate(R.layout.lock_theme_item, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final LockThemeAdapter.MyViewHolder holder, final int position) {

        LockThemeData lockThemeData = mList.get(position);
        holder.icon.setBackgroundResource(lockThemeData.iconId);
        if(lockThemeData.flag){
            holder.flag.setVisibility(View.VISIBLE);
            // The theme is read on each bind of a flagged cell; when it is null, the fixed
            // fallback colour below is used.
            ThemeData themeData = ThemeUtils.getTheme(mContext);
            int widgetColor;
            if (themeData == null) {
                widgetColor = 0xff4949b2; //default value
            } else {
                widgetColor = themeData.getWidgetColor();
            }
            // SRC_IN keeps the check-mark shape but paints it in widgetColor.
            holder.flag.getBackground().setColorFilter(widgetColor, PorterDuff.Mode.SRC_IN);
        }else{
            holder.flag.setVisibility(View.GONE);
        }
        // The tag holds the bound position; notifyDataSetChanged rebinds every cell, so the tag
        // stays current for this fixed-size list.
        holder.item.setTag(position);
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position;
                position = (int)v.getTag();
                // With seven entries: position 0 resets to the default, position 6 opens the
                // picker, and positions 1 to 5 open the preview.
                if(position == 0){
                    ((LockThemeActivity)mContext).setDefaultIcon();
                }else if(position == mList.size()-1) {
                    ((LockThemeActivity)mContext).startMediaStore();
                }else {
                    Intent intent = new Intent(mContext, LockThemePreviewActivity.class);
                    // The entry travels as a serialized extra, so the preview works on a copy and
                    // its changes don't reach mList.
                    intent.putExtra("themeInfo", mList.get(position));
                    mContext.startActivity(intent);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        public RelativeLayout item;
        public ImageView icon;
        public ImageView flag;

        public MyViewHolder(View view){
            super(view);
            icon = (ImageView) view.findViewById(R.id.theme_icon);
            flag = (ImageView) view.findViewById(R.id.choose_flag);
            // The check-mark drawable is set once per holder; its tint and visibility are set on
            // each bind.
            flag.setBackgroundResource(R.drawable.ic_theme_select);
            item = (RelativeLayout) view.findViewById(R.id.item_theme);
        }
    }
}
