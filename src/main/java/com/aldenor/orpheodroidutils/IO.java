/*
 * Reads a whole file into a string, copying it through an 8 KB buffer and decoding the bytes as
 * UTF-8 once at the end.
 */
package com.aldenor.orpheodroidutils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * File reading helpers.
 */
public class IO {

    /**
     * @return the UTF-8 text of the file, or "" when it can't be read
     */
    public static String readFromFile(String path) {
        if (path == null) {
            return "";
        }
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding only after the loop keeps intact a multi-byte character split across two
            // buffer reads.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
