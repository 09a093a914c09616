package fenratra.emoticon.com.emoticon;

import android.app.Application;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

import org.xutils.x;

import cn.bmob.v3.Bmob;

/**
 * Sets up the libraries that need the application: xUtils, the Bmob cloud and Glide, whose disk
 * cache is the app's cache folder.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        Bmob.initialize(this, "YOUR_BMOB_APP_ID");
        Glide.init(this, new GlideBuilder().setDiskCache(new DiskLruCacheFactory(Constant.Save_Emotion_Cache, 100 * 1024 * 1024)));
    }
}
