/*
 * Checks FileHasher against the JDK: hashFile must equal the MD5 of the whole file as lowercase
 * hex. A directory, a missing file, and null or empty input to toHex must each give an empty
 * string rather than an exception.
 */
package util.hash;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;

public class FileHasherTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void hashIsTheMd5OfTheWholeFileInHex() throws Exception {
        // 2500 bytes of varied values (i × 7 cut to a byte), so hashing only part of the file
        // would not match.
        byte[] content = new byte[2500];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 7);
        }
        File file = tmp.newFile("data.bin");
        Files.write(file.toPath(), content);
        String expected = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(content));
        assertEquals(expected, FileHasher.hashFile(file));
        // A directory and a missing file both come back as "" rather than throwing.
        assertEquals("", FileHasher.hashFile(tmp.getRoot()));
        assertEquals("", FileHasher.hashFile(new File(tmp.getRoot(), "missing")));
        assertEquals("", FileHasher.toHex(null));
        assertEquals("", FileHasher.toHex(new byte[0]));
    }
}
