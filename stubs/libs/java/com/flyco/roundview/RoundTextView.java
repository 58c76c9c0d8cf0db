// Stand-in for com.flyco.roundview.RoundTextView, which no registry here serves:
// a TextView with a rounded-corner background; the library's XML attributes are ignored.
package com.flyco.roundview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class RoundTextView extends TextView {
    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getBackground() == null) {
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(8 * getResources().getDisplayMetrics().density);
            bg.setColor(0x00000000);
            setBackground(bg);
        }
    }
}
