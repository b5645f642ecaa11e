/*
 * Shows one ringtone or other audio item described by intent extras, and lets the user preview it,
 * pay for it, download it or set it as a ringtone. onCreate reads the extras first, because the
 * toolbar color, the price text and both click handlers depend on them. The download button goes
 * through a storage-permission check and then opens a payment dialog, starts the download, or, for
 * items already on the device, opens the ringtone setter dialog. Playback goes through one
 * RingtonePlayer, and audio focus is requested once so that losing focus pauses it. The running
 * activity is reachable through instance() and is cleared again in onDestroy.
 */
package com.lorrevel.et_entertainment.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.lorrevel.et_entertainment.CommentLoader;
import com.lorrevel.et_entertainment.R;
import com.lorrevel.et_entertainment.RingtonePlayer;
import com.lorrevel.et_entertainment.dialogs.ContentDownloadDialog;
import com.lorrevel.et_entertainment.dialogs.MessageBox;
import com.lorrevel.et_entertainment.dialogs.PaymentDialog;
import com.lorrevel.et_entertainment.dialogs.RingtoneSetterDialog;
import com.lorrevel.et_entertainment.util.AppPreference;
import com.lorrevel.et_entertainment.util.ConfigApp;
import com.lorrevel.et_entertainment.util.PaymentUtil;
import com.squareup.picasso.Picasso;

import java.io.File;

public class RingtoneDetailActivity extends AppCompatActivity {


