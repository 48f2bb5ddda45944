package com.melteno.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.melteno.common.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /** Copies a file, overwriting the destination; false on any I/O failure. */
    public static boolean copyFile(String sourcePath, String destPath) {
        try (InputStream in = new FileInputStream(sourcePath); OutputStream out = new FileOutputStream(destPath)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** An asset's content as UTF-8 text, or null when it cannot be read. */
    public static String readAssetFileData(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Names of the entries in an assets folder, comma-separated; "" when there are none. */
    public static String fetchAssetsFileList(String path) {
        try {
            String[] names = AppContext.getContext().getAssets().list(path);
            return names == null ? "" : TextUtils.join(",", names);
        } catch (IOException e) {
            return "";
        }
    }
}
