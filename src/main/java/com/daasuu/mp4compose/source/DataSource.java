/*
 * Supplies media input as a FileDescriptor, with a callback type for reporting exceptions.
 */
package com.daasuu.mp4compose.source;

import androidx.annotation.NonNull;

import java.io.FileDescriptor;

public interface DataSource {

    interface ErrorCallback {
        void onError(Exception exception);
    }

    @NonNull
    FileDescriptor getFileDescriptor();

}
