/*
 * Shows one news item passed in through Intent extras: its title, body, price label and an
 * optional image. The image comes from the server file root, or from a local file path when the
 * item is offline. onCreate must call loadIntentData() before initializeView() and CommentLoader,
 * because both use the fields it fills. Tapping the image opens PhotoViewer, and the save button
 * stores the item through ImageUtil and DownloadsDatabase. A banner loads on every visit, and an
 * interstitial loads on every third. When one is loaded, it is shown on back or up instead of
 * leaving.
 */
package com.lorrevel.et_entertainment.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lorrevel.et_entertainment.CommentLoader;
import com.lorrevel.et_entertainment.R;
import com.lorrevel.et_entertainment.database.DownloadsDatabase;
import com.lorrevel.et_entertainment.database.ProductsObj;
import com.lorrevel.et_entertainment.util.AppPreference;
import com.lorrevel.et_entertainment.util.ConfigApp;
import com.lorrevel.et_entertainment.util.DrawableUtil;
import com.lorrevel.et_entertainment.util.ImageUtil;
import com.lorrevel.et_entertainment.util.PaymentUtil;
import com.squareup.picasso.Picasso;

import java.io.File;

public class NewsDetailActivity extends AppCompatActivity {

    private TextView textViewTitle, textViewDescription,textViewPrice;
    private ImageView imageView;
    private Toolbar toolbar;
    private String id,title, description, thumbnail, imgSrc, contentType;
    private int price;
    Toast toast;

