/*
 * Binds the theme presets to grid cells and turns a tap into a theme switch. Each cell shows its
 * preset's icon and, when the flag is set, a check mark tinted with the preset's widget color. A
 * tap saves the preset as Gson JSON through ThemeUtils and logs the choice. It then writes the
 * tools data, moves the flag to the tapped entry and broadcasts ThemeActivity.THEME_CHANGE so the
 * activity redraws.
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
import com.alsatec.galleryvault.util.AppStatistics;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.MyViewHolder> {
    private LayoutInflater mInflater;
    private List<ThemeData> mList;
    private Context mContext;

    public ThemeAdapter(Context context, List<ThemeData> data) {
        // Keeps the caller's list, so flag changes made here are the same ones ThemeActivity sees.
        mList = data;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public ImageView flag;
        public RelativeLayout item;

        public MyViewHolder(View view) {
            super(view);

            icon = (ImageView) view.findViewById(R.id.theme_icon);
            flag = (ImageView) view.findViewById(R.id.choose_flag);
            // Set once for each holder; binding only tints this drawable and shows or hides it.
            flag.setBackgroundResource(R.drawable.ic_theme_select);
            item = (RelativeLayout) view.findViewById(R.id.item_theme);
        }
    }

    //创建新View，被LayoutManager所调用
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = mInflater.inflate(R.layout.theme_item, viewGroup, false);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    //将数据与界面进行绑定的操作
    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
        ThemeData bean = mList.get(position);
        myViewHolder.icon.setBackgroundResource(bean.getIconId());
        //判断标志颜色
        if (bean.isFlag()) {
            myViewHolder.flag.setVisibility(View.VISIBLE);
            // SRC_IN keeps the drawable's shape and replaces its color with the preset's widget
            // color.
            myViewHolder.flag.getBackground().setColorFilter(bean.getWidgetColor(), PorterDuff.Mode.SRC_IN);
        } else {
            myViewHolder.flag.setVisibility(View.GONE);
        }
        // The tag is read back when the cell is clicked, so the handler uses the position stored
        // at the last bind.
        myViewHolder.item.setTag(position);
        myViewHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Gson mGson = new Gson();
                int position = (int) view.getTag();
                ThemeUtils.saveTheme(mContext, mGson.toJson(mList.get(position)));
                // The label is built from the list position, not from the drawable number, so
                // position 1 is logged as theme_icon_1.
                AppStatistics.countEvent(mContext, "flank_theme", "theme_choice", "theme_icon_" + position);

                Map<String, String> mapIn = new HashMap();
                mapIn.put("theme_choice", "theme_icon_" + position);
                ThemeUtils.writeThemeToolsData(mContext, mList.get(position));
                // Clearing every flag and then setting only the tapped one leaves exactly one
                // entry flagged.
                cleanThemeFlag();
                mList.get(position).setFlag(true);
                Intent intent = new Intent(ThemeActivity.THEME_CHANGE);
                // The adapter does not notify itself; the activity's receiver calls
                // notifyDataSetChanged when this broadcast arrives.
                mContext.sendBroadcast(intent);
            }

        });
    }
    private void cleanThemeFlag() {
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            mList.get(i).setFlag(false);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
