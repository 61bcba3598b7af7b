package com.drarara.rangeseekbar;

import android.view.View;

public interface OnRangeChangeListener {
    void setRangeChangeListener(View view, double min, double max);
}
