/*
 * Reads the country code from TelephonyManager synchronously. Asks the server's userinfo endpoint
 * for the phone number asynchronously through the shared Volley queue, reporting the result
 * through a two-method listener. A blank reply is treated the same as a network error.
 */
package com.lorrevel.et_entertainment.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrevel.et_entertainment.AppSingleton;

import java.util.Locale;

/**
 * The user's country, from the mobile network, and phone number, from the operator's user-info
 * service (it answers only over mobile data).
 */
public class UserInfo {

    /**
     * The network country, else the SIM country, in upper case; "" when neither is known.
     */
    public static String getCountryCode(Context context) {
        // Any failure, such as a missing telephony service, is caught here. It yields "" instead
        // of an exception.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String country = telephonyManager.getNetworkCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = telephonyManager.getSimCountryIso();
            }
            // Locale.US keeps the upper-casing stable. For example, "et" becomes "ET" even on a
            // Turkish-language device, where the default locale would change the letter i.
            return country == null ? "" : country.toUpperCase(Locale.US);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isInEthiopia(Context context) {
        // Compared against the upper-cased result, so a lower-case ISO code from the system still
        // matches. An unknown country gives "", which returns false.
        return "ET".equals(getCountryCode(context));
    }

    public static void loadUserData(Context context, final OnUserDataListener listener) {
        StringRequest request = new StringRequest(Request.Method.GET, ConfigApp.getServerRoot() + "userinfo", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A body of only whitespace counts as empty and goes to onFailed, like a network
                // error. Otherwise the trimmed body is passed on as the phone.
                if (TextUtils.isEmpty(response.trim())) {
                    listener.onFailed();
                } else {
                    listener.onGetUserData(response.trim());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFailed();
            }
        });
        // Caching is turned off, so every call asks the server again instead of reusing an earlier
        // answer.
        request.setShouldCache(false);
        // Volley delivers both the response and the error callback on the main thread, so the
        // listener may touch views directly.
        AppSingleton.getInstance(context).addToRequestQueue(request, ConfigApp.REQUEST_TAG);
    }

    public interface OnUserDataListener {
        void onGetUserData(String userPhone);

        void onFailed();
    }
}
