/*
 * Common base for beans: a Bmob BmobObject that is also Serializable.
 */
package fenratra.emoticon.com.emoticon.bean;

import cn.bmob.v3.BmobObject;

import java.io.Serializable;

public class BaseBean extends BmobObject implements Serializable {
}
