/*
 * Bottom-sheet dialog that only passes its context and theme to BottomSheetDialog and adds no
 * behavior.
 */
package com.synevo.tomorrow.common.views;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;

public class CustomBottomSheet extends BottomSheetDialog {

    public CustomBottomSheet(Context context, int theme) {
        super(context, theme);
    }
}
