package by.elmera.apps.wnails.analytics;

/**
 * Stateless pass-through. The storage call's result is not returned to callers.
 */
public class FileUploader {

    public static void upload(com.google.firebase.g.h storageRef, byte[] bytes, com.google.firebase.g.g metadata) {
        storageRef.a(bytes, metadata);
    }
}
