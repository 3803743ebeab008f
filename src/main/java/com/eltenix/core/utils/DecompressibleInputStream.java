/*
 * Lets objects written under another serialVersionUID be read back: for each class descriptor in
 * the stream it looks up the local class, and where the UIDs differ it returns the local
 * descriptor, so ObjectInputStream's UID comparison no longer fails. Class.forName throws
 * ClassNotFoundException when the named class is absent locally.
 */
package com.eltenix.core.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads storages that an older build of the game wrote: where a stored class's serialVersionUID
 * differs from the local class, the local class description is used.
 */
public class DecompressibleInputStream extends ObjectInputStream {

    public DecompressibleInputStream(InputStream in) throws IOException {
        super(in);
    }

    @Override
    protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
        ObjectStreamClass streamDescriptor = super.readClassDescriptor();
        ObjectStreamClass localDescriptor = ObjectStreamClass.lookup(Class.forName(streamDescriptor.getName()));
        // ObjectStreamClass.lookup gives null for a class that is not Serializable, and then the
        // stream's descriptor is kept.
        if (localDescriptor != null && localDescriptor.getSerialVersionUID() != streamDescriptor.getSerialVersionUID()) {
            return localDescriptor;
        }
        return streamDescriptor;
    }
}
