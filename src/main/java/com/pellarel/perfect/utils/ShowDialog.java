/*
 * Builds a dialog with the given theme whose content is the inflated layout, without showing it.
 */
package com.pellarel.perfect.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ShowDialog {

    public static Dialog getDialog(Context context, int themeId, int layoutId) {
        Dialog dialog = new Dialog(context, themeId);
        // Inflating with a null root drops the layout's own root size, so wrap_content for both
        // dimensions is supplied below.
        View contentView = LayoutInflater.from(context).inflate(layoutId, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(contentView, layoutParams);

        return dialog;
    }
}
