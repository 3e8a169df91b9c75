/*
 * Collects entries whose values are strings or files and streams them in the same layout
 * KeyValueBytes uses: key length, value length, key, value. Files are read only when writeTo runs,
 * and totalSize predicts the byte count writeTo writes.
 */
package com.dramelor.ziktalk2.andre;

import android.os.RecoverySystem;

import androidx.core.util.Pair;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class KeyValueBytesStream {
    /**
     * Each pair holds the UTF-8 key bytes and either a File or the value's UTF-8 bytes; other
     * value types are skipped by totalSize and writeTo.
     */
    private ArrayList<Pair<byte[], Object>> entries = new ArrayList<>();

    public void addFile(String key, File file) {
        byte[] k = key.getBytes(Charset.forName("UTF-8"));
        entries.add(new Pair<>(k, file));
    }

    public void addString(String key, String value) {
        byte[] k = key.getBytes(Charset.forName("UTF-8"));
        byte[] v = value.getBytes(Charset.forName("UTF-8"));
        entries.add(new Pair<>(k, v));
    }

    public int totalSize() {
        int size = 0;
        for (Pair<byte[], Object> pair : entries) {
            byte[] k = pair.first;
            Object value = pair.second;
            if (value instanceof File) {
                File f = (File) value;
                size += 4; // BitConverter.getBytes(k.length)
                size += 4; // BitConverter.getBytes((int)f.length())
                size += k.length;
                // Example: key "a" with a 100-byte file adds 4 + 4 + 1 + 100 = 109.
                size += (int) f.length();
            } else if (value instanceof byte[]) {
                byte[] v = (byte[]) value;
                size += 4; // BitConverter.getBytes(k.length)
                size += 4; // BitConverter.getBytes(v.length)
                size += k.length;
                size += v.length;
            }
        }
        return size;
    }

    public void writeTo(OutputStream os, RecoverySystem.ProgressListener progressListener) throws IOException {
        // A mutable holder lets the anonymous progress listener read the running total, since
        // captured locals must be effectively final.
        Wrapper<Integer> written = new Wrapper<>(0);
        for (Pair<byte[], Object> pair : entries) {
            byte[] k = pair.first;
            Object value = pair.second;
            if (value instanceof File) {
                File f = (File) value;
                // write sizes
                os.write(BitConverter.getBytes(k.length));
                os.write(BitConverter.getBytes((int)f.length()));
                // write data
                os.write(k);
                if (progressListener == null) {
                    Utils.copyFileWithProgress(f, os, null);
                } else {
                    Utils.copyFileThrottled(f, os, 128 * 1024, new RecoverySystem.ProgressListener() {
                        @Override
                        public void onProgress(int progress) {
                            // Offsets this file's progress by the bytes of earlier entries, so
                            // reports keep rising across entries.
                            progressListener.onProgress(written.value + progress);
                        }
                    });
                }
                // Counts the 8 header bytes as well as the key and file, matching totalSize.
                written.value += k.length + 8 + (int)f.length();
            } else if (value instanceof byte[]) {
                byte[] v = (byte[]) value;
                // write sizes
                os.write(BitConverter.getBytes(k.length));
                os.write(BitConverter.getBytes(v.length));
                // write data
                os.write(k);
                os.write(v);
                written.value += k.length + 8 + v.length;
                if (progressListener != null) progressListener.onProgress(written.value);
            }
        }
    }
}
