package com.alsatec.galleryvault.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatec.galleryvault.R;
import com.alsatec.tools_privacyspacy.utils.AppLockUtil;

/**
 * First-run guide of the disguise screen. It is not cancelable; its button closes it and sets
 * "first_run" in the "magic_guide" prefs to false, so it shows only once.
 */
public class GuidePage extends DialogFragment implements View.OnClickListener {
    public static GuidePage getMagicGuideInstance() {
        return new GuidePage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.guide_page, container, false);
        root.findViewById(R.id.guide_ok).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        getActivity().getSharedPreferences(AppLockUtil.GUIDE_MAGIC, Context.MODE_PRIVATE).edit()
                .putBoolean(AppLockUtil.PREF_FIRST_RUN, false).commit();
        dismiss();
    }
}
