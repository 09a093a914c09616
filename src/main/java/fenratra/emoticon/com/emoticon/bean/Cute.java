package fenratra.emoticon.com.emoticon.bean;

import java.util.List;

/**
 * A row of the sets list: type 1 is a row of categories, any other type an emoticon set with a
 * title, a detail page and preview pictures.
 */
public class Cute {
    private int type;
    private List<CuteClass> cuteClasses;
    private List<String> cutes;
    private String detailUrl;
    private String title;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<CuteClass> getCuteClasses() {
        return cuteClasses;
    }

    public void setCuteClasses(List<CuteClass> cuteClasses) {
        this.cuteClasses = cuteClasses;
    }

    public List<String> getCutes() {
        return cutes;
    }

    public void setCutes(List<String> cutes) {
        this.cutes = cutes;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
