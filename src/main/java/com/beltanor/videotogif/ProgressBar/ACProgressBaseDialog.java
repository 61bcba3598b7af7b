/*
 * Base for the progress dialogs. Both constructors give the window a transparent background, and
 * the one-argument form uses the ACPLDialog style. getMinimumSideOfScreen returns the shorter side
 * of the default display in pixels, so a 1080×1920 screen gives 1080.
 */
package com.beltanor.videotogif.ProgressBar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.beltanor.videotogif.R;

public abstract class ACProgressBaseDialog extends Dialog {
    protected ACProgressBaseDialog(Context context) {
        super(context, R.style.ACPLDialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    protected ACProgressBaseDialog(Context context, int theme) {
        super(context, theme);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    protected int getMinimumSideOfScreen(Context c) {
        int min;
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Display.getSize exists from HONEYCOMB_MR2 on; older devices read width and height
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            min = Math.min(size.x, size.y);
        } else {
            min = Math.min(display.getWidth(), display.getHeight());
        }
        return min;
    }
}
