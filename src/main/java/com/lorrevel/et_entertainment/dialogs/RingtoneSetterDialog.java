package com.lorrevel.et_entertainment.dialogs;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.lorrevel.et_entertainment.R;
import com.lorrevel.et_entertainment.activities.RingtoneDetailActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;

/*
This class that handle ringtone dialog
 */
public class RingtoneSetterDialog {
    private Context context;
    private Dialog dialog;
    private TextView textViewTitle, textViewDescription;
    private CircularImageView imageViewIcon;

    private String title;
    private String description;
    private String ringtonePath;
    private String imagePath;
    LinearLayout linearLayoutContainer, linearLayoutPermission;

    Toast toast;

    public RingtoneSetterDialog(Context context, String ringtonePath, String imagePath, String title, String description) {
        this.context = context;

        this.ringtonePath = ringtonePath;
        this.imagePath = imagePath;
        this.title = title;
        this.description = description;

        initializeView();
    }

    /*
    To initialize view
     */
    private void initializeView() {
        try {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_ringtone_setter);
            dialog.show();

            // Decides whether the setter content or the permission prompt is visible. An exception
            // anywhere in this block ends setup silently, and the already shown dialog keeps
            // whatever was set so far.
            loadPermission();
            textViewTitle = dialog.findViewById(R.id.textViewRingtoneTitle);
            textViewDescription = dialog.findViewById(R.id.textViewRingtoneDescription);
            imageViewIcon = dialog.findViewById(R.id.imageViewIcon);

            textViewTitle.setText(title);
            textViewDescription.setText(description);

            // to load image
            if (!TextUtils.isEmpty(imagePath)) {
                Picasso.with(context)
                        .load(new File(imagePath))
                        .error(R.drawable.default_ringtone)
                        .placeholder(R.drawable.default_ringtone)
                        .into(imageViewIcon);
            }


            dialog.findViewById(R.id.btn_ringtone_setter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    copyAFile(ringtonePath);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Finds the MediaStore audio row whose display name equals this file's name, reusing it if
     * present or inserting a new row, and writes the file's bytes into it. On success the system
     * default ringtone points at that row and the dialog closes. Any exception shows a toast and
     * leaves the dialog open.
     */
    private void setDefaultRingtone(String filepath) {
        try {
            //Check if data is inserted
            File file = new File(filepath);

            String[] projection = {"_id"};
            // Since Android 11 MediaStore does not accept DATA from an app: it names the row's file
            // itself, so the row is matched and inserted by display name, and the bytes are
            // written through the row.
            String[] selectionArgs = {file.getName()};
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.MediaColumns.DISPLAY_NAME + " = ? ", selectionArgs, null);
            Uri ringRowUri = null;
            // When several rows match the name, only the first one is used.
            if (cursor != null && cursor.getCount() >= 1) {  // MP3 RingTone is inserted before

                //Set Default RingTone
                cursor.moveToNext();
                long id = cursor.getLong(0);

                // Uri that points to the Media Store entry
                ringRowUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);

            } else { //RingTone is not written in Media Store, first time!


                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                values.put(MediaStore.MediaColumns.TITLE, title);
                values.put(MediaStore.MediaColumns.SIZE, file.length()); //Size of the File
                values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtensionFromUrl(filepath).substring(1)));
                values.put(MediaStore.Audio.Media.DURATION, 230);
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                values.put(MediaStore.Audio.Media.IS_MUSIC, false);


                ringRowUri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            }
            if (cursor != null) {
                cursor.close();
            }

            if (ringRowUri != null) {
                FileChannel in = new FileInputStream(file).getChannel();
                OutputStream out = context.getContentResolver().openOutputStream(ringRowUri, "wt");
                in.transferTo(0, in.size(), Channels.newChannel(out));
                in.close();
                out.close();
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ringRowUri);
                showToastMessage(context.getString(R.string.ringtone_sated));
            } else {
                MessageBox.show(context, null, context.getString(R.string.cant_change_ringtone));
            }
            dialog.dismiss();
        } catch (Exception e) {
            showToastMessage("Error:- " + e.getMessage());
        }
    }

    /*
    To copy file from ringtone directory to default ringtone file
    */
    private void copyAFile(String inputPath) {
        try {
            // Every ringtone is copied to one fixed name at the external storage root, keeping the
            // source extension. For example "/x/tone.mp3" becomes
            // "<external>/default_ringtone.mp3", so later calls overwrite the same file and find
            // the same MediaStore row.
            String outputPath = Environment.getExternalStorageDirectory().toString() + "/default_ringtone" + getFileExtensionFromUrl(inputPath);

            FileChannel inChannel = null, outChannel = null;
            try {
                inChannel = new FileInputStream(inputPath).getChannel();
                outChannel = new FileOutputStream(outputPath).getChannel();
                outChannel.transferFrom(inChannel, 0, inChannel.size());

                // Runs before the channels are closed in the finally block.
                setDefaultRingtone(outputPath);

            } finally {
                // A channel that could not be opened is null; the open's own error is shown.
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
            }

        } catch (Exception e) {
            showToastMessage(e.getMessage());
        }
    }

    /*
     To extract file extension from url
     */
    public static String getFileExtensionFromUrl(String url) {
        // Returns everything from the last dot, including the dot, e.g. "a/b.mp3" gives ".mp3". A
        // dot only in a directory gives "dir.x/file" -> ".x/file". With no dot at all,
        // substring(-1) throws and copyAFile shows the message as a toast.
        return url.substring(url.lastIndexOf("."));
    }

    /*
    To show toast message
     */
    private void showToastMessage(String message) {
        // Cancels the previous toast so quick successive messages replace each other instead of
        // queuing.
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /*
    to load permission layout
     */
    private void loadPermission() {
        try {
            linearLayoutContainer = dialog.findViewById(R.id.linearLayoutContainer);
            linearLayoutPermission = dialog.findViewById(R.id.linearLayoutPermission);

            // The permission layout starts hidden and replaces the container only while the
            // write-settings permission is missing. setActualDefaultRingtoneUri needs that
            // permission.
            linearLayoutPermission.setVisibility(View.GONE);
            if (!RingtoneDetailActivity.instance().isWriteSettingPermissionEnabled()) {
                linearLayoutContainer.setVisibility(View.GONE);
                linearLayoutPermission.setVisibility(View.VISIBLE);
            }

            dialog.findViewById(R.id.btn_enable_write_setting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checked again on click, because the permission may have been granted since
                    // the dialog opened. If it has been, the click does nothing.
                    if (!RingtoneDetailActivity.instance().isWriteSettingPermissionEnabled()) {
                        linearLayoutContainer.setVisibility(View.GONE);
                        linearLayoutPermission.setVisibility(View.VISIBLE);

                        RingtoneDetailActivity.instance().openSettingPermissionIntent(new RingtoneDetailActivity.PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                showToastMessage("Permission is enabled");
                                linearLayoutContainer.setVisibility(View.VISIBLE);
                                linearLayoutPermission.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            showToastMessage(e.getMessage());
        }
    }


}
