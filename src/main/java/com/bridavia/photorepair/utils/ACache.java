/*
 * A file-backed key-value store that uses Java serialization. Each key is a file of that name in
 * the ACache folder of the cache directory, and it holds one serialized object. Every read and
 * write locks on the ACache class, so the separate instances that get() creates don't interleave
 * on the same file. Errors are printed and swallowed, and any read that fails returns null or the
 * default.
 */
package com.bridavia.photorepair.utils;

import android.content.Context;

import com.bridavia.photorepair.base.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 简单的持久化键值缓存：每个键一个文件，存放在应用缓存目录下的 ACache 目录中。
 */
public class ACache {

    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
        // The folder is created up front so that put can open files in it; a folder that already
        // exists is fine.
        mDir.mkdirs();
    }

    /**
     * Each call builds a new instance whose only state is the folder path.
     */
    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    /**
     * The value must be Serializable or null; any other object makes this cast throw
     * ClassCastException.
     */
    public static void staticPut(String key, Object value) {
        get(BaseApplication.getContext()).put(key, (Serializable) value);
    }

    public static Object staticGet(String key, Object defaultValue) {
        return get(BaseApplication.getContext()).getAsObject(key, defaultValue);
    }

    public void put(String key, String value) {
        put(key, (Serializable) value);
    }

    /**
     * A null value deletes the key's file, so a later read returns null or the caller's default.
     */
    public void put(String key, Serializable value) {
        synchronized (ACache.class) {
            File file = new File(mDir, key);
            if (value == null) {
                file.delete();
                return;
            }
            // FileOutputStream replaces whatever the key held before.
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getAsString(String key) {
        Object value = getAsObject(key);
        // Works for any stored object through toString; for example, a stored Integer 5 gives "5".
        return value == null ? null : value.toString();
    }

    public Object getAsObject(String key) {
        synchronized (ACache.class) {
            File file = new File(mDir, key);
            if (!file.exists()) {
                return null;
            }
            // A corrupt file or a class that no longer matches makes readObject throw, and this
            // returns null.
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return in.readObject();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public Object getAsObject(String key, Object defaultValue) {
        Object value = getAsObject(key);
        // put deletes the file for a null value, so null here always means the key is missing or
        // unreadable.
        return value == null ? defaultValue : value;
    }
}
