/*
 * Copies an InputStream through an 8 KB buffer, either into memory decoded as UTF-8 or into a
 * file, creating the file's missing parent folders first. Each public method closes the input in a
 * finally block, even when reading, writing or creating the folders fails. Callers therefore hand
 * over ownership of the stream and must not use it afterwards.
 */
package com.android.sns.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads a stream to UTF-8 text, or saves it to a file (creating the folders). Both close the stream.
 */
public class StreamUtil {

    public static String inputStreamToString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static void saveStreamToFile(InputStream in, String path) throws IOException {
        saveStreamToFile(in, new File(path));
    }

    public static void saveStreamToFile(InputStream in, File file) throws IOException {
        try {
            File dir = file.getParentFile();
            // A null parent means a bare relative name, written to the working directory. A
            // failing mkdirs stops the save before the file is opened, and the input is still
            // closed.
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            // Opening truncates any existing file at that path.
            OutputStream out = new FileOutputStream(file);
            try {
                copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
