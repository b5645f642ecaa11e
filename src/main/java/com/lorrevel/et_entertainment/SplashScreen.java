/*
 * Launch activity that starts MainActivity, registers a high-importance notification channel with
 * lights and vibration on Android 8.0 and later, and then finishes so it does not stay on the back
 * stack. Any failure while creating the channel is ignored.
 */
package com.lorrevel.et_entertainment;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        startActivity(new Intent(this,MainActivity.class));
        createNotificationChanel();
        finish();

    }


    private void createNotificationChanel(){
        try {

            // Notification channels exist only from API 26, so older devices skip this block.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                NotificationChannel notificationChannel = new NotificationChannel("my_channel_01","Simplified Coding Notification",NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("www.simplifiedcoding.net");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                // The pattern alternates off and on durations in milliseconds, beginning with a
                // 100 ms delay.
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notificationManager.createNotificationChannel(notificationChannel);

            }
        }catch (Exception e){

        }
    }

}
