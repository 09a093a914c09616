package fenratra.emoticon.com.emoticon.bean;

import cn.bmob.v3.BmobObject;

/**
 * A row of the cloud's System table: N0sWeee8 holds the pay flag in version, UvEk5556 the newest
 * app version and its download address.
 */
public class System extends BmobObject {
    private int version;
    private String downloadurl;

    public int getVersion() {
        return version;
    }

    public String getDownloadurl() {
        return downloadurl;
    }
}
