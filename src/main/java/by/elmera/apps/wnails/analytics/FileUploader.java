/*
 * Starts a Firebase Storage byte upload with metadata, without observing the returned upload task.
 */
package by.elmera.apps.wnails.analytics;

import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

public class FileUploader {

    public static void upload(StorageReference storageRef, byte[] bytes, StorageMetadata metadata) {
        storageRef.putBytes(bytes, metadata);
    }
}
