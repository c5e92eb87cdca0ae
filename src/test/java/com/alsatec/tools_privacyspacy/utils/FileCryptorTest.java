/*
 * Checks FileCryptor on real files in a JUnit temporary folder. Encrypting to a target moves the
 * file, while in-place calls with a null target rewrite the same file. Calls on a file already in
 * the wanted state change nothing, and missing or empty files give defined results. Each success
 * is reported as 0.
 */
package com.alsatec.tools_privacyspacy.utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FileCryptorTest {
    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards, so no file carries
     * over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File plainFile(String name, byte[] data) throws Exception {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), data);
        return file;
    }

    private static byte[] data(int size) {
        byte[] data = new byte[size];
        // Seeding with the size makes the bytes the same on every run for a given size.
        new Random(size).nextBytes(data);
        return data;
    }

    @Test
    public void encryptToTargetAndDecryptBackMovesTheFile() throws Exception {
        // 200 KiB plus 7 bytes is 204807 in all, an odd length, so it is not a multiple of any
        // power-of-two buffer size.
        byte[] data = data(200 * 1024 + 7);
        File src = plainFile("a.jpg", data);
        File vault = new File(tmp.getRoot(), "vault/x1");
        vault.getParentFile().mkdirs();

        assertEquals(0, FileCryptor.encryptFile(src.getPath(), vault.getPath()));
        // Encrypting to a target removes the source, so the plain file is gone.
        assertFalse(src.exists());
        assertTrue(FileCryptor.isEncrypted(vault.getPath()));
        byte[] stored = Files.readAllBytes(vault.toPath());
        // The last data.length bytes of the stored file differ from the data, so the content
        // itself is changed, not merely given a header in front.
        assertFalse(Arrays.equals(data, Arrays.copyOfRange(stored, stored.length - data.length, stored.length)));

        File restored = new File(tmp.getRoot(), "b.jpg");
        assertEquals(0, FileCryptor.decryptFile(vault.getPath(), restored.getPath()));
        assertFalse(vault.exists());
        assertFalse(FileCryptor.isEncrypted(restored.getPath()));
        assertArrayEquals(data, Files.readAllBytes(restored.toPath()));
    }

    @Test
    public void inPlaceRoundTripAndNoDoubleEncryption() throws Exception {
        byte[] data = data(1000);
        File file = plainFile("c", data);

        // Decrypting a file that was never encrypted returns 0 and leaves its bytes untouched.
        assertEquals(0, FileCryptor.decryptFile(file.getPath(), null));
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));

        assertEquals(0, FileCryptor.encryptFile(file.getPath(), null));
        assertTrue(FileCryptor.isEncrypted(file.getPath()));
        byte[] encrypted = Files.readAllBytes(file.toPath());
        // A second encryption returns 0 but writes nothing new: the bytes match those after the
        // first.
        assertEquals(0, FileCryptor.encryptFile(file.getPath(), null));
        assertArrayEquals(encrypted, Files.readAllBytes(file.toPath()));

        assertEquals(0, FileCryptor.decryptFile(file.getPath(), null));
        assertFalse(FileCryptor.isEncrypted(file.getPath()));
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void missingOrEmptyFiles() throws Exception {
        // A file that does not exist gives -1, and isEncrypted reports false for it.
        assertEquals(-1, FileCryptor.encryptFile(new File(tmp.getRoot(), "none").getPath(), null));
        assertFalse(FileCryptor.isEncrypted(new File(tmp.getRoot(), "none").getPath()));

        File empty = plainFile("empty", new byte[0]);
        assertFalse(FileCryptor.isEncrypted(empty.getPath()));
        // Even a 0-byte file is marked as encrypted, and decrypting it gives the 0 bytes back.
        assertEquals(0, FileCryptor.encryptFile(empty.getPath(), null));
        assertTrue(FileCryptor.isEncrypted(empty.getPath()));
        assertEquals(0, FileCryptor.decryptFile(empty.getPath(), null));
        assertEquals(0, empty.length());
    }
}
