/*
 * Builds in memory a record of key/value entries, each written as key length, value length, key
 * bytes, value bytes, with strings encoded as UTF-8; toBytes returns everything written so far, in
 * write order.
 */
package com.dramelor.ziktalk2.andre;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class KeyValueBytes {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public void writeStringPair(String key, String value) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        byte[] v = value.getBytes(StandardCharsets.UTF_8);

        try {
            // Lengths are byte counts, not character counts: the key "é" gives k.length 2.
            buffer.write(BitConverter.getBytes(k.length));
            buffer.write(BitConverter.getBytes(v.length));
            buffer.write(k);
            buffer.write(v);
        } catch (IOException e) {
            // The catch only satisfies the checked IOException that OutputStream.write declares.
            e.printStackTrace();
        }
    }

    public void writeStringAndBytes(String key, byte[] value) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);

        try {
            buffer.write(BitConverter.getBytes(k.length));
            buffer.write(BitConverter.getBytes(value.length));
            buffer.write(k);
            buffer.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public byte[] toBytes() {
        return buffer.toByteArray();
    }
}
