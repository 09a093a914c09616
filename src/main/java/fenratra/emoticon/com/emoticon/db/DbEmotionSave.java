/*
 * Stores saved emotion images in the Table_Emotion SQLite table and reads them back, matching rows
 * by systemPath. getInstance hands out one cached instance holding a writable handle; closeDb
 * closes it and clears the cache so the next getInstance reopens the database. Each write stamps
 * useTime with the current milliseconds as text, and getAllEmotions sorts newest first on it, so
 * saving or updateEmotionTime moves an emotion to the top.
 */
package fenratra.emoticon.com.emoticon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fenratra.emoticon.com.emoticon.bean.Emotion;
import fenratra.emoticon.com.emoticon.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class DbEmotionSave {
    private static DbEmotionSave instance = null;
    private SqlLiteHelper helper ;
    private SQLiteDatabase db ;

    public static boolean isDbUpdate = false ;

    public DbEmotionSave(Context context) {
        helper =  new SqlLiteHelper(context) ;
        db = helper.getWritableDatabase() ;

        // Every CREATE uses IF NOT EXISTS, so this call changes nothing on an existing database
        // and otherwise ensures all three tables exist.
        helper.onCreate(db);
    }


    /**
     * Methods must not be called on this instance afterwards; getInstance then builds a fresh one.
     */
    public void closeDb(){
        db.close();
        helper.close();
        instance = null ;
    }

    /**
     * Only the first call's context is used until closeDb resets the instance.
     */
    public static DbEmotionSave getInstance(Context context){
        if(instance == null){
           instance =  new DbEmotionSave(context) ;
        }

        return instance ;
    }

    /**
     * 保存一个表情
     * @param emotion
     */
    public void saveEmotion(Emotion emotion){
        // No duplicate check: saving one systemPath twice gives two rows, which isHasEmotion can
        // detect beforehand. username is left null.
        ContentValues values =  new ContentValues() ;
        values.put("deDescribe" , emotion.getDeDescribe());
        values.put("personDescribe" , emotion.getPersonDescribe());
        values.put("systemPath" , emotion.getSystemPath());
        values.put("inputPath" , emotion.getInputPath());
        // As text, useTime orders correctly only while every stamp has the same digit count.
        values.put("useTime" , (System.currentTimeMillis() + ""));
        values.put("width" , emotion.getWidth());
        values.put("height" , emotion.getHeight());
        values.put("type" , emotion.getType());

        db.insert(SqlLiteHelper.Table_Emotion , "_id" , values) ;
    }

    /**
     * True when at least one row has this systemPath.
     */
    public boolean isHasEmotion(Emotion emotion) {
        Cursor cursor = null ;

        String sql = " select systemPath from " + SqlLiteHelper.Table_Emotion + " where systemPath = ?" ;
        String [] param = {emotion.getSystemPath()} ;

        cursor = db.rawQuery(sql , param ) ;

        boolean isHas = false ;
        while (cursor.moveToNext()){
            isHas = true ;
        }
        cursor.close() ;

        return isHas ;
    }

    public boolean isHasEmotion(String systemPath) {
        Cursor cursor = null ;

        String sql = " select systemPath from " + SqlLiteHelper.Table_Emotion + " where systemPath = ?" ;
        String [] param = {systemPath} ;

        cursor = db.rawQuery(sql , param ) ;

        boolean isHas = false ;
        while (cursor.moveToNext()){
            isHas = true ;
        }
        cursor.close() ;

        return isHas ;
    }

    /**
     * Restamps useTime on each row with this systemPath, placing it first in getAllEmotions.
     */
    public void updateEmotionTime(Emotion emotion){
        ContentValues values =  new ContentValues() ;
        values.put("useTime" , (System.currentTimeMillis() + ""));

        db.update(SqlLiteHelper.Table_Emotion , values , "systemPath=?" , new String[]{emotion.getSystemPath()}) ;

    }

    public void updateEmotionDe(Emotion emotion){
        ContentValues values =  new ContentValues() ;
        values.put("deDescribe" , emotion.getDeDescribe());

        db.update(SqlLiteHelper.Table_Emotion , values , "systemPath=?" , new String[]{emotion.getSystemPath()}) ;
    }

    public List<Emotion> getAllEmotions(){
        List<Emotion> list =  new ArrayList<>() ;
        Cursor cursor =  null ;
        // On any exception the trace is printed and the rows read so far are returned.
        try {

            // Index 0, username, is selected but never read; height precedes width here, the
            // reverse of the table's column order.
            String sql = " select username,deDescribe,personDescribe,systemPath,inputPath,useTime,height,width,type from " + SqlLiteHelper.Table_Emotion + " order by useTime desc" ;
            cursor = db.rawQuery(sql , null) ;
            while (cursor.moveToNext()){
                Emotion emotion =  new Emotion() ;
                emotion.setDeDescribe(cursor.getString(1));
                emotion.setPersonDescribe(cursor.getString(2));
                emotion.setSystemPath(cursor.getString(3));
                emotion.setInputPath(cursor.getString(4));
                emotion.setDbTime(cursor.getString(5));
                emotion.setHeight(cursor.getInt(6));
                emotion.setWidth(cursor.getInt(7));
                emotion.setType(cursor.getInt(8));

                list.add(emotion) ;
            }

            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }


        return list;
    }

    public List<Emotion> getSearchEmotion(String input){
        List<Emotion> list =  new ArrayList<>() ;
        Cursor cursor =  null ;
        try {

            String sql = " select username,deDescribe,personDescribe,systemPath,inputPath,useTime,height,width,type from " + SqlLiteHelper.Table_Emotion + " where deDescribe like ?" ;
            // The term is wrapped as %input% inside the bound argument: input cat matches 'grey
            // cat face'. A typed % or _ also acts as a wildcard, and with no order by the row
            // order is unspecified.
            cursor = db.rawQuery(sql , new String[]{"%" + input + "%"}) ;
            while (cursor.moveToNext()){
                Emotion emotion =  new Emotion() ;
                // Unlike getAllEmotions, deDescribe passes through ImageUtils.removeImgType here.
                emotion.setDeDescribe(ImageUtils.removeImgType(cursor.getString(1)));
                emotion.setPersonDescribe(cursor.getString(2));
                emotion.setSystemPath(cursor.getString(3));
                emotion.setInputPath(cursor.getString(4));
                emotion.setDbTime(cursor.getString(5));
                emotion.setHeight(cursor.getInt(6));
                emotion.setWidth(cursor.getInt(7));
                emotion.setType(cursor.getInt(8));

                list.add(emotion) ;
            }

            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }


        return list;
    }

    /**
     * 本地的表情数量
     */
    public int countEmotionLocal(){
        // Counts type 0 rows by stepping through them; yields 0 when none exist or the query
        // throws.
        int count = 0 ;

        Cursor cursor =  null ;
        try {

            String sql = " select type from " + SqlLiteHelper.Table_Emotion + " where type=0" ;
            cursor = db.rawQuery(sql , null) ;
            while (cursor.moveToNext()){
                count++;
            }

            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return count;
    }

    /**
     * 删除一个表情
     * @param emotion
     */
    public void deleteEmotion(Emotion emotion){
        // Removes every row with this systemPath, duplicates included.
        String sql = "delete from " + SqlLiteHelper.Table_Emotion + " where systemPath = ?" ;
        db.execSQL(sql, new Object[]{emotion.getSystemPath()});
    }
}
