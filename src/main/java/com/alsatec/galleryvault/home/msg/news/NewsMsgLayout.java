/*
 * Shows one news item as a card with a title, summary, icon, poster and up, down and share
 * counters, and turns taps into news actions. Each updateLayoutUI rebuilds the child views, fills
 * them from the message's NewsBean, loads the images through Glide, applies the theme colors and
 * reloads the stored last action. lastAction is shared between click handling and tinting, and it
 * is persisted through NewsUtils. Close removes the card through the adapter callback. Up and down
 * work only until an up, down or share has been recorded. Other taps open the web detail.
 */
package com.alsatec.galleryvault.home.msg.news;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.alsatec.galleryvault.R;
import com.alsatec.tools.home.item.HomeAdapterCallBack;
import com.alsatec.tools.home.item.HomeItem;
import com.alsatec.tools.home.msg.HomeMsgLayout;
import com.alsatec.tools.theme.ThemeItem;
import com.alsatec.tools.theme.ThemeTools;
import com.alsatec.tools.theme.ThemeType;

public class NewsMsgLayout extends HomeMsgLayout implements View.OnClickListener {

    private TextView title;
    private TextView summary;
    private ImageView close;
    private ImageView icon;
    private ImageView poster;
    private TextView up;
    private TextView down;
    private TextView share;
    private NewsBean newsBean;

    /**
     * Static, so it holds the last non-zero measured width seen by any card. This lets a card that
     * has not been measured yet still size its poster.
     */
    private static int mLayoutWidth = 0;
    private static final String TAG = "wxy-" + NewsMsgLayout.class.getSimpleName();
    private RequestManager requestManager;

    private ThemeItem toolbarBgColor;
    private ThemeItem iconColor;

    public NewsMsgLayout(Context context) {
        this(context, null);
    }

    public NewsMsgLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsMsgLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rebuilds the card from scratch. Removing the old children first keeps repeated updates from
     * stacking copies of the detail layout, and clearing toolbarBgColor makes the next applyTheme
     * read the theme again.
     */
    private void initLayout() {
        removeAllViews();
        toolbarBgColor = null;
        LayoutInflater.from(getContext()).inflate(R.layout.home_msg_news_layout_detail, this, true);
        icon = (ImageView) findViewById(R.id.home_msg_news_icon);
        icon.setOnClickListener(this);
        title = (TextView) findViewById(R.id.home_msg_news_title);
        title.setOnClickListener(this);
        summary = (TextView) findViewById(R.id.home_msg_news_summary);
        summary.setOnClickListener(this);
        close = (ImageView) findViewById(R.id.home_msg_news_close);
        close.setOnClickListener(this);

        poster = (ImageView) findViewById(R.id.home_msg_news_poster);
        poster.setOnClickListener(this);

        up = (TextView) findViewById(R.id.home_msg_news_up);
        up.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_msg_news_up, 0, 0, 0);
        up.setOnClickListener(this);

