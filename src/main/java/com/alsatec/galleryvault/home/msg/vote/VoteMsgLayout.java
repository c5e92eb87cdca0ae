/*
 * Shows one vote message with a title and open and ignore buttons. Each constructor inflates the
 * detail layout into this view and wires both buttons to onClick. updateLayoutUI applies theme
 * colors and copies the inherited homeMsg's string data into the title. A click forwards open or
 * ignore to homeAdapterCallBack, then asks it to remove this item.
 */
package com.alsatec.galleryvault.home.msg.vote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.galleryvault.R;
import com.alsatec.tools.home.msg.HomeMsgLayout;
import com.alsatec.tools.theme.ThemeItem;
import com.alsatec.tools.theme.ThemeTools;
import com.alsatec.tools.theme.ThemeType;

public class VoteMsgLayout extends HomeMsgLayout implements View.OnClickListener {
    private TextView title;
    private Button open;
    private String voteHomeMsg;
    private Button ignore;
    /**
     * Cached theme item; null until the first applyTheme, and its state decides whether the
     * background is repainted.
     */
    ThemeItem toolbarBgColor;

    public VoteMsgLayout(Context context) {
        super(context);
        initLayout();
    }

    public VoteMsgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public VoteMsgLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        // attachToRoot true makes this view the parent of the inflated children, so the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.home_msg_vote_layout_detail, this, true);
        title = (TextView) findViewById(R.id.home_msg_vote_title);

        open = (Button) findViewById(R.id.home_msg_open);
        open.setOnClickListener(this);

        ignore = (Button) findViewById(R.id.home_msg_ignore);
        ignore.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_msg_ignore:
                Toast.makeText(getContext(), "you click ignore button", Toast.LENGTH_SHORT).show();
                homeAdapterCallBack.ignoreHomeMsg(getContext(), homeMsg);
                break;
            case R.id.home_msg_open:
                Toast.makeText(getContext(), "you click open button", Toast.LENGTH_SHORT).show();
                homeAdapterCallBack.openHomeMsg(getContext(), homeMsg);
                break;


        }
        // Runs after either button's action, asking the callback to remove this item at its
        // position.
        homeAdapterCallBack.requreRemoveItem(homeItem, position);
    }


    private void applyTheme() {
        ThemeTools themeTools = ThemeTools.getIns(getContext().getApplicationContext());
        // Reloads only on the first call or when tryClearCacheThemeItem returns true for the
        // cached item; otherwise the earlier background stays.
        if (toolbarBgColor == null || themeTools.tryClearCacheThemeItem(toolbarBgColor)) {
            toolbarBgColor = themeTools.readThemeItem(ThemeType.TOOLBAR_BG_COLOR);
            setBackgroundColor(themeTools.readThemeItem(ThemeType.BODY_BG_COLOR).getColor());
        }
    }

    @Override
    public void updateLayoutUI() {
        super.updateLayoutUI();
        applyTheme();
        // instanceof also rejects null data, so the title keeps its previous text when the message
        // carries no string.
        if (homeMsg.getMsgData() instanceof String) {
            voteHomeMsg = (String) homeMsg.getMsgData();
            title.setText(voteHomeMsg);
        }
    }

}
