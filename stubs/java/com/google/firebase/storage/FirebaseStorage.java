// Stand-in for Firebase Storage, which no registry serves: objects are files below the app's files
// dir, in the folder "firebase-storage".
package com.google.firebase.storage;

import android.content.Context;

import java.io.File;

public class FirebaseStorage {

    private static final FirebaseStorage instance = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(new File(application().getFilesDir(), "firebase-storage"));
    }

    /**
     * Reads the current application through reflection; no FirebaseApp is needed, unlike the real
     * class.
     */
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