    /**
     * When true, thumbnail is a local file path rather than a path relative to the server root,
     * and the price label is left unset.
     */
    boolean isOffline = false;
    private RelativeLayout relativeLayoutContainer;
    boolean isFree;
    /**
     * Used only to size the placeholder drawable. They default to 1080 by 1920.
     */
    private int imageViewWidth, imageViewHeight;
    InterstitialAd mInterstitialAd;
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorBluePrimary));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorBluePrimary));
        }

        // The intent fields must be loaded before the views that display them.
        loadIntentData();
        initializeView();


        new CommentLoader(NewsDetailActivity.this,findViewById(R.id.relativeLayoutRoot),id);

        loadAd();

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // When an interstitial is loaded, the press shows it. finish() runs only when none
                // is loaded.
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }else {
                    finish();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initializeView() {

        try {

            textViewTitle = findViewById(R.id.textViewTitle);
            textViewDescription = findViewById(R.id.textViewBody);
            imageView = findViewById(R.id.imageViewNews);

            // An empty title keeps the action bar's current title.
            if (!"".equals(title)) {
                setTitle(title);
            }

            textViewTitle.setText(title);
            textViewDescription.setText(description);
            textViewPrice = findViewById(R.id.textViewProductPrice);

            relativeLayoutContainer = findViewById(R.id.relativeLayoutNewsImageContainer);



            // A thumbnail of five characters or fewer counts as no image, and the whole image
            // container is hidden.
            if (thumbnail.length()>5){
                if (!isOffline) {

                    if (thumbnail.length()>5){

                        Picasso.with(this).
                                load(ConfigApp.getServerFileRoot() + thumbnail).
                                error(DrawableUtil.getPlaceholder(imageViewWidth,imageViewHeight)).
                                placeholder(DrawableUtil.getPlaceholder(imageViewWidth,imageViewHeight)).
                                into(imageView);
                    }

                } else {
                    Picasso.with(this).
                            load(new File(thumbnail)).
                            error(DrawableUtil.getPlaceholder(imageViewWidth,imageViewHeight)).
                            placeholder(DrawableUtil.getPlaceholder(imageViewWidth,imageViewHeight)).
                            into(imageView);
                }
            }else{
            relativeLayoutContainer.setVisibility(View.GONE);
        }

            try {

                // Caps the image height at two thirds of the screen width, for example 960 px on a
                // 1440 px wide screen. Errors here are ignored so the rest of the setup still
                // runs.
                imageView.setMaxHeight(getTwoThirdsScreenWidth());


            }catch (Exception e){

            }

            // A paid item shows the number followed by the currency text from PaymentUtil, for
            // example 50 and then that suffix.
            if (!isOffline){
                if (isFree){
                    textViewPrice.setText(getString(R.string.free));
                }else {
                    textViewPrice.setText(price + PaymentUtil.getCurrency(this));
                }
            }

            findViewById(R.id.imageViewSaveButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveNews();
                }
            });


            findViewById(R.id.imageViewNews).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // PhotoViewer receives either the local path or the full server URL, and
                    // is_offline tells it which loader to use.
                    Intent intent = new Intent(NewsDetailActivity.this,PhotoViewer.class);
                    if (isOffline){
                        intent.putExtra("url",thumbnail);
                        intent.putExtra("is_offline",true);
                    }else {
                        intent.putExtra("url",ConfigApp.getServerFileRoot()+thumbnail);
                        intent.putExtra("is_offline",false);

                    }
                    startActivity(intent);

                }
            });



        }catch (Exception e){

        }

    }

    private void loadIntentData() {
        try {
            id = getIntent().getStringExtra("id");
            title = getIntent().getStringExtra("title");
            description = getIntent().getStringExtra("description");
            thumbnail = getIntent().getStringExtra("thumbnail");
            imgSrc = getIntent().getStringExtra("img_src");
            contentType = getIntent().getStringExtra("type");
            price = getIntent().getIntExtra("price", 0);
            // A missing is_free extra counts the item as free.
            isFree = getIntent().getBooleanExtra("is_free",true);
            isOffline = getIntent().getBooleanExtra("is_offline", false);
            imageViewWidth = getIntent().getIntExtra("image_width", 1080);
            imageViewHeight = getIntent().getIntExtra("image_height", 1920);

        } catch (Exception e) {
            showToastMessage(e.getMessage());
        }
    }
    /**
     * Two thirds of the screen width, e.g. 1080 becomes 720.
     */
    public static int getTwoThirdsScreenWidth() {

        // The division is done in integers and truncates: 1081 * 2 = 2162, and 2162 / 3 = 720.
        return Resources.getSystem().getDisplayMetrics().widthPixels * 2 / 3 ;
    }

    private void saveNews() {
        try {

            String imagePath= "";
            // The image is saved under a name built from id and title only when a thumbnail
            // exists. Otherwise an empty path is stored.
            if (thumbnail.length()>5){
                imagePath = ImageUtil.save(this,"news_" + id + "_" + title, imageView);
            }

            // Stored as an entry of the ConfigApp.NEWS_ID type, with empty strings in the two
            // unused text fields.
            ProductsObj productsObj = new ProductsObj(this.id,
                    this.title,
                    this.description,
                    imagePath,
                    "",
                    ConfigApp.NEWS_ID,
                    "");

            DownloadsDatabase db = new DownloadsDatabase(this);
            db.insert(productsObj);

            showToastMessage(getString(R.string.news_saved));

        } catch (Exception e) {
            // Any failure while saving the image or inserting the row shows the exception message
            // instead of the success toast.
            showToastMessage(e.getMessage());
        }
    }

    private void showToastMessage(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.show();
    }

    private void loadAd() {

        try {

            // The same request is used for the banner and the interstitial.
            AdRequest adRequest = new AdRequest.Builder().build();

            mAdView = findViewById(R.id.adView);
            mAdView.loadAd(adRequest);

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The banner becomes visible only once an ad has loaded.
                    mAdView.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }
            });

            // interstitial is loaded on every third visit
            int adCounter = AppPreference.getIntegerPreference(this, ConfigApp.AD_COUNTER, 0);
            // With the stored counter starting at 0, visits at counts 0, 3 and 6 load an
            // interstitial, and counts 1, 2, 4 and 5 do not.
            if (adCounter % 3 == 0){

                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(getString(R.string.ad_interstitial));
                mInterstitialAd.loadAd(adRequest);
            }
            adCounter++;
            // The counter is saved on every visit, so the next opening of this screen sees the new
            // count.
            AppPreference.setIntegerPreference(this, ConfigApp.AD_COUNTER, adCounter);


        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onBackPressed() {
        // Back behaves like the up button: a loaded interstitial is shown instead of leaving.
        if (mInterstitialAd != null&& mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }else {
            super.onBackPressed();
        }
    }
}
