package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

/** Stand-in for Bmob's QueryListener: e is null on success. */
public abstract class QueryListener<T> {
    public abstract void done(T result, BmobException e);
}
