/*
 * Shows a non-cancelable progress dialog while one file downloads into a per-type folder inside
 * the app's data directory, then records it in DownloadsDatabase and hands it to a setter screen.
 * The constructor builds the dialog and finds its views; download fills in title and icon, shows
 * the dialog and queues a single request on a new ThinDownloadManager. The request's listener
 * drives the rest: progress updates the percentage and megabyte text, completion plays a sound,
 * saves the icon, inserts the database row and opens WallpaperSetterActivity or
 * RingtoneSetterDialog, and failure shows a message box unless the user cancelled. isCanceled and
 * savedImagePath are shared between the cancel button, that listener and openSetter.
 */
package com.lorrevel.et_entertainment.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.lorrevel.et_entertainment.R;
import com.lorrevel.et_entertainment.activities.WallpaperSetterActivity;
import com.lorrevel.et_entertainment.database.DownloadsDatabase;
import com.lorrevel.et_entertainment.database.ProductsObj;
import com.lorrevel.et_entertainment.util.ConfigApp;
import com.lorrevel.et_entertainment.util.ImageUtil;
import com.squareup.picasso.Picasso;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.text.DecimalFormat;

public class ContentDownloadDialog {
    /*Variable for context*/
    private Context context;
    /*Variable for Dialog*/
    private Dialog dialog;


    private TextView textViewTitle;
    private CircularImageView imageViewIcon;

    /**
     * Set only by the cancel button and read by onDownloadFailed, so a failure callback that
     * follows a user cancel shows no error box.
     */
    private boolean isCanceled = false;
    private ThinDownloadManager downloadManagerThin;
    private TextView textViewPercentage;
    private TextView textViewStatus;

    private ContentDownloadListener contentDownloadListener;

    private String imageUrl;
    /**
     * Used both as the subfolder name and inside the file name; download switches it to
     * "wallpaper" when the type is ConfigApp.WALLPAPER_ID.
     */
    private String downloadFileType = "ringtone";

    Toast toast;

    /**
     * Filled on completion by ImageUtil.save and passed by openSetter to the ringtone dialog; it
     * stays empty when saving throws.
     */
    String savedImagePath = "";

    public ContentDownloadDialog(Context context) {
        this.context = context;
        //We call the methods which initialize views and some callbacks
        initializeViews();
    }

