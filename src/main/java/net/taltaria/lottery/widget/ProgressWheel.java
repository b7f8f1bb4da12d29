package net.taltaria.lottery.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The forum's name for the same spinning wheel as LCProgressWheel.
 */
public class ProgressWheel extends LCProgressWheel {

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
