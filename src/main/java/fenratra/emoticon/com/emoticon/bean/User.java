package fenratra.emoticon.com.emoticon.bean;

import cn.bmob.v3.BmobUser;

/** An account; picAllCount is the number of pictures it may import. */
public class User extends BmobUser {
    private String nick;
    private String sex;
    private Integer picAllCount;

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public Integer getPicAllCount() {
        return picAllCount;
    }

    public void setPicAllCount(Integer picAllCount) {
        this.picAllCount = picAllCount;
    }
}
