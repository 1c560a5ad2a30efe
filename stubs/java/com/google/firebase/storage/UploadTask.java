// Stand-in for Firebase Storage's UploadTask: only the return type of putBytes; the write has
// ended when it is returned.
package com.google.firebase.storage;

public class UploadTask {

    UploadTask() {
    }
}
