/*
 * Checks NativeDataLoader against files named UsersStorages1 holding a serialized f: one in the
 * files directory shared by every key, one in a folder named after a key.
 */
package com.eltenix;

import com.eltenix.core.logic.f;
import com.eltenix.nativedata.NativeDataLoader;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class NativeDataLoaderTest extends PluginTestBase {

    /**
     * mkdirs first, so a key's folder exists before its file is written.
     */
    private void writeStorage(File folder, String level) throws Exception {
        folder.mkdirs();
        f storage = new f();
        storage.put("level", level);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder, "UsersStorages1")))) {
            out.writeObject(storage);
        }
    }

    @Test
    public void theStorageOfTheAppKeyIsReadBeforeTheSharedOneAndBothAreRemoved() throws Exception {
        // With no file at all the result is null.
        assertNull(NativeDataLoader.GetNativeData("key1"));
        writeStorage(app.getFilesDir(), "shared");
        writeStorage(new File(app.getFilesDir(), "key1"), "seven");

        // key1 has its own folder, so its value wins; key2 has none and falls back to the shared
        // file.
        assertEquals("seven", new JSONObject(NativeDataLoader.GetNativeData("key1")).getString("level"));
        assertEquals("shared", new JSONObject(NativeDataLoader.GetNativeData("key2")).getString("level"));

        NativeDataLoader.RemoveNativeData("key1");
        // Null here means the shared file went too, since otherwise key1 would fall back to it.
        assertNull(NativeDataLoader.GetNativeData("key1"));
    }

    @Test
    public void anUnreadableStorageGivesNull() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "UsersStorages1"))) {
            // Bytes that are not a serialized object make reading fail, and the loader gives null
            // rather than throwing.
            out.write("not a storage".getBytes("UTF-8"));
        }
        assertNull(NativeDataLoader.GetNativeData("key1"));
    }
}
