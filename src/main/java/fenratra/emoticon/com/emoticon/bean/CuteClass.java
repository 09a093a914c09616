/*
 * Holds one category link of the sets site: its address and its title, both set after
 * construction.
 */
package fenratra.emoticon.com.emoticon.bean;

/** A category link of the sets site. */
public class CuteClass {
    private String url;
    private String title;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
