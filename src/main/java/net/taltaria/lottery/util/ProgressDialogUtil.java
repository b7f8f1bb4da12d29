/*
 * Owns one non-cancellable ProgressDialog for a context. The same dialog is shown with a new
 * message and dismissed as often as needed.
 */
package net.taltaria.lottery.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtil {

    private final ProgressDialog dialog;

    public ProgressDialogUtil(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
    }

    public void showProgressDialog(String message) {
        dialog.setMessage(message);
        dialog.show();
    }

    public void dismissProgressDialog() {
        // Dismissing only when showing makes repeated calls harmless.
        if (dialog.isShowing()) dialog.dismiss();
    }
}
