/*
 * Keeps a deduplicated history of search strings in the Table_Search table. saveSearch inserts a
 * new string once and only refreshes the time of one already present, so getAllSearches returns
 * each string once, most recently saved first. Instances come from getInstance and stay open until
 * closeDb, which drops the cached instance.
 */
package fenratra.emoticon.com.emoticon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DbSearchSave {
    private static DbSearchSave instance = null;
    private SqlLiteHelper helper ;
    private SQLiteDatabase db ;

    public DbSearchSave(Context context) {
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
     * The context is used only when no instance is cached.
     */
    public static DbSearchSave getInstance(Context context){
        if(instance == null){
            instance =  new DbSearchSave(context) ;
        }

        return instance ;
    }

    /**
     * 保存搜索记录
     * @param history
     */
    public void saveSearch(String history){

        // Example: saving a, b, a leaves two rows, listed a then b.
        if(!isHasSearch(history)){
            ContentValues values =  new ContentValues() ;
            values.put("history" , history);
            values.put("time" , (System.currentTimeMillis() + ""));

            db.insert(SqlLiteHelper.Table_Search , "_id" , values) ;
        }else{
            updateSearch(history);
        }

    }

    /**
     * Exact, case-sensitive equality on history.
     */
    public boolean isHasSearch(String history) {
        Cursor cursor = null ;

        String sql = " select history from " +  SqlLiteHelper.Table_Search + " where history = ?" ;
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

        db.update(SqlLiteHelper.Table_Search , values , "history=?" , new String[]{history}) ;

    }

    public List<String> getAllSearches(){
        List<String> list =  new ArrayList<>() ;
        Cursor cursor =  null ;
        // Errors are printed and whatever was read is returned.
        try {

            // time holds millisecond text, so this string sort is newest first while all stamps
            // have the same digit count.
            String sql = " select history from " + SqlLiteHelper.Table_Search + " order by time desc" ;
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
        // Empties the table without dropping it.
        String sql = "delete from " + SqlLiteHelper.Table_Search ;
        db.execSQL(sql);
    }
}
