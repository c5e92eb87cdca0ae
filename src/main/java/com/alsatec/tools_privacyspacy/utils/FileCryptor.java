/*
 * Converts vault files between plain and AES/CTR form on disk, with a key built on first use and
 * cached. encryptFile and decryptFile both route to convert, which uses isEncrypted to decide
 * whether a cipher is needed at all. It then streams the source through a temporary file beside
 * the target and swaps that file into place. readFully and close are shared stream helpers, and
 * RANDOM supplies both IVs and random names.
 */
package com.alsatec.tools_privacyspacy.utils;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts vault files with AES/CTR. An encrypted file starts with a marker and its random IV.
 * Both directions move the file: the result replaces the source, or is written to the target and
 * the source deleted. A file already in the asked state is moved unchanged.
 * Results: 0 on success, -1 on failure.
 */
public class FileCryptor {
    /**
     * Eight bytes written unencrypted at the head; with the 16-byte IV after them, encrypted
     * output is 24 bytes longer than its input.
     */
    private static final byte[] MARKER = {'P', 'S', 'V', 'C', 'R', 'Y', 'P', '1'};
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static SecretKeySpec sKey;

    public static int encryptFile(String src, String dst) {
        return convert(src, dst, true);
    }

    public static int decryptFile(String src, String dst) {
        return convert(src, dst, false);
    }

    public static boolean isEncrypted(String path) {
        byte[] head = new byte[MARKER.length];
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // A file shorter than the marker throws EOFException and so counts as not encrypted; a
            // missing file counts the same way.
            readFully(in, head);
            return Arrays.equals(head, MARKER);
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
        }
    }

    public static String getFileRandomString(int length) {
        // Length 0 gives an empty string; length 8 gives one of 36^8 possible names.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    private static int convert(String src, String dst, boolean encrypt) {
        File in = new File(src);
        if (!in.isFile()) {
            return -1;
        }
        File out = dst == null ? in : new File(dst);
        // True when the file's state differs from the asked one; encrypting an already encrypted
        // file gives false, so its bytes are copied unchanged.
        boolean transform = isEncrypted(src) != encrypt;
        if (!transform && out.equals(in)) {
            return 0;
        }
        // Output goes to target.tmp first, so the target is untouched until the whole stream has
        // been written.
        File tmp = new File(out.getPath() + ".tmp");
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(in);
            os = new FileOutputStream(tmp);
            if (transform) {
                byte[] iv = new byte[16];
                if (encrypt) {
                    RANDOM.nextBytes(iv);
                    os.write(MARKER);
                    os.write(iv);
                    // Marker and IV go out before wrapping, so only the payload is ciphered; CTR
                    // needs no padding, so the payload keeps its length.
                    os = new CipherOutputStream(os, cipher(Cipher.ENCRYPT_MODE, iv));
                } else {
                    readFully(is, new byte[MARKER.length]);
                    readFully(is, iv);
                    is = new CipherInputStream(is, cipher(Cipher.DECRYPT_MODE, iv));
                }
            }
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = is.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            // Closing finishes the cipher stream and the file; os is then nulled so the finally
            // block does not close it again.
            os.close();
            os = null;
            // For an in-place conversion, deleting out deletes the source, and the rename puts the
            // result in its place.
            if ((out.exists() && !out.delete()) || !tmp.renameTo(out)) {
                tmp.delete();
                return -1;
            }
            if (!out.equals(in)) {
                in.delete();
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            close(os);
            os = null;
            tmp.delete();
            return -1;
        } finally {
            close(is);
            close(os);
        }
    }

    private static Cipher cipher(int mode, byte[] iv) throws Exception {
        // The key is the first 16 bytes of a SHA-256 digest, an AES-128 key; every call still gets
        // its own Cipher, initialised with its own IV.
        if (sKey == null) {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest("com.alsatec.galleryvault/vault".getBytes("UTF-8"));
            sKey = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
        }
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(mode, sKey, new IvParameterSpec(iv));
        return cipher;
    }

    private static void readFully(InputStream in, byte[] buffer) throws IOException {
        int off = 0;
        // read may return fewer bytes than asked, so this loops until the buffer is full, or
        // throws EOFException at end of stream.
        while (off < buffer.length) {
            int n = in.read(buffer, off, buffer.length - off);
            if (n < 0) {
                throw new EOFException();
            }
            off += n;
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
