/*
 * Writes each value by Java serialisation to a file named after its key, in an internal_save
 * folder under the app's files directory, and reads it back the same way. One shared instance is
 * kept, and put and get are synchronized on it, so calls through that instance never interleave.
 */
package com.cydetia.gztvvideo.common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serialisable values under a key, one file each in the app's private files.
 */
public class InternalFileSaveUtil {

    private static InternalFileSaveUtil instance;
    private final File dir;

    private InternalFileSaveUtil(Context context) {
        dir = new File(context.getFilesDir(), "internal_save");
        dir.mkdirs();
    }

    public static synchronized InternalFileSaveUtil getInstance(Context context) {
        // A context whose files directory differs from the held folder's parent gets a fresh
        // instance; the stored instance always holds the application context.
        if (instance == null || !instance.dir.getParentFile().equals(context.getFilesDir())) {
            instance = new InternalFileSaveUtil(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void put(String key, Object value) {
        // Replaces any earlier file for the key. A failure is only printed, so the caller gets no
        // signal.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The value kept under key, or null. */
    public synchronized Object get(String key) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // Any read or class error returns null, the same result as a missing key.
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
