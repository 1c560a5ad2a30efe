// Stand-in for Firebase Storage's StorageReference: a path below the stand-in's folder.
package com.google.firebase.storage;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

public class StorageReference {

    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(new File(file, pathString));
    }

    /**
     * Writes the bytes to the reference's file and the metadata beside it, in "<name>.metadata".
     */
    public UploadTask putBytes(byte[] bytes, StorageMetadata metadata) {
        file.getParentFile().mkdirs();
        Properties properties = new Properties();
        properties.setProperty("contentType", String.valueOf(metadata.getContentType()));
        for (Map.Entry<String, String> entry : metadata.getCustomMetadata().entrySet()) {
            properties.setProperty(entry.getKey(), entry.getValue());
        }
        // Firebase uploads asynchronously and reports failure through the returned task, but this
        // stub writes local files at once and only logs an IOException.
        try (FileOutputStream data = new FileOutputStream(file);
             FileOutputStream meta = new FileOutputStream(file.getPath() + ".metadata")) {
            data.write(bytes);
            properties.store(meta, null);
        } catch (IOException e) {
            Log.e("FirebaseStorage", "upload failed", e);
        }
        return new UploadTask();
    }
}
