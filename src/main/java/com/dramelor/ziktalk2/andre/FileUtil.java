/*
 * Reads a whole file into one byte array sized from the file's length, given either a File or a
 * path string.
 */
package com.dramelor.ziktalk2.andre;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    public static byte[] readFileBytes(File fileName) throws IOException {
        // The length is cast to int, so the file must fit in one array.
        int size = (int) fileName.length();
        byte[] bytes = new byte[size];
        InputStream inputStream = null;

        try {
            inputStream = new FileInputStream(fileName);
            int read = inputStream.read(bytes);

            // -1 means end of stream before any byte; an empty file reads 0 and returns an empty
            // array.
            if (read == -1) {
                throw new IOException("EOF reached while trying to read the whole file");
            }
        } finally {
            // A failure while closing is swallowed so it cannot replace the result or an earlier
            // exception.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }
        }

        return bytes;
    }

    public static byte[] readFileBytesByPath(String fileName) throws IOException {
        return readFileBytes(new File(fileName));
    }
}