    private void initializeViews() {
        try {
            /*We initialize out Dialog */
            dialog = new Dialog(context);
            /*We hide dialog tittle (this statement should be written before setContentView*/
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_content_download);
            // With cancelable off, back presses and outside taps do nothing; only the cancel
            // button or the download listener dismisses the dialog.
            dialog.setCancelable(false);
            //Getting views by id from our xml layout
            textViewTitle = dialog.findViewById(R.id.textViewRingtoneTitle);
            textViewPercentage = dialog.findViewById(R.id.textViewPercentage);
            textViewStatus = dialog.findViewById(R.id.textViewDownloadStatus);
            imageViewIcon = dialog.findViewById(R.id.imageViewIcon);

            //Setting callback when cancel button is clicked
            dialog.findViewById(R.id.dialog_btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The manager is null until download has run, so an earlier cancel only
                    // dismisses; isCanceled is set before cancelAll so any failure callback caused
                    // by cancelling already sees it.
                    if (downloadManagerThin != null) {
                        isCanceled = true;
                        downloadManagerThin.cancelAll();
                    }
                    dialog.dismiss();
                }
            });

        } catch (Exception ex) {
        }
    }

    public void download(final String title, final String description, String fileUrl, final String imageUrl, final String fileType, final String id) {
        this.imageUrl = imageUrl;
        try {
            // The icon loads asynchronously; the completion handler later saves whatever
            // imageViewIcon shows at that time, the placeholder included if the load has not
            // finished.
            if (!TextUtils.isEmpty(imageUrl)) {
                Picasso.with(context).load(imageUrl)
                        .error(R.drawable.default_ringtone)
                        .placeholder(R.drawable.default_ringtone).into(imageViewIcon);
            }
            textViewTitle.setText(title);
            dialog.show();
            // Each call creates a new manager and replaces the reference the cancel button uses.
            downloadManagerThin = new ThinDownloadManager();

            /*We set download dir according to type of downloaded file*/
            if (fileType.equals(ConfigApp.WALLPAPER_ID)) {
                downloadFileType = "wallpaper";
            }

            /*We make a dir inside the app's data directory to store all downloaded files*/
            String appDataDir = "/data/data/" + context.getPackageName();
            // Files land in /data/data/<package> + DOWNLOAD_FOLDER + /ringtone or /wallpaper;
            // mkdir creates a single level, so the parent folder is made before the type folder.
            File downloadDir = new File(appDataDir + ConfigApp.DOWNLOAD_FOLDER);
            if (!downloadDir.exists()) {
                downloadDir.mkdir();
            }
            /*We make a directory which contain downloaded files */
            File downloadFileDir = new File(downloadDir.getAbsolutePath() + "/" + downloadFileType);
            if (!downloadFileDir.exists()) {
                downloadFileDir.mkdir();
            }

            // ThinDownloadManager's arguments here are the initial timeout in milliseconds
            // (10000), the maximum number of retries (9) and the backoff multiplier (4).
            DefaultRetryPolicy downloadRetryPolicy = new DefaultRetryPolicy(10000, 9, 4);

            Uri downloadUri = Uri.parse(fileUrl);
            /*Path of the file in which our downloaded file is stored*/
            final String downloadDestination = downloadFileDir.getAbsolutePath() + "/" + getPureFileName(title) + "_" + downloadFileType + "_" + id + "." + getFileExtensionFromUrl(fileUrl);
            final Uri destinationFileUri = Uri.parse(downloadDestination);


            DownloadRequest downloadRequest = new DownloadRequest(downloadUri).addCustomHeader("Auth-Token", "YourTokenApiKey")
                    .setRetryPolicy(downloadRetryPolicy)
                    .setDestinationURI(destinationFileUri).setPriority(DownloadRequest.Priority.HIGH)
                    .setDownloadListener(new DownloadStatusListener() {
                        @Override
                        public void onDownloadComplete(int downloadId) {
                            /*Play success jingle on completion*/
                            playSuccess();
                            try {
                                // An exception while saving the icon or inserting the row is shown
                                // as a toast and skips the rest of this block, but openSetter and
                                // dismiss below still run.
                                savedImagePath = ImageUtil.save(context, fileType + "_" + id + "_" + title, imageViewIcon);
                                /*We save our downloaded file to database*/
                                ProductsObj productsObj = new ProductsObj(id, title, description, savedImagePath, downloadDestination, fileType, "");

                                /*We insert our new item to database through DownloadsDatabase class*/
                                DownloadsDatabase downloadsDatabase = new DownloadsDatabase(context);
                                // The boolean result is ignored; a repeated id fails the primary
                                // key, so an item downloaded twice keeps its first database row.
                                downloadsDatabase.insert(productsObj);
                            } catch (Exception ex) {
                                /*In case there is error*/
                                showToastMessage(ex.getMessage());
                            }
                            openSetter(destinationFileUri, fileType);
                            dialog.dismiss();
                        }

                        @Override
                        public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                            if (!isCanceled) {
                                dialog.dismiss();
                                MessageBox.show(context, null, context.getString(R.string.download_failed));
                            }

                        }

                        @Override
                        public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
                            // progress is the library's percentage; the status line uses getMB,
                            // e.g. 1572864 of 3145728 bytes reads "1.50 MB / 3.00 MB".
                            textViewPercentage.setText(progress + "%");
                            textViewStatus.setText(getMB(downloadedBytes) + " / " + getMB(totalBytes));
                        }
                    });

            downloadManagerThin.add(downloadRequest);
        } catch (Exception ex) {
        }

    }

    private String getPureFileName(String fileName) {
        // Drops characters that file names commonly reject, except the backslash, which becomes an
        // underscore, e.g. "A\B:C" becomes "A_BC".
        return fileName.replace("/", "")
                .replace("\\", "_")
                .replace(":", "")
                .replace("*", "")
                .replace("\"", "")
                .replace("<", "")
                .replace(">", "")
                .replace("|", "")
                .replace("?", "");
    }

    private String getMB(long value) {

        // Divides by 1024 twice, so a megabyte here is 1048576 bytes; the format always shows two
        // decimals, e.g. 524288 gives "0.50 MB".
        double mb = value / 1024.0 / 1024;
        String valueText = "";
        try {
            valueText = new DecimalFormat("0.00").format(mb);
        } catch (Exception ex) {

        }
        return valueText + " MB";
    }

    /*To get extension of file from url*/
    public static String getFileExtensionFromUrl(String url) {
        return MimeTypeMap.getFileExtensionFromUrl(url);
    }


    public interface ContentDownloadListener {
        void onComplete();
    }


    private void playSuccess() {
        try {
            // Each player releases itself in its completion listener; MediaPlayer.create returns
            // null if the resource cannot be prepared, and the resulting exception is caught
            // below.
            MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.successes);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayer.start();
        } catch (Exception ex) {

        }
    }

    /**
     * Wallpapers open WallpaperSetterActivity with the file path; any other type builds a
     * RingtoneSetterDialog with that path, the saved icon path, the title currently shown and a
     * completion question.
     */
    private void openSetter(final Uri filepath, final String type) {
        if (type.equals(ConfigApp.WALLPAPER_ID)) {
            Intent intent = new Intent(context, WallpaperSetterActivity.class);
            intent.putExtra("image_path", filepath.toString());
            context.startActivity(intent);
        } else {
            /*We offer the user to set the downloaded file as ringtone*/
            new RingtoneSetterDialog(
                    context,
                    filepath.toString(),
                    savedImagePath,
                    textViewTitle.getText().toString(),
                    context.getString(R.string.download_completed) + "\n" + context.getString(R.string.do_you_Want_set_ringtone));
        }
    }


    private void showToastMessage(String msg) {
        // Cancels the previous toast so a new message replaces it instead of waiting behind it.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);

        toast.show();
    }
}
