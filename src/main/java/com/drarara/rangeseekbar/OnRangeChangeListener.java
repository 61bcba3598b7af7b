/*
 * Callback contract that receives a view along with a new minimum and maximum range.
 */
package com.drarara.rangeseekbar;

import android.view.View;

public interface OnRangeChangeListener {
    void onRangeChanged(View view, double min, double max);
}
