// Stand-in for Firebase Storage's StorageMetadata: the content type and the custom entries.
package com.google.firebase.storage;

import java.util.Map;
import java.util.TreeMap;

public class StorageMetadata {

    private String contentType;
    private final Map<String, String> customMetadata = new TreeMap<>();

    /**
     * Package-private here, where the real class has it public; only StorageReference reads it.
     */
    String getContentType() {
        return contentType;
    }

    Map<String, String> getCustomMetadata() {
        return customMetadata;
    }

    public static class Builder {

        private final StorageMetadata metadata = new StorageMetadata();

        public Builder setContentType(String contentType) {
            metadata.contentType = contentType;
            return this;
        }

        public Builder setCustomMetadata(String key, String value) {
            metadata.customMetadata.put(key, value);
            return this;
        }

        public StorageMetadata build() {
            return metadata;
        }
    }
}
