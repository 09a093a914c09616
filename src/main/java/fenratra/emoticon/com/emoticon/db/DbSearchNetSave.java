/*
 * Keeps a deduplicated history of network search strings in the Table_NetSearch table. saveSearch
 * inserts a new string once and for a repeat only refreshes its time stamp, so getAllSearches
 * returns each string once with the latest saved at the front. The cached instance and its open
 * handle follow the same getInstance and closeDb cycle as the other store classes.
 */
package fenratra.emoticon.com.emoticon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DbSearchNetSave {
    private static DbSearchNetSave instance = null;
    private SqlLiteHelper helper ;
    private SQLiteDatabase db ;

    public DbSearchNetSave(Context context) {
        helper =  new SqlLiteHelper(context) ;
        db = helper.getWritableDatabase() ;

        helper.onCreate(db);
    }

    public void closeDb(){
        db.close();
        helper.close();
        instance = null ;
    }

    /**
     * The context matters only when no instance is cached.
     */
    public static DbSearchNetSave getInstance(Context context){
        if(instance == null){
            instance =  new DbSearchNetSave(context) ;
        }

        return instance ;
    }

    /**
     * 保存搜索记录
     * @param history
     */
    public void saveSearch(String history){

        // Example: saving cat, dog, cat leaves one cat row and one dog row, listed cat then dog.
        if(!isHasSearch(history)){
            ContentValues values =  new ContentValues() ;
            values.put("history" , history);
            values.put("time" , (System.currentTimeMillis() + ""));

            db.insert(SqlLiteHelper.Table_NetSearch , "_id" , values) ;
        }else{
            updateSearch(history);
        }

    }

    public boolean isHasSearch(String history) {
        Cursor cursor = null ;

        // Matches by exact, case-sensitive equality on history.
        String sql = " select history from " +  SqlLiteHelper.Table_NetSearch + " where history = ?" ;
        String [] param = {history} ;

        cursor = db.rawQuery(sql , param ) ;

        boolean isHas = false ;
        while (cursor.moveToNext()){
            isHas = true ;
        }
        cursor.close() ;

        return isHas ;
    }

    public void updateSearch(String history){
        ContentValues values =  new ContentValues() ;
        values.put("time" , (System.currentTimeMillis() + ""));

        db.update(SqlLiteHelper.Table_NetSearch , values , "history=?" , new String[]{history}) ;

    }

    public List<String> getAllSearches(){
        List<String> list =  new ArrayList<>() ;
        Cursor cursor =  null ;
        // Errors are printed and whatever was read so far is returned.
        try {

            // time holds millisecond text, so this string sort is newest first while all stamps
            // have the same number of digits.
            String sql = " select history from " + SqlLiteHelper.Table_NetSearch + " order by time desc" ;
            cursor = db.rawQuery(sql , null) ;
            while (cursor.moveToNext()){
                list.add(cursor.getString(0)) ;
            }

            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }


        return list;
    }

    /**
     * 清空数据
     */
    public void cleanSearch(){
        // Deletes every row but keeps the table itself.
        String sql = "delete from " + SqlLiteHelper.Table_NetSearch ;
        db.execSQL(sql);
    }
}
