/*
 * Shows short toasts, either at the default position or centred and shifted by pixel offsets.
 */
package net.taltaria.lottery.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Shows the text centred, moved by the given offsets. */
    public static void toast(Context context, String text, int xOffset, int yOffset) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // With CENTER gravity, offsets of 0 and 0 place the toast exactly at the centre.
        toast.setGravity(Gravity.CENTER, xOffset, yOffset);
        toast.show();
    }
}
