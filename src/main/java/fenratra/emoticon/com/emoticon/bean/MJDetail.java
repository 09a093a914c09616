/*
 * Plain Serializable holder for three strings, status, force_update_url and web_url, each with a
 * getter and a setter; being Serializable lets an instance travel in an Intent extra or a Bundle.
 */
package fenratra.emoticon.com.emoticon.bean;

import java.io.Serializable;

public class MJDetail implements Serializable {
    private String status;
    private String force_update_url;
    private String web_url;

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public String getForce_update_url() {
        return force_update_url;
    }

    public void setForce_update_url(String force_update_url) {
        this.force_update_url = force_update_url;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
