/*
 * Queries scan Bmob's in-process rows on the main-thread queue instead of asking the network
 * service, and each addWhereEqualTo condition matches a value by its string form.
 */
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Bmob's BmobQuery; the table comes from the listener's type argument, as in the SDK. */
public class BmobQuery<T> {
    private final Map<String, Object> where = new HashMap<>();

    public void addWhereEqualTo(String key, Object value) {
        where.put(key, value);
    }

    public void getObject(final String objectId, final QueryListener<T> listener) {
        Bmob.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                Class<T> type = (Class<T>) Bmob.typeArgument(listener);
                JSONObject row = Bmob.find(Bmob.tableOf(type), "objectId", objectId);
                if (row == null) {
                    listener.done(null, new BmobException(101, "object not found for " + objectId));
                } else {
                    listener.done(Bmob.fromRow(row, type), null);
                }
            }
        });
    }

    public void findObjects(final FindListener<T> listener) {
        Bmob.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                Class<T> type = (Class<T>) Bmob.typeArgument(listener);
                List<T> found = new ArrayList<>();
                for (JSONObject row : Bmob.rows(Bmob.tableOf(type))) {
                    boolean match = true;
                    for (Map.Entry<String, Object> e : where.entrySet()) {
                        match &= String.valueOf(e.getValue()).equals(String.valueOf(row.opt(e.getKey())));
                    }
                    if (match) found.add(Bmob.fromRow(row, type));
                }
                listener.done(found, null);
            }
        });
    }
}
