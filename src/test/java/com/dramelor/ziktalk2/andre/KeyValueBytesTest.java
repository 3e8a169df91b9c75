/*
 * Pins the byte layout written by KeyValueBytesStream and KeyValueBytes. The first test decodes a
 * string entry and a file entry with a little-endian ByteBuffer, and checks that totalSize and the
 * last progress report match the bytes actually written. The second checks that the in-memory
 * builder and the streaming writer produce the same bytes for the same entries.
 */
package com.dramelor.ziktalk2.andre;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The binary upload format: per entry key length, value length (4 bytes each, low byte first), key, value. */
@RunWith(RobolectricTestRunner.class)
public class KeyValueBytesTest {

    @Test
    public void streamWritesStringAndFileEntriesAndCountsThemExactly() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        // The file holds 300 zero bytes; only its length matters to the format.
        Files.write(photo.toPath(), new byte[300]);
        KeyValueBytesStream stream = new KeyValueBytesStream();
        // The Korean value is 3 characters but 9 UTF-8 bytes, so a character count in the header
        // would show.
        stream.addString("id", "사용자");
        stream.addFile("img", photo);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> progress = new ArrayList<>();
        // progress::add collects every count the writer reports; only the last one is checked.
        stream.writeTo(out, progress::add);
        byte[] bytes = out.toByteArray();

        // totalSize, computed before writing, must equal the number of bytes actually written.
        assertEquals(stream.totalSize(), bytes.length);
        ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(2, buf.getInt());
        assertEquals(9, buf.getInt()); // UTF-8 bytes, not characters
        byte[] key = new byte[2];
        buf.get(key);
        assertArrayEquals("id".getBytes(StandardCharsets.UTF_8), key);
        // This skips the 9-byte value to reach the second header: the key img is 3 bytes and the
        // file 300.
        buf.position(buf.position() + 9);
        assertEquals(3, buf.getInt());
        assertEquals(300, buf.getInt());
        // a file's progress counts its bytes on top of the entries before it
        assertEquals(4 + 4 + 2 + 9 + 300, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void bufferMatchesStreamForTheSameEntries() throws Exception {
        KeyValueBytes buffer = new KeyValueBytes();
        buffer.writeStringPair("ticket", "t-1");
        // writeStringAndBytes takes raw bytes, matching the contents addFile reads from the file.
        buffer.writeStringAndBytes("audio", new byte[] {1, 2, 3});
        KeyValueBytesStream stream = new KeyValueBytesStream();
        stream.addString("ticket", "t-1");
        File audio = File.createTempFile("audio", ".m4a");
        Files.write(audio.toPath(), new byte[] {1, 2, 3});
        stream.addFile("audio", audio);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null progress listener is accepted.
        stream.writeTo(out, null);
        assertArrayEquals(out.toByteArray(), buffer.toBytes());
    }
}
