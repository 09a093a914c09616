/*
 * Defines the database emotion_save and the schema of its three tables: saved emotions and two
 * search-history lists. SQLiteOpenHelper runs onCreate when the file is first created, and the
 * store classes call it again, which IF NOT EXISTS makes harmless.
 */
package fenratra.emoticon.com.emoticon.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlLiteHelper extends SQLiteOpenHelper {

    public static final String Table_Emotion = "emotion";
    public static final String Table_Search = "searchHistory";
    public static final String Table_NetSearch = "netsearchHistory";

    public static final String DB_NAME = "emotion_save";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade the next time the database is opened.
     */
    private static final int DB_VERSION = 1 ;

    public SqlLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // useTime and time are text columns holding millisecond stamps; type is an integer that
        // countEmotionLocal filters on 0.
        String emotionSql = "CREATE TABLE  IF NOT EXISTS "
                + Table_Emotion
                + "( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "username text , "
                + "deDescribe text , "
                + "personDescribe text , "
                + "systemPath text , "
                + "inputPath text ,"
                + "useTime text,"
                + "width integer,"
                + "height integer,"
                + "type integer )";

        db.execSQL(emotionSql);

        //历史搜索
        String searchSql = "CREATE TABLE  IF NOT EXISTS "
                + Table_Search
                + "( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "history text , "
                + "time text)";

        db.execSQL(searchSql);

        //网络搜索历史
        String searchNetSql = "CREATE TABLE  IF NOT EXISTS "
                + Table_NetSearch
                + "( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "history text , "
                + "time text)";

        db.execSQL(searchNetSql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the emotion table is dropped, so its rows are lost on upgrade while both search
        // tables and their rows survive onCreate's IF NOT EXISTS.
        dropTable(db);
        onCreate(db);
    }

    private void dropTable(SQLiteDatabase db) {

        db.execSQL("DROP TABLE IF EXISTS " + Table_Emotion);
    }
}
