/*
 * Saves and loads one Java-serialized object per file in the app's private files directory, with
 * errors printed rather than thrown.
 */
package com.eltenix.core.utils;

import android.content.Context;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class IOUtils {

    public static <T> T loadStorage(Context context, Class<T> storageClass, String name) {
        File file = context.getFileStreamPath(name);
        // A missing file, or one that fails to read or cast, falls through to a new instance from
        // the no-argument constructor; null only when that also fails.
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(name))) {
                return storageClass.cast(in.readObject());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            return storageClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveStorage(Context context, Object storage, String name) {
        // MODE_PRIVATE overwrites any earlier file; an exception is only printed, so the caller is
        // not told the save failed.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE))) {
            out.writeObject(storage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