    private Toolbar toolbar;
    /**
     * Filled by loadIntentData. When online, thumbnail and ringtonePath are appended to
     * ConfigApp.getServerFileRoot(). When offline, ringtonePath is used as given and imgSrc names
     * a local image file.
     */
    private String id,title, description, ringtonePath,thumbnail;
    private TextView textViewTitle, textViewDescription, textViewPrice;
    private Button buttonDownload,buttonPlay;
    private CircularImageView imageViewIcon;
    /**
     * Whole amount shown with PaymentUtil's currency suffix; it is 0 when the extra is missing.
     */
    private int price;
    private String contentType;
    private RingtonePlayer ringtonePlayer;
    /**
     * True for an item already on the device: the download button then offers to set it as the
     * ringtone, with no payment or download.
     */
    boolean isOffline = false;
    private String imgSrc;
    private AudioManager am;
    /**
     * Defaults to true when the is_free extra is absent, so such an item never reaches the payment
     * dialog.
     */
    boolean isFree;
    /**
     * Returns the activity that most recently ran onStart, or null before that or once that
     * activity has been destroyed.
     */
    public static RingtoneDetailActivity instance(){
        return inst;
    }
    @Override
    public void onStart() {
        super.onStart();
        inst = this;
    }
    private static RingtoneDetailActivity inst;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_detail);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Must run before setActionBarColor and everything below, which read contentType,
        // isOffline, isFree and price.
        loadIntentData();
        setActionBarColor();


        textViewTitle = findViewById(R.id.textViewRingtoneTitle);
        textViewDescription = findViewById(R.id.textViewRingtoneDescription);
        textViewPrice = findViewById(R.id.textViewRingtonePriceAmount);
        buttonDownload = findViewById(R.id.btn_download);
        buttonPlay = findViewById(R.id.btn_play);
        imageViewIcon = findViewById(R.id.imageViewIcon);


        // Online items load their thumbnail from the server and show a price. For example, with
        // price 5 the button reads the download string followed by "(5" plus the currency suffix
        // and ")".
        if (!isOffline){
            if (!TextUtils.isEmpty(thumbnail)) {
                Picasso.with(this).load(ConfigApp.getServerFileRoot() + thumbnail).error(R.drawable.default_ringtone).placeholder(R.drawable.default_ringtone).into(imageViewIcon);
            }
            if (isFree) {
                textViewPrice.setText(getString(R.string.free));
                buttonDownload.setText(getString(R.string.download) + " (" + getString(R.string.free) + ")");
            } else {
                textViewPrice.setText(getString(R.string.price) + " " + price + PaymentUtil.getCurrency(this));
                buttonDownload.setText(getString(R.string.download) + " (" + price + PaymentUtil.getCurrency(this) + ")");
            }
        }else {
            // Offline items show the local image and turn the download button into a
            // set-as-ringtone action. The price text is left as the layout defines it.
            if (!TextUtils.isEmpty(imgSrc)) {
                Picasso.with(this).load(new File(imgSrc)).error(R.drawable.default_ringtone).placeholder(R.drawable.default_ringtone).into(imageViewIcon);
            }
            buttonDownload .setText(getString(R.string.set_as_default_ringtone));
        }

        textViewTitle.setText(title);
        textViewDescription.setText(description);

        buttonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every action of this button first needs external-storage write permission, and
                // it runs only from onGranted.
                Permissions.check(RingtoneDetailActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        null, new PermissionHandler() {
                            @Override
                            public void onGranted() {
                                if (!isOffline) {
                                    // A paid item skips the payment dialog once PaymentUtil.isPaid
                                    // reports a purchase for this id.
                                    if (isFree || PaymentUtil.isPaid(RingtoneDetailActivity.this, id)) {
                                        startDownload();
                                    }else {
                                        new PaymentDialog(RingtoneDetailActivity.this, price, new PaymentDialog.PaymentListener() {
                                            @Override
                                            public void onPaymentCompleted() {
                                                // Records the purchase in preferences under a key
                                                // derived from this item's id before downloading, so
                                                // each item is tracked separately.
                                                AppPreference.setBooleanPreference(RingtoneDetailActivity.this, PaymentUtil.getPaymentID(id), true);
                                                startDownload();
                                            }

                                            @Override
                                            public void onPaymentFailed(String msg) {
                                                MessageBox.show(RingtoneDetailActivity.this, null, msg);
                                            }
                                        });
                                    }
                                } else {
                                    // Puts the confirmation question on its own line below the
                                    // description shown by the setter dialog.
                                    new RingtoneSetterDialog(RingtoneDetailActivity.this, ringtonePath,imgSrc, title, description + "\n" + getString(R.string.do_you_Want_set_ringtone));
                                }
                            }
                        });
            }
        });
        // Requests music focus once for this screen, before any playback has started.
        loadAudioFocus();

        final RelativeLayout viewPlayer = findViewById(R.id.relativeLayoutRingtonePlayer);
        // The player panel stays hidden until the first tap on play.
        viewPlayer.setVisibility(View.GONE);
        ringtonePlayer = new RingtonePlayer(this, viewPlayer);

        // Only ringtone content gets a preview button; other content types can still be
        // downloaded.
        if (contentType.equals(ConfigApp.RINGTONE_ID)) {
            buttonPlay.setVisibility(View.VISIBLE);
        } else {
            buttonPlay.setVisibility(View.GONE);
        }

        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When online, the stream and artwork URLs are built from the server root. When
                // offline, the stored paths go straight to the player.
                if (!isOffline) {
                    String fileURL = ConfigApp.getServerFileRoot() + ringtonePath;
                    ringtonePlayer.play(fileURL, title, ConfigApp.getServerFileRoot() + thumbnail);
                    viewPlayer.setVisibility(View.VISIBLE);
                }else {
                    ringtonePlayer.play(ringtonePath,title,imgSrc);
                    viewPlayer.setVisibility(View.VISIBLE);
                }
            }
        });
        // Attaches the comment section for this item id under the root layout.
        new CommentLoader(this,findViewById(R.id.relativeLayoutRingtoneDetailRoot),id);
        loadAd();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // If an interstitial has loaded, it is shown and the activity finishes right after
                // show(), without waiting for the ad to close.
                if (mInterstitialAd !=null && mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                    finish();
                    return true;
                }
                finish();
                return true;
            default:return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Passes the full server URLs of the audio file and the thumbnail, with type and id, to
     * ContentDownloadDialog. It is reached only for free items or after a recorded or
     * just-completed payment.
     */
    private void startDownload() {

        new ContentDownloadDialog(RingtoneDetailActivity.this).download(title,
                                description, ConfigApp.getServerFileRoot() + ringtonePath,
                                ConfigApp.getServerFileRoot() + thumbnail, contentType, id);
    }


    /**
     * Copies each extra into a field. Missing strings stay null, price falls back to 0, is_free to
     * true and is_offline to false. Any exception is shown as a toast, and the fields read before
     * it are kept.
     */
    private void loadIntentData(){
        try {
            id = getIntent().getStringExtra("id");
            title = getIntent().getStringExtra("title");
            description = getIntent().getStringExtra("description");
            ringtonePath = getIntent().getStringExtra("ringtone_path");
            thumbnail = getIntent().getStringExtra("thumbnail");
            imgSrc = getIntent().getStringExtra("img_src");
            contentType = getIntent().getStringExtra("type");
            price = getIntent().getIntExtra("price", 0);
            isFree = getIntent().getBooleanExtra("is_free", true);
            isOffline = getIntent().getBooleanExtra("is_offline",false);
        }catch (Exception e){
            showToastMessage(e.getMessage());
        }

    }
    /**
     * Ringtones get the red primary color and other content types the green one. The status bar is
     * tinted only on Lollipop and later, where setStatusBarColor exists.
     */
    private void setActionBarColor(){
        if (contentType.equals(ConfigApp.RINGTONE_ID)) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorRedPrimary));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorRedPrimary));
            }
        } else {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorGreenPrimary));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreenPrimary));
            }
        }
    }
    Toast toast;
    /**
     * Cancels the previous toast first, so quick successive messages replace each other instead of
     * queueing.
     */
    private void showToastMessage(String message){
        if (toast!=null){
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(),message, Toast.LENGTH_LONG);
        toast.show();
    }
    /**
     * Request code matched in onActivityResult to recognise the return from the system
     * write-settings screen.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS_WRITE_SETTING = 124;

    public boolean isWriteSettingPermissionEnabled() {

        // Before Android M there is no separate write-settings grant, so the check passes; from M
        // on it depends on Settings.System.canWrite.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(getApplicationContext());

    }

    /**
     * Stores the listener and opens the system screen where the user can let this package modify
     * settings. onActivityResult calls the listener only if the permission is on when the user
     * comes back. A failure to launch the screen is ignored.
     */
    public void openSettingPermissionIntent(PermissionListener permissionListener) {
        try {
            this.permissionListener = permissionListener;
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + this.getPackageName()));
            startActivityForResult(intent, REQUEST_CODE_ASK_PERMISSIONS_WRITE_SETTING);
        } catch (Exception ex) {

        }
    }
    public PermissionListener permissionListener;
    /**
     * Callback for openSettingPermissionIntent, run once the write-settings permission is found
     * granted.
     */
    public interface PermissionListener {
        void onPermissionGranted();
    }
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        switch(requestCode){
            case REQUEST_CODE_ASK_PERMISSIONS_WRITE_SETTING:
                if(isWriteSettingPermissionEnabled()) {
                    permissionListener.onPermissionGranted();
                }
                break;



        }
    }

    /**
     * Focus codes at or below zero are the loss codes (permanent, transient and can-duck), so any
     * loss pauses the player. A regained focus does not resume it.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if(focusChange <= 0) {
                ringtonePlayer.pause();
            }
        }
    };





    @Override
    protected void onDestroy() {
        ringtonePlayer.pause();
        ringtonePlayer.destroyMediaPlayer();
        if (am != null) {
            am.abandonAudioFocus(afChangeListener);
        }
        if (inst == this) {
            inst = null;
        }
        super.onDestroy();
    }

    /**
     * Uses the application context for the audio manager. Any failure is swallowed, and playback
     * then goes ahead without focus.
     */
    private void loadAudioFocus(){
        try {
            // Set the Stream Type
            am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            // Request audio focus for play back
            am.requestAudioFocus(afChangeListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);

        }catch (Exception e){

        }
    }
    AdView mAdView;
    InterstitialAd mInterstitialAd;

    /**
     * Loads the banner, which becomes visible only once an ad arrives. It counts opens in the
     * AD_COUNTER preference, and an interstitial is prepared only when the count before this open
     * is divisible by 3. For example, counts 0, 3 and 6 get one and counts 1, 2, 4 and 5 do not,
     * so roughly one open in three can end with an interstitial on Up or back.
     */
    private void loadAd(){
        try {

            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }
            });
            int counter = AppPreference.getIntegerPreference(this,ConfigApp.AD_COUNTER,0);
            if (counter%3==0) {
                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(getString(R.string.ad_interstitial));
                mInterstitialAd.loadAd(adRequest);
            }
            counter += 1;
            AppPreference.setIntegerPreference(this,ConfigApp.AD_COUNTER,counter);
        }catch (Exception e){
            Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onBackPressed() {
        if (mInterstitialAd !=null && mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
            finish();
        }else {
            super.onBackPressed();
        }
    }

}
