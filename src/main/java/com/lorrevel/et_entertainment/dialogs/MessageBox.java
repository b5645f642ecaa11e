package com.lorrevel.et_entertainment.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lorrevel.et_entertainment.R;

/**
 * Alert dialogs. A null title shows none.
 */
public class MessageBox {

    public static void show(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * The listener runs only when the user answers yes.
     */
    public static void showConfirm(Context context, String title, String message, final ConfirmListener confirmListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmListener.onConfirmed();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Payment goes through the mobile operator, so it needs mobile data, not Wi-Fi.
     */
    public static void showDintUSeWifi(Context context) {
        show(context, null, context.getString(R.string.dont_use_wifi));
    }

    public interface ConfirmListener {
        void onConfirmed();
    }
}
