/*
 * Persists string values as UTF-8 files in the app's internal files directory, one file per name
 * resolved against context.getFilesDir(). Every method first rejects a null context or a null or
 * empty name, then builds the same path, so save, load, delete and exists all address the same
 * entry for a given name. save, load and delete catch exceptions, log them through CSLogger and
 * report failure as false or null. Nothing is held in memory, so the file system is the only
 * shared state.
 */
package com.melteno.techhub.customerservice;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class FileCache {

    /**
     * 保存字符串到文件缓存
     * @param context Context
     * @param fileName 文件名
     * @param value 要保存的字符串内容
     * @return 是否保存成功
     */
    public static boolean save(Context context, String fileName, String value) {
        // A null value is rejected, but an empty string passes and writes a zero-length file.
        if (context == null || fileName == null || fileName.isEmpty() || value == null) {
            return false;
        }

        FileOutputStream fileOutput = null;
        try {
            // 使用应用的内部存储目录
            File file = new File(context.getFilesDir(), fileName);
            // The single-argument FileOutputStream constructor opens in overwrite mode, so an
            // existing file with this name is truncated and replaced, not appended to.
            fileOutput = new FileOutputStream(file);

            fileOutput.write(value.getBytes("UTF-8"));
            fileOutput.flush();

            CSLogger.d("File saved successfully: " + fileName);
            return true;

        } catch (Exception e) {
            CSLogger.e("Failed to save file: " + fileName, e);
            return false;
        } finally {
            // fileOutput stays null if opening threw, hence the guard; a close error is swallowed
            // and does not change the result already chosen.
            if (fileOutput != null) {
                try {
                    fileOutput.close();
                } catch (Exception e) {
                    // 忽略关闭异常
                }
            }
        }
    }

    /**
     * 从文件缓存读取字符串
     * @param context Context
     * @param fileName 文件名
     * @return 读取到的字符串内容，如果文件不存在或读取失败返回null
     */
    public static String load(Context context, String fileName) {
        if (context == null || fileName == null || fileName.isEmpty()) {
            return null;
        }

        FileInputStream fileInput = null;
        BufferedReader reader = null;
        try {
            // 使用应用的内部存储目录
            File file = new File(context.getFilesDir(), fileName);
            // A missing file returns null like a read failure, so the return value alone cannot
            // tell the two apart; only the log line differs.
            if (!file.exists()) {
                CSLogger.d("File does not exist: " + fileName);
                return null;
            }

            fileInput = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(fileInput, "UTF-8"));

            StringBuilder stringBuilder = new StringBuilder();
            String line;
            // readLine strips line terminators and lines are joined with no separator, so a value
            // saved as "a\nb" loads back as "ab"; only single-line values round-trip unchanged.
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }

            CSLogger.d("File loaded successfully: " + fileName);
            return stringBuilder.toString();

        } catch (Exception e) {
            CSLogger.e("Failed to load file: " + fileName, e);
            return null;
        } finally {
            // Closing the reader also closes the stream it wraps; the separate fileInput close
            // covers the case where the stream opened but the reader was never built.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    // 忽略关闭异常
                }
            }
            if (fileInput != null) {
                try {
                    fileInput.close();
                } catch (Exception e) {
                    // 忽略关闭异常
                }
            }
        }
    }

    /**
     * 删除文件缓存
     * @param context Context
     * @param fileName 文件名
     * @return 是否删除成功
     */
    public static boolean delete(Context context, String fileName) {
        if (context == null || fileName == null || fileName.isEmpty()) {
            return false;
        }

        try {
            File file = new File(context.getFilesDir(), fileName);
            // A name with no file returns false, the same as a failed delete, and logs nothing.
            if (file.exists()) {
                boolean deleted = file.delete();
                if (deleted) {
                    CSLogger.d("File deleted successfully: " + fileName);
                }
                return deleted;
            }
            return false;
        } catch (Exception e) {
            CSLogger.e("Failed to delete file: " + fileName, e);
            return false;
        }
    }

    /**
     * 检查文件是否存在
     * @param context Context
     * @param fileName 文件名
     * @return 文件是否存在
     */
    public static boolean exists(Context context, String fileName) {
        if (context == null || fileName == null || fileName.isEmpty()) {
            return false;
        }

        // Unlike the other methods, this has no exception handling, and it reports only presence,
        // not whether load would succeed.
        File file = new File(context.getFilesDir(), fileName);
        return file.exists();
    }
}
