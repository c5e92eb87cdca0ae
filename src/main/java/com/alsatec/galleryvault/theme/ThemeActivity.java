/*
 * Shows a two-column grid of eight preset color themes, marks the one whose toolbar color matches
 * the saved theme, and recolors its own screen when the theme changes. onCreate builds the list
 * with getThemeData, hands that same list object to ThemeAdapter, and registers mRecerver for
 * THEME_CHANGE; onDestroy unregisters it. When a cell is tapped, the adapter saves that preset,
 * moves the selection flag in the shared list and broadcasts THEME_CHANGE. The receiver then
 * refreshes the grid and runs onResume, which paints the status bar, toolbar and backgrounds from
 * the saved theme.
 */
package com.alsatec.galleryvault.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.alsatec.galleryvault.R;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.animation.overscroll.OverScrollDecoratorHelper;
import com.alsatec.tools_privacyspacy.utils.EdgeEffectHelper;
import com.alsatec.tools_privacyspacy.utils.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

public class ThemeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ThemeActivity";

    /**
     * Used both for the receiver's filter here and for the broadcast ThemeAdapter sends after a
     * pick, so the two sides must keep the same string or the page will not refresh.
     */
    public static final String THEME_CHANGE = "android.intent.action.THEME_CHANGED";
    private Toolbar mToolbar;
    private TextView mTopTitle;
    private RecyclerView mRecyclerView;
    private ThemeAdapter mAdapter;
    /**
     * The eight presets from getThemeData in grid order; the adapter keeps this same list and
     * edits its flags in place, so notifyDataSetChanged shows the new selection without rebuilding
     * the list.
     */
    private List<ThemeData> mList;
    /**
     * Repainted in onResume with the theme's card activity background color, together with the
     * grid.
     */
    private View mRootView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_theme);
        mRootView = findViewById(R.id.id_main_content);
        mToolbar = (Toolbar) findViewById(R.id.top_bar);
        mTopTitle = (TextView) findViewById(R.id.toolbar_title);
        // The title also works as a back control: onClick finishes the activity when it is tapped.
        mTopTitle.setText(R.string.setting_theme);
        mTopTitle.setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Must run before the adapter is created, because the constructor stores the mList
        // reference and would otherwise receive null.
        getThemeData();
        mAdapter = new ThemeAdapter(this, mList);
        mRecyclerView.setAdapter(mAdapter);
        // Two spans give the left column even positions and the right column odd positions, which
        // SpaceItemDecoration relies on.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Rect offsets are in pixels, so items are spaced by 6 px regardless of screen density.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(6));
        OverScrollDecoratorHelper.setUpOverScroll(mRecyclerView, 0);

        IntentFilter filter = new IntentFilter(THEME_CHANGE);
        // Registered for the whole life of the activity rather than only while resumed, so a pick
        // still refreshes the page.
        registerReceiver(mRecerver, filter);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(mRecerver);
    }

    /**
     * Gives every cell a top gap and splits the horizontal gap so that the outer edges and the gap
     * between the two columns come out equal.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = space;
            // Add left space to left child and add right space to right child.
            // The other children only add the center space avaerage devided.
            if (parent.getChildPosition(view) % 2 == 0) {
                outRect.left = space;
                outRect.right = space / 2;
            } else {
                outRect.left = space / 2;
                outRect.right = space;
            }
        }
    }

    private BroadcastReceiver mRecerver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores any intent whose action is not THEME_CHANGE, even though the filter only
            // admits that action.
            if (THEME_CHANGE.equals(intent.getAction())) {
                // The adapter has already moved the flag in the shared list before broadcasting,
                // so redrawing shows the new check mark.
                mAdapter.notifyDataSetChanged();
                // Re-reads the saved theme and repaints the status bar, toolbar and backgrounds,
                // so the page takes on the picked colors at once.
                onResume();
            }
        }
    };


    /*
        *获取现有主题包
        */
    private void getThemeData() {
        // Builds a new list on each call with eight entries in grid order; the list index is also
        // the position the adapter uses for its statistics label.
        mList = new ArrayList();
        // Returns null when no theme has been saved yet; the fixed fallback color is then used
        // only for the match below.
        ThemeData themeData = ThemeUtils.getTheme(this);
        int themeColor = (themeData == null) ? 0xff4949b2 : themeData.getToolBarBgColor();
        for (int i = 0; i < 8; i++) {
            // Each preset starts from the defaults and overrides only some fields. Case 1 also
            // sets the background, text, divider, plugin, float layout and card colors, while
            // every other case sets only the icon, toolbar, widget, plugin icon and edge effect
            // colors.
            ThemeData localData = ThemeUtils.createDefaultThemeData(getResources());
            switch (i) {
                case 0:
                    localData.setIconId(R.drawable.theme_icon_1);
                    localData.setToolBarBgColor(getResources().getColor(R.color.theme_purple_toolbar_bg_color));
                    localData.setWidgetColor(getResources().getColor(R.color.theme_purple_widget_color));
                    localData.setPluginIconColor(getResources().getColor(R.color.theme_purple_plugin_icon_color));
                    localData.setEdgeEffectColor(getResources().getColor(R.color.theme_purple_edge_effect_color));

                    break;
                case 1:
                    // Position 1 uses theme_icon_8, while every other position uses the drawable
                    // numbered one above its index.
                    localData.setIconId(R.drawable.theme_icon_8);
                    localData.setActivityBgColor(getResources().getColor(R.color.theme_black_activity_bg_color));
                    localData.setToolBarBgColor(getResources().getColor(R.color.theme_black_toolbar_bg_color));
                    localData.setWidgetColor(getResources().getColor(R.color.theme_black_widget_color));
                    localData.setBodyBgColor(getResources().getColor(R.color.theme_black_body_bg_color));
                    localData.setItemTitleColor(getResources().getColor(R.color.theme_black_item_title_color));
                    localData.setItemSubTitleColor(getResources().getColor(R.color.theme_black_item_sub_title_color));
                    localData.setDividerColor(getResources().getColor(R.color.theme_black_divider_color));
                    localData.setIconColor(getResources().getColor(R.color.theme_black_icon_color));
                    localData.setNavigationMenuColor(getResources().getColor(R.color.theme_black_navigation_menu_color));
                    localData.setPluginIconColor(getResources().getColor(R.color.theme_black_plugin_icon_color));
                    localData.setPluginBgColor(getResources().getColor(R.color.theme_black_plugin_bg_color));
                    localData.setPluginTitleColor(getResources().getColor(R.color.theme_black_plugin_title_color));
                    localData.setEditHintColor(getResources().getColor(R.color.theme_black_edit_hint_color));
                    localData.setDefaultColor(getResources().getColor(R.color.theme_black_default_color));
                    localData.setFloatLayoutBgColor(getResources().getColor(R.color.theme_black_float_layout_bg_color));
                    localData.setFloatLayoutIconColor(getResources().getColor(R.color.theme_black_float_layout_icon_color));
                    localData.setEmputyIconColor(getResources().getColor(R.color.theme_black_emputy_icon_color));
                    localData.setEmputyTextColor(getResources().getColor(R.color.theme_black_emputy_text_color));
                    localData.setEdgeEffectColor(getResources().getColor(R.color.theme_black_edge_effect_color));
                    localData.setCardActivityBgColor(getResources().getColor(R.color.theme_black_card_activity_bg_color));
                    localData.setCardEmptyIconColor(getResources().getColor(R.color.theme_black_card_empty_icon_color));
                    localData.setCardEmptyTextColor(getResources().getColor(R.color.theme_black_card_empty_text_color));
                    break;
                case 2:
                    localData.setIconId(R.drawable.theme_icon_2);
                    localData.setToolBarBgColor(getResources().getColor(R.color.theme_orange_toolbar_bg_color));
                    localData.setWidgetColor(getResources().getColor(R.color.theme_orange_widget_color));
                    localData.setPluginIconColor(getResources().getColor(R.color.theme_orange_plugin_icon_color));
                    localData.setEdgeEffectColor(getResources().getColor(R.color.theme_orange_edge_effect_color));
                    break;
                case 3:
                    localData.setIconId(R.drawable.theme_icon_3);
                    localData.setToolBarBgColor(getResources().getColor(R.color.theme_green_toolbar_bg_color));
                    localData.setWidgetColor(getResources().getColor(R.color.theme_green_widget_color));
                    localData.setPluginIconColor(getResources().getColor(R.color.theme_green_plugin_icon_color));
                    localData.setEdgeEffectColor(getResources().getColor(R.color.theme_green_edge_effect_color));
                    break;
                case 4:
                    localData.setIconId(R.drawable.theme_icon_4);
                    localData.setToolBarBgColor(getResources().getColor(R.color.theme_brown_toolbar_bg_color));
                    localData.setWidgetColor(getResources().getColor(R.color.theme_brown_widget_color));
                    localData.setPluginIconColor(getResources().getColor(R.color.theme_brown_plugin_icon_color));
                    localData.setEdgeEffectColor(getResources().getColor(R.color.theme_brown_edge_effect_color));
                    break;
                case 5:
                    localData.setIconId(R.drawable.theme_icon_5);
                    localData.setToolBarBgColor(getResources().getColor(R.color.theme_blue_toolbar_bg_color));
                    localData.setWidgetColor(getResources().getColor(R.color.theme_blue_widget_color));
                    localData.setPluginIconColor(getResources().getColor(R.color.theme_blue_plugin_icon_color));
                    localData.setEdgeEffectColor(getResources().getColor(R.color.theme_blue_edge_effect_color));
                    break;
                case 6:
                    localData.setIconId(R.drawable.theme_icon_6);
                    localData.setToolBarBgColor(getResources().getColor(R.color.theme_dark_toolbar_bg_color));
                    localData.setWidgetColor(getResources().getColor(R.color.theme_dark_widget_color));
                    localData.setPluginIconColor(getResources().getColor(R.color.theme_dark_plugin_icon_color));
                    localData.setEdgeEffectColor(getResources().getColor(R.color.theme_dark_edge_effect_color));
                    break;
                case 7:
                    localData.setIconId(R.drawable.theme_icon_7);
                    localData.setToolBarBgColor(getResources().getColor(R.color.theme_grey_toolbar_bg_color));
                    localData.setWidgetColor(getResources().getColor(R.color.theme_grey_widget_color));
                    localData.setPluginIconColor(getResources().getColor(R.color.theme_grey_plugin_icon_color));
                    localData.setEdgeEffectColor(getResources().getColor(R.color.theme_grey_edge_effect_color));
                    break;
                default:
                    break;
            }
            //选择状态,获取现有颜色,判断当前选择标志
            if (localData.getToolBarBgColor() == themeColor) {
                localData.setFlag(true);
            } else {
                localData.setFlag(false);
            }

            // The position in the list is the grid position, and the adapter reads it back from
            // the view tag when a cell is tapped.
            mList.add(localData);
        }

    }

    private void appEdgeEffectColor() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                ThemeData localTheme = ThemeUtils.getTheme(ThemeActivity.this);
                EdgeEffectHelper.setEdgeGlowColor(mRecyclerView, localTheme.getEdgeEffectColor());
            }
        });
    }


    //判断颜色是否为指定颜色
    private boolean checkColor(int themeColor) {
        return themeColor == 0xff2b2c2d;
    }

    protected void onResume() {
        super.onResume();
        // Runs both from the lifecycle and from the receiver after a pick, so the saved theme is
        // read fresh each time.
        ThemeData localData = ThemeUtils.getTheme(this);
        int toolbarColor = localData.getToolBarBgColor();
        // Tints the status bar with the toolbar color so that the two match.
        StatusBarCompat.compat(this, toolbarColor);//状态栏着色
        mToolbar.setBackgroundColor(localData.getToolBarBgColor());
        // The grid and the root view both use the card activity background color, so the whole
        // page behind the cells takes the theme's background.
        mRecyclerView.setBackgroundColor(localData.getCardActivityBgColor());
        mRootView.setBackgroundColor(localData.getCardActivityBgColor());
    }

    @Override
    public void onClick(View view) {
        // In the shown code, only the toolbar title has this activity as its click listener.
        int id = view.getId();
        switch (id) {
            case R.id.toolbar_title:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
