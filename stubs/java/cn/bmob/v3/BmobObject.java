/*
 * Rows live in Bmob's in-process tables, and answers come through the main-thread queue rather
 * than from Bmob's network service.
 */
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Iterator;

/** Stand-in for Bmob's BmobObject: a row of the in-process cloud (see Bmob). */
public class BmobObject implements Serializable {
    private String objectId;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /** Stores this object's set fields into its row; a user may only change itself while signed in (error 211). */
    public void update(final UpdateListener listener) {
        final JSONObject changes = Bmob.toRow(this);
        Bmob.post(new Runnable() {
            @Override
            public void run() {
                String table = Bmob.tableOf(BmobObject.this.getClass());
                JSONObject row = Bmob.find(table, "objectId", objectId);
                if (table.equals("_User") && !String.valueOf(objectId).equals(Bmob.session)) {
                    listener.done(new BmobException(211, "the user is not signed in"));
                } else if (row == null) {
                    listener.done(new BmobException(101, "object not found for " + objectId));
                } else {
                    try {
                        for (Iterator<String> it = changes.keys(); it.hasNext(); ) {
                            String key = it.next();
                            row.put(key, changes.get(key));
                        }
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    listener.done(null);
                }
            }
        });
    }
}
