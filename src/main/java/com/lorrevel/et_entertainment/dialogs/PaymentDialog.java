/*
 * Charges the user for paid content through a server request and reports the outcome to a
 * PaymentListener, choosing the route as soon as it is constructed. Users outside Ethiopia go
 * straight to onPaymentCompleted; users inside with a stored encoded phone go directly to
 * sendPayment; users inside without one first have their number fetched by UserInfo, encoded and
 * stored in preferences, unless they are on Wi-Fi, in which case a message box is the only result.
 * sendPayment sends a PUT carrying the service id, encoded user id, country and price, then calls
 * the listener with success or failure and dismisses the dialog.
 */
package com.lorrevel.et_entertainment.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrevel.et_entertainment.AppSingleton;
import com.lorrevel.et_entertainment.R;
import com.lorrevel.et_entertainment.util.AppPreference;
import com.lorrevel.et_entertainment.util.ConfigApp;
import com.lorrevel.et_entertainment.util.PhoneUtil;
import com.lorrevel.et_entertainment.util.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class PaymentDialog {
    /*Variable for context*/
    private Context context;
    /*Variable for Dialog*/
    private Dialog dialog;

    private PaymentListener paymentListener;
    private TextView textViewMessage;
    /**
     * Sent only as the "amount" body parameter; the URL query does not include it.
     */
    private int price;

    Toast toast;

    public PaymentDialog(Context context, int price, PaymentListener paymentListener) {
        this.context = context;
        this.paymentListener = paymentListener;
        this.price = price;
        /*We call the methods which initialize views and some callbacks*/
        initializeDialog();
    }

    private void initializeDialog() {
        try {
            /*We initialize out Dialog */
            dialog = new Dialog(context);
            /*We hide dialog tittle (this statement should be written before setContentView*/
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_payment);
            // Called after setContentView to stretch the window to full width while keeping its
            // height to its content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(false);

            /*Initialize textView*/
            textViewMessage = dialog.findViewById(R.id.textViewMessage);
            // A null default means no phone has been stored yet; the stored value is already
            // encoded and goes to sendPayment unchanged.
            final String userPhoneEncoded = AppPreference.getStringPreference(context, AppPreference.KEY_PHONE, null);


            /*If the user is in ethiopia and his/her phone is not saved yet*/
            if (UserInfo.isInEthiopia(context) && userPhoneEncoded == null) {
                // On Wi-Fi the method returns before showing the dialog, and the listener gets no
                // callback on this path.
                if (PhoneUtil.isWifiInternetConnectedOrConnecting(context)) {
                    MessageBox.showDintUSeWifi(context);
                    return;
                } else {
                    dialog.show();
                    textViewMessage.setText(context.getString(R.string.geting_user_info));
                    // Asynchronous: the dialog stays up with the status text until onGetUserData
                    // or onFailed runs; storing the encoded number first lets later payments take
                    // the direct branch.
                    UserInfo.loadUserData(context, new UserInfo.OnUserDataListener() {
                        @Override
                        public void onGetUserData(String userPhone) {

                            /*We get user Phone encoded*/
                            final String userPhoneEncoded = PhoneUtil.getEncryptedUserID(userPhone);
                            /*we save Encoded Phone No to shared preference*/
                            AppPreference.setStringPreference(context, AppPreference.KEY_PHONE, userPhoneEncoded);
                            sendPayment(userPhoneEncoded);

                        }

                        @Override
                        public void onFailed() {
                            /*We close the dialog and show the failure message*/
                            dialog.dismiss();
                            // Only the message box reports this failure; paymentListener is not
                            // called.
                            MessageBox.show(context, null, context.getString(R.string.getting_user_info_failed_message));
                        }
                    });
                }

            } else if (UserInfo.isInEthiopia(context)) {

                /*If user already exists, we do payment directly*/
                /*Show dialog*/
                dialog.show();
                sendPayment(userPhoneEncoded);
            } else {
                /*For user who is not in ethiopia, we didnot need to send payment request*/
                paymentListener.onPaymentCompleted();
            }
        } catch (Exception ex) {

        }
    }


    /*Function which handles sending payment request*/
    private void sendPayment(final String userPhoneEncoded) {
        try {
            textViewMessage.setText(context.getString(R.string.processing_payment));

            // uid and serviceID travel both in the URL and in the body from getParams, which
            // Volley sends form-encoded for PUT; the query values are appended without URL
            // encoding.
            StringRequest request = new StringRequest(Request.Method.PUT, ConfigApp.PAYMENT_SDP_URL + "?serviceID=" + ConfigApp.SERVICE_ID + "&uid=" + userPhoneEncoded + "&country=" + UserInfo.getCountryCode(context), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    /*We verify if payment is completed successfully*/
                    if (response.toLowerCase().equals(ConfigApp.SDP_RESPONSE_DONE.toLowerCase())) {
                        // The listener runs before the toast and the dismiss, so it sees the
                        // dialog still showing.
                        paymentListener.onPaymentCompleted();
                        showToastMessage(context.getString(R.string.payment_done));
                    } else {
                        paymentListener.onPaymentFailed(context.getString(R.string.payment_not_completed));
                    }
                    dialog.dismiss();


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    paymentListener.onPaymentFailed(context.getString(R.string.payment_not_completed));
                    dialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("amount", String.valueOf(price));
                    params.put("serviceID", ConfigApp.SERVICE_ID);
                    params.put("uid", userPhoneEncoded);
                    return params;
                }
            };
            // Caching is turned off so each request goes to the server instead of using a stored
            // response.
            request.setShouldCache(false);
            // The shared queue receives the request tagged with ConfigApp.REQUEST_TAG, the tag
            // Volley uses to cancel all requests that carry it.
            AppSingleton.getInstance(context).addToRequestQueue(request, ConfigApp.REQUEST_TAG);
        } catch (Exception ex) {
        }
    }


    public interface PaymentListener {
        void onPaymentCompleted();

        void onPaymentFailed(String message);
    }

    /*This method toast message if its not null*/
    private void showToastMessage(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        // Cancels any earlier toast first, then shows the new one with LENGTH_LONG.
        toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();
    }
}
