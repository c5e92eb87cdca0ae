/*
 * A thin chaining wrapper around the platform AlertDialog.Builder. Each setter passes its argument
 * to the single wrapped builder and returns this, so calls can be chained. show and create end a
 * chain and return the Dialog. The int overloads take resource ids and the String overloads take
 * literal text.
 */
package com.alsatec.galleryvault.media.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;

public class AlertDialogBuilder{

    /**
     * One platform builder per wrapper, created in the constructor. Every setter writes into it,
     * so settings build up until show or create is called.
     */
    AlertDialog.Builder mBuilder;

    public AlertDialogBuilder(Context context) {
        mBuilder = new AlertDialog.Builder(context);
    }

    public AlertDialogBuilder setTitle(int title) {
        mBuilder.setTitle(title);
        return this;
    }

    public AlertDialogBuilder setMessage(int message) {
        mBuilder.setMessage(message);
        return this;
    }

    public AlertDialogBuilder setNegativeButton(int cancel, DialogInterface.OnClickListener onClickListener) {
        mBuilder.setNegativeButton(cancel, onClickListener);
        return this;
    }

    public AlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        mBuilder.setOnCancelListener(onCancelListener);
        return this;
    }

    /**
     * Takes a theme attribute, not a drawable id. The builder resolves it to an icon through the
     * dialog's theme.
     */
    public AlertDialogBuilder setIconAttribute(int androidAttrAlertDialogIcon) {
        mBuilder.setIconAttribute(androidAttrAlertDialogIcon);
        return this;
    }

    /**
     * Takes a drawable resource id directly, unlike setIconAttribute.
     */
    public AlertDialogBuilder setIcon(int icon) {
        mBuilder.setIcon(icon);
        return this;
    }

    /**
     * Builds and displays the dialog in one step and returns it, so the caller can dismiss it
     * later.
     */
    public Dialog show() {
        return mBuilder.show();
    }

    /**
     * Builds the dialog without showing it, so the caller must call show on the result.
     */
    public Dialog create() {
        return mBuilder.create();
    }

    /**
     * The listener gets the index of the tapped entry in items, and the list replaces any buttons'
     * role in closing the dialog.
     */
    public AlertDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener onClickListener) {
        mBuilder.setItems(items, onClickListener);
        return this;
    }

    /**
     * With false, pressing back or touching outside does not dismiss the dialog, so the
     * setOnCancelListener listener will not run.
     */
    public AlertDialogBuilder setCancelable(boolean cancelable) {
        mBuilder.setCancelable(cancelable);
        return this;
    }

    public AlertDialogBuilder setTitle(String text) {
        mBuilder.setTitle(text);
        return this;
    }

    public AlertDialogBuilder setMessage(String text) {
        mBuilder.setMessage(text);
        return this;
    }

    public AlertDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener onClickListener) {
        mBuilder.setPositiveButton(text, onClickListener);
        return this;
    }

    public AlertDialogBuilder setView(View view) {
        mBuilder.setView(view);
        return this;
    }

    /**
     * Works like setItems, but the rows come from the adapter, and the listener gets the tapped
     * row's position.
     */
    public AlertDialogBuilder setAdapter(ArrayAdapter<String> adapter, DialogInterface.OnClickListener onClickListener) {
        mBuilder.setAdapter(adapter, onClickListener);
        return this;
    }
}
