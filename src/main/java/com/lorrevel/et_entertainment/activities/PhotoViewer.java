/*
 * Full-screen zoomable image viewer. It reads the "url" and "is_offline" extras and has Picasso
 * load the image into a ZoomageView, as a file path when offline or as a URL otherwise. If the url
 * extra is missing, imagePath stays empty.
 */
package com.lorrevel.et_entertainment.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.jsibbold.zoomage.ZoomageView;
import com.lorrevel.et_entertainment.R;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PhotoViewer extends AppCompatActivity {

    Toast toast;
    ZoomageView zoomageView;

    String imagePath = "";
    boolean isOffline = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);

        if (getIntent().getStringExtra("url")!= null){
            imagePath = getIntent().getStringExtra("url");
        }

        isOffline = getIntent().getBooleanExtra("is_offline",false);

        zoomageView = findViewById(R.id.zoomImageView);


        // Only exceptions thrown while the load request is set up reach this catch. The image
        // itself arrives later.
        try {


            if (isOffline){
                Picasso.with(this).load(new File(imagePath)).into(zoomageView);
            }else {
                Picasso.with(this).load(imagePath).into(zoomageView);

            }


        }catch (Exception e){

            Toast.makeText(getApplicationContext(),"Error: "+e.getMessage(),Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Cancels any earlier toast so only the newest message is visible.
     */
    private void showToastMessage(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.show();
    }
}
