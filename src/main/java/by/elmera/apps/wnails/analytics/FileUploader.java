package by.elmera.apps.wnails.analytics;

/**
 * Stateless pass-through. The storage call's result is not returned to callers.
 */
public class FileUploader {

    public static void upload(com.google.firebase.storage.StorageReference storageRef, byte[] bytes, com.google.firebase.storage.StorageMetadata metadata) {
        storageRef.putBytes(bytes, metadata);
    }
}
