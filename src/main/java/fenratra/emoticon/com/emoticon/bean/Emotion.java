package fenratra.emoticon.com.emoticon.bean;

/**
 * One emoticon. deDescribe is stored as "text@dep@imgType"; systemPath is the local file and the
 * key of the emotion table; downUrl and emotionId (a file name) describe a net emoticon.
 */
public class Emotion extends BaseBean {
    private String deDescribe;
    private String personDescribe;
    private String systemPath;
    private String inputPath;
    private String dbTime;
    private int width;
    private int height;
    /** 0 for a picture imported with text recognition, 1 for a downloaded one. */
    private int type;
    private String downUrl;
    private String emotionId;

    public String getDeDescribe() {
        return deDescribe;
    }

    public void setDeDescribe(String deDescribe) {
        this.deDescribe = deDescribe;
    }

    public String getPersonDescribe() {
        return personDescribe;
    }

    public void setPersonDescribe(String personDescribe) {
        this.personDescribe = personDescribe;
    }

    public String getSystemPath() {
        return systemPath;
    }

    public void setSystemPath(String systemPath) {
        this.systemPath = systemPath;
    }

    public String getInputPath() {
        return inputPath;
    }

    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }

    public void setDbTime(String dbTime) {
        this.dbTime = dbTime;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getEmotionId() {
        return emotionId;
    }

    public void setEmotionId(String emotionId) {
        this.emotionId = emotionId;
    }
}