        down = (TextView) findViewById(R.id.home_msg_news_down);
        down.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_msg_news_down, 0, 0, 0);
        down.setOnClickListener(this);

        share = (TextView) findViewById(R.id.home_msg_news_share);
        share.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_msg_news_share, 0, 0, 0);
        share.setOnClickListener(this);

        this.setOnClickListener(this);

        requestManager = Glide.with(this.getContext());
    }

    @Override
    public void bindAdapterCallBack(HomeAdapterCallBack adapterCallBack) {
        super.bindAdapterCallBack(adapterCallBack);
    }

    @Override
    public void bindAdapterData(HomeItem homeItem, int position) {
        super.bindAdapterData(homeItem, position);
    }

    /**
     * Last action taken on this item: -1 none, 0 close, 1 up, 2 down, 3 share, as set in onClick
     * and applyAction.
     */
    private int lastAction = -1;

    @Override
    public void updateLayoutUI() {
        super.updateLayoutUI();
        initLayout();
        if (homeMsg != null && homeMsg.getMsgData() != null) {
            Object data = homeMsg.getMsgData();
            // Only a NewsBean payload is shown; any other data leaves the texts and images as
            // inflated.
            if (data instanceof NewsBean) {
                newsBean = (NewsBean) homeMsg.getMsgData();
                updateTextView();
                loadImages();
            }
        }
        applyTheme();
        // Reloaded from storage so the next taps see the persisted action.
        lastAction = NewsUtils.getLastCustomAction(getContext());
    }

    /**
     * Reads the plugin theme colors and applies them to the background, the texts and the action
     * icons. The block runs when no theme item has been read since initLayout, or when
     * tryClearCacheThemeItem returns true for the stored toolbar item. A theme item that is
     * missing leaves that part as inflated.
     */
    private void applyTheme() {
        ThemeTools themeTools = ThemeTools.getIns(getContext().getApplicationContext());
        if (toolbarBgColor == null || themeTools.tryClearCacheThemeItem(toolbarBgColor)) {
            toolbarBgColor = themeTools.readThemeItem(ThemeType.TOOLBAR_BG_COLOR);

            ThemeItem pluginBgColor = themeTools.readThemeItem(ThemeType.PLUGIN_BG_COLOR);
            if (pluginBgColor != null) {
                setBackgroundColor(pluginBgColor.getColor());
            }

            ThemeItem pluginTitleColor = themeTools.readThemeItem(ThemeType.PLUGIN_TITLE_COLOR);
            if (pluginTitleColor != null) {
                title.setTextColor(pluginTitleColor.getColor());
                summary.setTextColor(pluginTitleColor.getColor());
                up.setTextColor(pluginTitleColor.getColor());
                down.setTextColor(pluginTitleColor.getColor());
                share.setTextColor(pluginTitleColor.getColor());
            }

            iconColor = themeTools.readThemeItem(ThemeType.PLUGIN_ICON_COLOR);
            if (iconColor != null) {
                // the chosen action is tinted with the icon color, the others stay grey
                formatTextDrawableColor(up, lastAction == 1 ? iconColor.getColor() : 0xFFC1C1C0);
                formatTextDrawableColor(down, lastAction == 2 ? iconColor.getColor() : 0xFFC1C1C0);
                formatTextDrawableColor(share, lastAction == 3 ? iconColor.getColor() : 0xFFC1C1C0);
            }
        }
    }

    /**
     * SRC_IN keeps each drawable's shape and alpha but replaces its color. The array holds the
     * left, top, right and bottom drawables, and the null ones are skipped.
     */
    private void formatTextDrawableColor(TextView textView, int colot) {
        Drawable[] drawable = textView.getCompoundDrawables();
        for (int i = 0; i < drawable.length; i++) {
            if (drawable[i] != null) {
                drawable[i].setColorFilter(colot, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    private void updateTextView() {
        if (newsBean != null) {
            title.setText(newsBean.title);
            summary.setText(newsBean.summary);
            up.setText(formatCount(newsBean.upCount));
            down.setText(formatCount(newsBean.downCount));
            share.setText(formatCount(newsBean.shareCount));
        }
    }

    /**
     * Caps long counts: 999 shows as "999", and 1000 or more shows as "999+".
     */
    private String formatCount(int count) {
        return count >= 1000 ? "999+" : String.valueOf(count);
    }

    /**
     * Expects newsBean to be set. A null or empty URL hides that image view. SOURCE keeps the
     * original downloaded data in Glide's disk cache.
     */
    private void loadImages() {
        if (!TextUtils.isEmpty(newsBean.iconUrl)) {
            icon.setVisibility(VISIBLE);
            requestManager.load(newsBean.iconUrl)
                    .crossFade()
                    .placeholder(R.mipmap.ic_launcher)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(icon);
        } else {
            icon.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(newsBean.posterUrl)) {
            poster.setVisibility(VISIBLE);
            // The poster goes into a SimpleTarget rather than straight into the view. The callback
            // can then size the view to the image before setting it.
            requestManager.load(newsBean.posterUrl)
                    .crossFade()
                    .centerCrop()
                    .placeholder(R.mipmap.ic_launcher)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    invalidate();
                    int w = resource.getIntrinsicWidth();
                    int h = resource.getIntrinsicHeight();
                    LinearLayout.LayoutParams posterParams = (LinearLayout.LayoutParams) poster.getLayoutParams();
                    // Falls back to the stored width when this card has not been measured yet.
                    if (getMeasuredWidth() > 0)
                        mLayoutWidth = getMeasuredWidth();
                    // fill the layout width and keep the poster's aspect ratio
                    posterParams.width = mLayoutWidth - posterParams.getMarginStart() - posterParams.getMarginEnd();
                    // Example: a width of 1080 with 16 px margins on each side gives 1048, and an
                    // 800x400 image then gets a height of 1048 * 400 / 800 = 524.
                    posterParams.height = (int) (posterParams.width * h / (float) (w * 1.0));
                    Log.d(TAG, "size = " + posterParams.width + "," + posterParams.height);
                    poster.setLayoutParams(posterParams);
                    poster.setImageDrawable(resource);
                }
            });
        } else {
            poster.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (newsBean != null) {
            switch (v.getId()) {
                case R.id.home_msg_news_close:
                    // Close reports the action and clears the has-news flag. It then asks the
                    // adapter to remove the item and to ignore this message.
                    lastAction = 0;
                    NewsUtils.postNewsAction(getContext(), newsBean, "close");
                    NewsUtils.setHasNews(getContext(), false);
                    homeAdapterCallBack.requreRemoveItem(homeItem, position);
                    homeAdapterCallBack.ignoreHomeMsg(getContext(), homeMsg);
                    break;
                case R.id.home_msg_news_up:
                    // Votes count only when nothing or only close was recorded. After an up, down
                    // or share, both vote buttons stay inactive, also after rebuilds, since
                    // lastAction is reloaded.
                    if (lastAction <= 0) {
                        newsBean.upCount++;
                        applyAction(1, "up", up, newsBean.upCount);
                    }
                    break;
                case R.id.home_msg_news_down:
                    if (lastAction <= 0) {
                        newsBean.downCount++;
                        applyAction(2, "down", down, newsBean.downCount);
                    }
                    break;
                case R.id.home_msg_news_share:
                    // Share has no such gate; each tap adds one and posts the action again.
                    newsBean.shareCount++;
                    applyAction(3, "share", share, newsBean.shareCount);
                    break;

                // Any other view, including the icon, title, summary, poster and the card itself,
                // opens the web detail.
                default:
                    applyWebAction();
                    break;
            }
        }
    }

    private void shareNews() {

    }

    /**
     * Records an up, down or share. It posts the action, clears the has-news flag, saves the bean
     * with its new count and persists lastAction. It then tints the pressed icon and refreshes its
     * label before telling the adapter the message was opened. iconColor must already have been
     * read by applyTheme.
     */
    private void applyAction(int whichAction, String action, TextView textView, int count) {
        NewsUtils.postNewsAction(getContext(), newsBean, action);
        NewsUtils.setHasNews(getContext(), false);
        NewsUtils.saveNewsBean(getContext(), newsBean);
        lastAction = whichAction;
        NewsUtils.setLastCustomAction(getContext(), lastAction);
        formatTextDrawableColor(textView, iconColor.getColor());
        textView.setText(formatCount(count));
        homeAdapterCallBack.openHomeMsg(getContext(), homeMsg);
    }

    /**
     * A tap does nothing when the item has no web URL. Otherwise the detail screen opens and the
     * adapter is told the message was opened.
     */
    private void applyWebAction() {
        if (!TextUtils.isEmpty(newsBean.webUrl)) {
            NewsWebActivity.gotoNewsDetail(getContext(), newsBean);
            homeAdapterCallBack.openHomeMsg(getContext(), homeMsg);
        }
    }
}
