// Stand-in for Firebase Storage, which no registry serves: objects are files below the app's files
// dir, in the folder "firebase-storage".
package com.google.firebase.storage;

import android.content.Context;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage(new File(application().getFilesDir(), "firebase-storage"));
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(root);
    }

    static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
