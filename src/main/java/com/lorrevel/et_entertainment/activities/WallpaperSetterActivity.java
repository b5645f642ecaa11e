/*
 * Shows the image file named by the image_path extra and, when the setter view is tapped, makes it
 * the device wallpaper through WallpaperManager and then closes. If the extra is missing or empty,
 * or the file cannot be decoded, bitmap stays null and a tap shows a not-found message instead.
 */
package com.lorrevel.et_entertainment.activities;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorrevel.et_entertainment.R;
import com.lorrevel.et_entertainment.dialogs.MessageBox;

public class WallpaperSetterActivity extends AppCompatActivity {

    private Bitmap bitmap;
    private ImageView imageViewViewer;
        String imagePath = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_setter);
        imageViewViewer =  findViewById(R.id.imageViewWallpaperViewer);


        if (getIntent().getStringExtra("image_path")!=null){
            imagePath = getIntent().getStringExtra("image_path");
            if (!TextUtils.isEmpty(imagePath)) {
                // decodeFile returns null for a missing or unreadable file, and the click handler
                // checks for that.
                bitmap = BitmapFactory.decodeFile(imagePath);
                imageViewViewer.setImageBitmap(bitmap);
            }
        }

        findViewById(R.id.imageViewWallpaperSetter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap != null){
                    setWallpaperBitmap(bitmap);
                }else {
                    MessageBox.show(WallpaperSetterActivity.this, null, getString(R.string.wallpaper_no_found));
                }
            }
        });
    }









    /**
     * On success, a toast confirms the change and the activity finishes. Any exception from
     * WallpaperManager is shown as a toast and the screen stays open.
     */
    private void setWallpaperBitmap(Bitmap resource){

        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            wallpaperManager.setBitmap(resource);
            showToastMessage(getString(R.string.wallpaper_changed));
            finish();
        } catch (Exception e) {
            showToastMessage(e.getMessage());
        }
    }
    Toast toast;
    /**
     * Cancels the previous toast so the new message replaces it at once.
     */
    private void showToastMessage(String message){
        if (toast!=null){
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(),message, Toast.LENGTH_LONG);
        toast.show();
    }


}
