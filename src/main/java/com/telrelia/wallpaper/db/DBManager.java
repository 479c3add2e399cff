/*
 * Keeps a SQLite table named cache that records image files by name, with each file's absolute
 * path and a millisecond timestamp. insertPic first looks the name up with query(name), then
 * inserts a new row or updates the existing row's path and time. deletePic removes a file from
 * disk and then its row, and the list variant does this for each file in turn. Each method that
 * touches the database opens it from the shared DBHelper and closes it before returning.
 */
package com.telrelia.wallpaper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 缓存实现
 */

public class DBManager implements IDbManager<File> {
    /**
     * Created once in the constructor; db below is reassigned and closed inside each call, so it
     * only holds a usable handle during a call.
     */
    private DBHelper dbHelper;
    private SQLiteDatabase db;


    public DBManager(Context context) {
        dbHelper = new DBHelper(context);
    }

    @Override
    public boolean insertPic(File file) {
        if(file == null){
            return false;
        }

        // query() closes the database it opens, so the lookup runs before the writable handle is
        // taken here.
        List<File> queryName = query(file.getName());
        db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("path",file.getAbsolutePath());
        cv.put("name",file.getName());
        // The time is written on both insert and update, so saving a file that is already cached
        // refreshes its timestamp.
        cv.put("time",System.currentTimeMillis());
        Log.i("DB insertPic query ",String.valueOf(queryName.size()));
        long rest;
        // For example, the first save of a.jpg inserts a row and a second save of a.jpg updates
        // that row; rest is only logged, and the method returns true for any non-null file.
        if(queryName == null || queryName.size() == 0) {
            //缓存图片不存在
            rest = db.insert("cache", null, cv);

        }else{
            //修改图片时间
            rest = db.update("cache",cv,"name=?",new String[]{file.getName()});

        }

        Log.i("DB insertPic ",String.valueOf(rest));
        db.close();
        return true;
    }

    @Override
    public boolean insertPic(String path) {
        return false;
    }

    @Override
    public void deletePic(List<File> files) {
        if(files == null || files.size() == 0)
            return;

        for(File file : files){
            //删除图片文件
            deletePic(file);
        }
    }

    @Override
    public void deletePic(File file) {

        if(file != null){
            // The row is deleted whether or not the file is still on disk, so entries for files
            // that are already gone are cleared too.
            if(file.exists()){
                //删除图片文件
                file.delete();
            }
            //删除数据库缓存信息
            db = dbHelper.getWritableDatabase();
            // Rows are matched by file name only, so files with the same name in different folders
            // share one entry.
            long rest = db.delete("cache","name=?",new String[]{file.getName()});

            Log.i("DB deletePic",String.valueOf(rest));
            db.close();
        }

    }

    @Override
    public List<File> query() {
        db = dbHelper.getReadableDatabase();

        Cursor query = db.rawQuery("SELECT * FROM cache",null);
        List<File> list = new ArrayList<>();
        while(query.moveToNext()){
            // Only the path column is read, and each File is rebuilt from the stored absolute
            // path.
            String path = query.getString(query.getColumnIndex("path"));
            list.add(new File(path));

        }
        query.close();
        db.close();
        return list;
    }

    @Override
    public List<File> query(String id) {

        db = dbHelper.getReadableDatabase();
        List<File> list = new ArrayList<>();
        Cursor query = db.rawQuery("SELECT * FROM cache WHERE name = ?",new String[]{id});
        while(query.moveToNext() ){
            String path = query.getString(query.getColumnIndex("path"));
            list.add(new File(path));
        }
        query.close();
        db.close();
        return list;
    }
}
