/*
 * Collects a feedback message and an optional contact email and posts them through
 * FeedbackManager. onCreateView looks up the views in initView and then colours them from the
 * current ThemeData in applyTheme, which needs those view fields to be set first. Tapping the
 * toolbar action commits only when StringUtil reports phone permission; otherwise it requests that
 * permission. commitFeedBack checks the network, the content and the contact before posting, then
 * hides the keyboard, thanks the user and clears both fields.
 */
package com.alsatec.galleryvault.setting.feedback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.center.feedback.FeedbackManager;
import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.theme.ThemeData;
import com.alsatec.galleryvault.theme.ThemeUtils;
import com.alsatec.galleryvault.util.StringUtil;
import com.alsatec.tools_privacyspacy.utils.CommonUtil;
import com.alsatec.tools_privacyspacy.utils.StatusBarCompat;

import java.util.Objects;

public class FeedBackFragment extends Fragment implements View.OnClickListener  {

    private View mTopBar;
    private TextView mTopTitle;
    private TextView mTopAction;
    private LinearLayout mFeedbackLinear;
    private EditText mEtContent, mEtContacts;
    /**
     * The host activity, captured in onCreateView and used for the permission check and request.
     */
    private Context mContext;


    public static FeedBackFragment newInstance() {
        return new FeedBackFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feed_back, container, false);
        mContext = getActivity();
        initView(rootView);
        // Has to follow initView, since applyTheme dereferences the view fields that initView
        // assigns.
        applyTheme();
        return rootView;
    }

    private void initView(View rootView){

        mTopTitle = (TextView) rootView.findViewById(R.id.toolbar_title);
        mTopAction = (TextView) rootView.findViewById(R.id.top_bar_action);

        mTopTitle.setText(R.string.setting_feedback_title);
        mTopAction.setText(R.string.setting_feedback_action);
        // This resource colour is overridden a few lines later by white, so the action text is
        // shown in white.
        mTopAction.setTextColor(getResources().getColor(R.color.fineos_item_default_text));
        mTopTitle.setOnClickListener(this);
        mTopAction.setOnClickListener(this);

        mTopAction.setVisibility(View.VISIBLE);
        mTopAction.setTextColor(Color.WHITE);

        mTopBar = rootView.findViewById(R.id.top_bar);
        mFeedbackLinear = (LinearLayout) rootView.findViewById(R.id.feedback_layout);
        mEtContent = (EditText) rootView.findViewById(R.id.feedback_content);
        mEtContacts = (EditText) rootView.findViewById(R.id.feedback_contact);

    }

    /**
     * The toolbar colour is used for both the status bar and the top bar so they match. Both edit
     * fields share the body background, subtitle text colour and hint colour.
     */
    private void applyTheme() {
        ThemeData theme = ThemeUtils.getTheme(getActivity());
        int titleColor = theme.getToolBarBgColor();
        StatusBarCompat.compat(getActivity(), titleColor);
        mFeedbackLinear.setBackgroundColor(theme.getCardActivityBgColor());
        mEtContent.setBackgroundColor(theme.getBodyBgColor());
        mEtContent.setTextColor(theme.getItemSubTitleColor());
        mEtContent.setHintTextColor(theme.getEditHintColor());
        mEtContacts.setBackgroundColor(theme.getBodyBgColor());
        mEtContacts.setTextColor(theme.getItemSubTitleColor());
        mEtContacts.setHintTextColor(theme.getEditHintColor());
        mTopBar.setBackgroundColor(titleColor);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.toolbar_title:
                getActivity().finish();
                break;
            case R.id.top_bar_action:
                // Without phone permission, the tap only requests it, using the request code
                // defined in StringUtil.
                if(StringUtil.hasPhonePermission(mContext)){
                    commitFeedBack();
                }else {
                    StringUtil.requestPermission(mContext, StringUtil.PHONE_PERMISSION_REQ_CODE);
                }
                break;
        }
    }

    /**
     * The checks run in a fixed order: network, then non-blank content, then contact format. The
     * first one that fails shows its message and returns without posting.
     */
    private void commitFeedBack(){
        if(!isNetworkAvailable()){
            showDialog(getString(R.string.setting_feedback_network_error));
            return;
        }
        // Rejects empty or whitespace-only text. For example, three spaces trim to empty and
        // produce the empty-message toast.
        if(mEtContent.getText().toString().isEmpty() || mEtContent.getText().toString().trim().isEmpty()){
            Toast.makeText(getContext().getApplicationContext(), getString(R.string.setting_feedback_message_null), Toast.LENGTH_SHORT).show();
            return;
        }
        // The contact is optional, so an empty field passes. Any non-empty value must satisfy
        // StringUtil.isValidEmail, so a value like abc is rejected.
        if(!mEtContacts.getText().toString().isEmpty() && !StringUtil.isValidEmail(mEtContacts.getText().toString())){
            Toast.makeText(getContext().getApplicationContext(), getString(R.string.setting_feedback_contacts_null), Toast.LENGTH_SHORT).show();
            return;
        }

        String feedbackContent = mEtContent.getText().toString();
        String contactInfo = mEtContacts.getText().toString();
        // The SDK test comes first and short-circuits, because java.util.Objects exists only from
        // API 19.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                Objects.equals(feedbackContent, "")) {
            Toast.makeText(getContext().getApplicationContext(),
                    getString(R.string.setting_feedback_message_null), Toast.LENGTH_SHORT).show();
            return;
        }

        // The content is sent untrimmed and the contact as typed, and the last argument is passed
        // as null.
        FeedbackManager.postFeedback(getContext(),"galleryvault", feedbackContent,contactInfo,null);

        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the contacts field's window token to dismiss the soft keyboard before the thank-you
        // toast.
        inputMethodManager.hideSoftInputFromWindow(mEtContacts.getWindowToken(), 0);
        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.setting_feedback_dialog_thank), Toast.LENGTH_SHORT).show();

        // The fields are cleared only after a post, so a failed check keeps the user's text.
        mEtContacts.setText("");
        mEtContent.setText("");
    }

    /**
     * Shows a non-cancelable message dialog that closes only through OK, whose handler adds
     * nothing.
     */
    private void showDialog(String errorString){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false)
                .setMessage(errorString)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private boolean isNetworkAvailable() {
        // Delegates to CommonUtil with the host activity.
        return CommonUtil.isNetworkAvailable(getActivity());
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
