package com.lorrevel.et_entertainment.util;

import android.content.Context;

import com.lorrevel.et_entertainment.R;

public class PaymentUtil {

    public static String getCurrency(Context context) {
        return context.getString(R.string.currency);
    }

    /**
     * True once a payment for this item has completed (its callers store the flag).
     */
    public static boolean isPaid(Context context, String id) {
        return AppPreference.getBooleanPreference(context, getPaymentID(id), false);
    }

    public static String getPaymentID(String id) {
        return "paid_" + id;
    }
}
