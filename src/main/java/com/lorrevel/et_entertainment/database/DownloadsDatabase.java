/*
 * Keeps a record of each downloaded item in one SQLite table, keyed by a string id and tagged with
 * a product type, so downloads can be listed by type newest first, looked up by id, counted or
 * deleted. SQLiteOpenHelper runs onCreate to build the table on the first open; every read or
 * write method opens the database itself, so callers only construct the helper with a Context and
 * may call the methods in any order.
 */
package com.lorrevel.et_entertainment.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DownloadsDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "product_db.db";
    public static final String PRODUCT_TABLE_NAME = "product";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_IMAGE_PATH = "image_path";
    public static final String COLUMN_RINGTONE_PATH = "ringtone_path";
    public static final String COLUMN_TYPE = "product_type";
    public static final String COLUMN_VIDEO_ID = "video_id";
    public static final String COLUMN_DATE_CREATED = "date_created";

    /**
     * Schema version 1; SQLiteOpenHelper runs onCreate only when the database file does not exist
     * yet, so editing the create statement alone leaves installed copies on their old table.
     */
    public DownloadsDatabase(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // date_created is filled by SQLite's current_timestamp default because insert never sets
        // it, and both listing queries sort on it; the id primary key makes a second row with the
        // same id fail.
        db.execSQL(
                "create table product(id varchar(10) primary key, title text,description text,image_path text, " +
                        "ringtone_path text, product_type text,video_id text,date_created datetime default current_timestamp);"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    public boolean insert(ProductsObj productsObj) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_ID, productsObj.getId());
        contentValues.put(COLUMN_TITLE, productsObj.getTitle());
        contentValues.put(COLUMN_DESCRIPTION, productsObj.getDescription());
        contentValues.put(COLUMN_IMAGE_PATH, productsObj.getImagePath());
        contentValues.put(COLUMN_RINGTONE_PATH, productsObj.getRingtonePath());
        contentValues.put(COLUMN_TYPE, productsObj.getType());
        contentValues.put(COLUMN_VIDEO_ID, productsObj.getVideoID());
        // SQLiteDatabase.insert returns -1 on error instead of throwing, e.g. when the id already
        // exists, so that case yields false.
        return db.insert(PRODUCT_TABLE_NAME, null, contentValues) != -1;
    }

    public int numberOfRows() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Counts all rows of every product type; queryNumEntries returns a long, narrowed to int
        // here.
        return (int) DatabaseUtils.queryNumEntries(db, PRODUCT_TABLE_NAME);
    }

    public List<ProductsObj> getRows(String type) {
        List<ProductsObj> array_list = new ArrayList<ProductsObj>();

        SQLiteDatabase db = this.getReadableDatabase();
        // The type is a bound argument, not part of the SQL text; rows come back newest first by
        // date_created.
        Cursor res = db.rawQuery("select * from " + PRODUCT_TABLE_NAME + " where " + COLUMN_TYPE + "=? order by date_created desc", new String[]{type});

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop never
        // runs and an empty list is returned.
        res.moveToFirst();
        while (res.isAfterLast() == false) {
            // Columns are found by name, so their order in "select *" does not matter;
            // date_created is not read into ProductsObj.
            array_list.add(new ProductsObj(res.getString(res.getColumnIndex(COLUMN_ID)),
                    res.getString(res.getColumnIndex(COLUMN_TITLE)),
                    res.getString(res.getColumnIndex(COLUMN_DESCRIPTION)),
                    res.getString(res.getColumnIndex(COLUMN_IMAGE_PATH)),
                    res.getString(res.getColumnIndex(COLUMN_RINGTONE_PATH)),
                    res.getString(res.getColumnIndex(COLUMN_TYPE)),
                    res.getString(res.getColumnIndex(COLUMN_VIDEO_ID))
            ));
            res.moveToNext();
        }
        // Closes the cursor before returning; the database connection itself stays with the
        // helper.
        res.close();
        return array_list;
    }

    /**
     * Returns a list although id is the primary key, so it holds at most one row; an empty list
     * means no stored download has this id.
     */
    public List<ProductsObj> getRowByID(String id) {
        List<ProductsObj> array_list = new ArrayList<ProductsObj>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + PRODUCT_TABLE_NAME + " where " + COLUMN_ID + "=? order by date_created desc", new String[]{id});
        res.moveToFirst();
        while (res.isAfterLast() == false) {
            array_list.add(new ProductsObj(res.getString(res.getColumnIndex(COLUMN_ID)),
                    res.getString(res.getColumnIndex(COLUMN_TITLE)),
                    res.getString(res.getColumnIndex(COLUMN_DESCRIPTION)),
                    res.getString(res.getColumnIndex(COLUMN_IMAGE_PATH)),
                    res.getString(res.getColumnIndex(COLUMN_RINGTONE_PATH)),
                    res.getString(res.getColumnIndex(COLUMN_TYPE)),
                    res.getString(res.getColumnIndex(COLUMN_VIDEO_ID))
            ));
            res.moveToNext();
        }
        res.close();
        return array_list;
    }


    public Integer deleteSingleRow(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns how many rows were removed, 0 when no row has this id.
        return db.delete(PRODUCT_TABLE_NAME,
                COLUMN_ID + " = ? ",
                new String[]{id});
    }
}
