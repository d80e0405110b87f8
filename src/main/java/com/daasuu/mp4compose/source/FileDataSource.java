/*
 * Opens a file path as a stream and keeps its FileDescriptor. If opening the file or reading the
 * descriptor fails, the failure is logged under TAG and reported to the error callback instead of
 * being thrown.
 */
package com.daasuu.mp4compose.source;

import androidx.annotation.NonNull;

import com.daasuu.mp4compose.logger.Logger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileDataSource implements DataSource {

    private static final String TAG = "b";

    private FileDescriptor fileDescriptor;

    public FileDataSource(@NonNull String filePath,
                          @NonNull Logger logger,
                          @NonNull ErrorCallback errorCallback) {

        FileInputStream inputStream;
        File videoFile = new File(filePath);

        try {
            inputStream = new FileInputStream(videoFile);
        } catch (FileNotFoundException e) {
            logger.error(TAG, "Unable to find file", e);
            errorCallback.onError(e);
            // Stops here so the descriptor step never runs with an unassigned stream;
            // fileDescriptor then stays null.
            return;
        }

        try {
            fileDescriptor = inputStream.getFD();
        } catch (IOException e) {
            logger.error(TAG, "Unable to read input file", e);
            errorCallback.onError(e);
        }
    }


    @Override
    @NonNull
    public FileDescriptor getFileDescriptor() {
        return fileDescriptor;
    }
}
