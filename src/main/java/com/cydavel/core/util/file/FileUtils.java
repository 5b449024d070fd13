/*
 * Resolves a Uri to a readable local path, trying in order the file path, the MediaStore _data
 * column, and then a copy of the content in the app cache. It also deletes files recursively and
 * checks whether a path exists. A returned path may name a copy this class made; copies build up
 * in the cache folder, because nothing here removes them.
 */
package com.cydavel.core.util.file;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具：Uri 转文件路径、删除文件、判断文件是否存在
 */
public class FileUtils {

    /**
     * content: 的内容没有本地路径时，复制到缓存目录下的这个文件夹
     */
    private static final String COPY_DIR = "core_uri_files";

    private FileUtils() {
    }

    /**
     * Uri 转本地文件路径。file: 直接取路径；content: 先查 _data 列，查不到或文件不可读时
     * 把内容复制到缓存目录再返回副本路径。无法得到文件时返回 null。
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri without a scheme is taken as a plain path, so /sdcard/a.jpg returns /sdcard/a.jpg.
        // Schemes other than file and content, such as http, give null.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        // The _data path is used only if it names a regular, readable file; otherwise the content
        // is copied.
        String dataPath = queryDataColumn(context, uri);
        if (!TextUtils.isEmpty(dataPath)) {
            File file = new File(dataPath);
            if (file.isFile() && file.canRead()) {
                return dataPath;
            }
        }
        return copyToCache(context, uri);
    }

    private static String queryDataColumn(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            // A provider that rejects this column throws, and the catch turns that into null.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (index > -1) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            // 有的提供者没有 _data 列，或不允许查询，走复制
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String queryDisplayName(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index > -1) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            // 没有名字时用 Uri 的最后一段
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = queryDisplayName(context, uri);
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        // The name falls back from the display name, to the last path segment, to file. A display
        // name of a/b.jpg becomes <millis>_a_b.jpg.
        if (TextUtils.isEmpty(name)) {
            name = "file";
        }
        // 去掉路径分隔符，并加上时间前缀避免同名覆盖
        name = System.currentTimeMillis() + "_" + name.replace('/', '_').replace('\\', '_');
        File dir = new File(context.getCacheDir(), COPY_DIR);
        // Returns null if the folder cannot be created.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File target = new File(dir, name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // A provider may give no stream; that also yields null.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks so a large file never sits in memory whole.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return target.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            // Removes the partial file so a truncated copy is never returned; finally closes both
            // streams either way.
            target.delete();
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }

    /**
     * 删除文件（文件夹连同里面的内容）。路径为空或文件不存在时返回 false。
     */
    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteFile(new File(path));
    }

    private static boolean deleteFile(File file) {
        if (!file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            // Children go first because File.delete fails on a non-empty folder. Their results are
            // not checked, so the returned value only says whether this file or folder itself was
            // removed.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * 路径上的文件是否存在
     */
    public static boolean fileIsExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
