/*
 * Deletes the file at a path if one exists there. A null or empty path does nothing.
 */
package com.lorrevel.et_entertainment.util;

import android.text.TextUtils;

import java.io.File;

public class FileUtil {

    public static void delete(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
