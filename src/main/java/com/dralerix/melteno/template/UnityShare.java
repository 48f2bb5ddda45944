/*
 * Shares images and videos to the device gallery, the system share sheet, or a social app or web
 * link, and receives the share chooser's result broadcast. The album and OS share entry points
 * hand their work to AppContext.run and read the current Activity from AppContext when that work
 * runs. Gallery saves go through MediaStore. On API 29 and up, bytes are streamed into an inserted
 * row by writeFileToUri. Older versions copy or move the file into shared storage and ask the
 * media scanner to index it. When the user picks a chooser target, the system broadcasts to this
 * receiver, which reports it through the static sUnityShareCallback; that callback must be set
 * before sharing for the result to be seen.
 */
package com.dralerix.melteno.template;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.melteno.common.AppContext;
import com.melteno.common.DGLog;
import com.melteno.common.util.FileUtil;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

/**
 * Registered as the chooser's result target by _shareViaOS through an explicit broadcast
 * PendingIntent.
 */
public class UnityShare extends BroadcastReceiver {

    public interface UnityShareCallback {
        void onUnityShareResult(boolean toSocial);
    }

    /**
     * Holds at most one listener for every share; when it is null, onReceive drops the result.
     */
    public static UnityShareCallback sUnityShareCallback;

    /**
     * 获取app lable, 为空时返回包名
     */
    public static String getAppLable(Context context) {
        String label;
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // labelRes is 0 when the label was given as a literal string rather than a resource, so
        // the literal nonLocalizedLabel is used instead.
        int stringId = applicationInfo.labelRes;

        if (stringId == 0) {
            label = applicationInfo.nonLocalizedLabel.toString();
        } else {
            label = context.getString(stringId);
        }
        // TextUtils.isEmpty also covers null, so callers that build a folder path from this always
        // get a non-empty name.
        if (!TextUtils.isEmpty(label)) {
            return label;
        }
        return context.getPackageName();
    }

    /**
     * 转移文件到 sdRoot/appName 下面
     */
    public static String moveOrCopyToExternalStorage(Context context, String path) {
        // On API 29 and up the path comes back unchanged, and shareVideoViaAlbum reads an
        // unchanged path as meaning no move happened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return path;
        }
        File file = new File(path);
        // Directories and missing paths are also returned unchanged.
        if (!file.isFile()) {
            return path;
        }
        String dirPath = Environment.getExternalStorageDirectory() +"/" + getAppLable(context);
        File dir = new File(dirPath);
        if (!dir.isDirectory()) {
            try {
                if (!dir.mkdirs()) {
                    return path;
                }
            } catch (SecurityException se) {
                return path;
            }
        }
        String newPath = dirPath + "/" + file.getName();
        File newFile = new File(newPath);

        try {
            // Renaming is tried first because it moves the file without copying bytes. When it
            // returns false, for example across filesystems, the copy below keeps the source file
            // in place.
            if (file.renameTo(newFile)) {
                return newPath;
            }
        } catch (RuntimeException re) {
        }

        // When both rename and copy fail, the original path comes back, which callers cannot tell
        // apart from the early returns.
        if (FileUtil.copyFile(path, newPath)) {
            return newPath;
        } else {
            return path;
        }

    }

    /**
     * Streams the file into the content URI in 1 KB chunks. Any exception, including a missing
     * file or a null stream from the resolver, yields false, and try-with-resources closes
     * whichever streams were opened.
     */
    public static boolean writeFileToUri(ContentResolver resolver, File file, Uri uri) {
        try (FileInputStream fis = new FileInputStream(file);
             OutputStream os = resolver.openOutputStream(uri)) {
            byte[] data = new byte[1024];
            int read;
            while (-1 != (read = fis.read(data))) {
                os.write(data, 0, read);
            }
            os.flush();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Saves an image to the gallery on the AppContext runner; failures are only printed, so the
     * caller gets no result.
     */
    public static void shareViaAlbum(final String mediaURI) {

        AppContext.run(() -> {
            try {
                //获取当前Activity
                Activity currentActivity = AppContext.getInstance().getActivity();
                File srcFile = new File(mediaURI);
                String sourceFileName = srcFile.getName();
                String destFileName;
                // A dot after the first character splits name and extension at the last dot, so
                // "clip.png" gives "clip_<millis>.png". A leading-dot name such as ".nomedia"
                // takes the else branch and becomes ".nomedia_<millis>".
                if (sourceFileName.indexOf(".") > 0) {
                    int dotIndex = sourceFileName.lastIndexOf(".");
                    String extension = sourceFileName.substring(dotIndex);
                    String pureName = sourceFileName.substring(0, dotIndex);
                    destFileName = pureName + "_" + System.currentTimeMillis() + extension;
                } else {
                    destFileName = sourceFileName + "_" + System.currentTimeMillis();
                }

                String destPath = null;
                // On API 29 and up, the MediaStore insert stores the file under its original name,
                // and destPath stays null, which skips the scan below. Older versions copy the
                // file into Pictures under the timestamped name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    savePhotoAlbum(srcFile);
                } else {
                    destPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/";
                    destPath += destFileName;
                    if (!FileUtil.copyFile(mediaURI, destPath)) {
                        destPath = null;
                    }
                }

                // A file copied straight to disk is not in MediaStore until it is scanned. The
                // MIME type is fixed as JPEG whatever the extension.
                if (!TextUtils.isEmpty(destPath)) {
                    //第一个参数：上下文
                    //第二个参数：String数组类型，需要通知Media Scanner扫描的路径
                    //第三个参数：String数组类型，需要扫描的媒体的MimeType，if null，Media Scanner会自动推断MimeType
                    //第四个参数：MediaScannerConnection.OnScanCompletedListener类型，如果需要在Media Scanner扫描完毕后被通知，定义这个参数
                    MediaScannerConnection.scanFile(currentActivity,
                            new String[]{destPath},
                            new String[]{"image/jpeg"},
                            (path, uri) -> {
                            });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }


    //通过MediaStore将文件复制到公共目录
    private static void savePhotoAlbum(File file) {
        // RELATIVE_PATH requires API 29.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        // Without an application context there is no resolver, so nothing is saved.
        if (AppContext.getContext() == null) {
            return;
        }

        //设置保存参数到ContentValues中，文件显示名称
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // Saved under DCIM, unlike the Pictures folder that shareViaAlbum uses before API 29.
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);

        ContentResolver resolver = AppContext.getContext().getContentResolver();
        // insert returns null when the row cannot be created, and then no bytes are written.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

        if (uri != null){
            writeFileToUri(resolver, file, uri);
        }
    }

    /**
     * Creates a JPEG row and writes the file's bytes into it. The row URI is returned only when
     * the write succeeded, and null otherwise.
     */
    public static Uri insertImage(ContentResolver cr, String imagePath, String title, String description) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is in seconds and DATE_TAKEN in milliseconds, hence the division only here;
        // for example, 5123 ms becomes 5.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

        Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        boolean written = false;
        if (uri != null) {
            written = writeFileToUri(cr, new File(imagePath), uri);
        }
        if (written) {
            return uri;
        } else {
            return null;
        }
    }

    /**
     * Registers a video in the gallery, with description as the row title and the file name as the
     * display name.
     */
    public static void shareVideoViaAlbum(final String mediaURI, final String description) {

        AppContext.run(() -> {
            try {
                Activity mainActivity = AppContext.getInstance().getActivity();
                String originPath = mediaURI;
                //判断文件是否在公共目录，如果不是，移动到公共目录
                String movedPath = moveOrCopyToExternalStorage(mainActivity, originPath);
                File srcFile = new File(movedPath);

                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.TITLE, description);
                values.put(MediaStore.Video.Media.DISPLAY_NAME, srcFile.getName());
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                // Read from the moved file; File.length gives 0 for a missing file.
                values.put(MediaStore.Video.Media.SIZE, srcFile.length());
                // A moved or copied file is the row's data, as MediaStore rows are before API 29.
                if (!movedPath.equals(originPath)) {
                    values.put(MediaStore.Video.Media.DATA, movedPath);
                }

                ContentResolver resolver = mainActivity.getContentResolver();
                Uri videoUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                // A null URI or one without a path means the insert failed, so nothing is written
                // or scanned.
                if (videoUri == null || TextUtils.isEmpty(videoUri.getPath())) {
                    return;
                }
                // Equal paths mean no move or copy took place (API 29+, not a file, or failure),
                // so the bytes are written through the resolver, and a row they did not reach is
                // removed. Otherwise the file already sits in the shared directory.
                if (movedPath.equals(originPath)) {
                    if (!writeFileToUri(mainActivity.getContentResolver(), srcFile, videoUri)) {
                        resolver.delete(videoUri, null, null);
                        return;
                    }
                }

                // movedPath serves both branches: it is the moved file before API 29, or else the
                // original path.
                MediaScannerConnection.scanFile(mainActivity,
                        new String[]{movedPath},
                        new String[]{"video/mp4"},
                        (path, uri) -> {

                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Falls back to a text-only share when the path is null, empty or names no existing file.
     */
    public static void shareViaOS(final String subject, final String description, final String mediaURI) {
        AppContext.run(() -> {
            Uri contentUri = null;
            if (null != mediaURI && !mediaURI.isEmpty()) {
                File mediaFile = new File(mediaURI);
                if (mediaFile.exists()) {
                    Activity mainActivity = AppContext.getInstance().getActivity();
                    // The authority is the package name plus ".provider" and must match a
                    // FileProvider declared in the manifest. getUriForFile throws
                    // IllegalArgumentException for an unknown authority or a file outside its
                    // configured paths.
                    contentUri = FileProvider.getUriForFile(mainActivity, mainActivity.getApplicationContext().getPackageName() + ".provider",
                            mediaFile);
                }
            }
            _shareViaOS(subject, description, contentUri);
        });
    }

    private static void _shareViaOS(final String subject, final String description, final Uri contentUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setAction(Intent.ACTION_SEND);
        if (contentUri == null) {
            intent.setType("text/plain");
        } else {
            if (null != contentUri.getPath()) {
                intent.setType("image/*");
            }
        }
        if (null != subject && !subject.isEmpty()) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (null != description && !description.isEmpty()) {
            if (null != subject && !subject.isEmpty()) {
                // Both present: subject "Hi" and description "Look" give EXTRA_TEXT "Hi\n\rLook".
                // A subject alone goes only to EXTRA_SUBJECT.
                intent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n\r%s", subject, description));
            } else {
                intent.putExtra(Intent.EXTRA_TEXT, description);
            }
        }
        if (null != contentUri) {
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
            // The read grant lets the receiving app open the FileProvider URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//设置读取uri权限
        }
        // API 31 and up requires every PendingIntent to state its mutability, so FLAG_IMMUTABLE is
        // added there.
        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Explicit broadcast to this receiver, which the chooser sends when the user picks a
        // target, reaching onReceive. Request code 0 with FLAG_UPDATE_CURRENT reuses one
        // PendingIntent across shares.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(AppContext.getInstance().getActivity(), 0, new Intent(AppContext.getInstance().getActivity(), UnityShare.class), pendingFlags);
        Intent shareIntent = Intent.createChooser(intent, null, pendingIntent.getIntentSender());
        try {
            // Start failures, such as no activity handling the chooser, are printed and swallowed.
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(AppContext.getInstance().getActivity(), shareIntent);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries to open the app URI first and falls back to the web url.
     */
    public static void openSocialLink(final String app, final String url) {
        Context context = AppContext.getInstance().getActivity();
        String TAG = "UnityShare";
        // With no current Activity nothing is opened; the problem is only logged.
        if (context==null) {
            DGLog.e(TAG, "context 为空, 检查 AppContext 初始化");
            return;
        }
        //启动一个打开非http开头的url操作
        try {
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, new Intent(Intent.ACTION_VIEW, Uri.parse(app)));
        } catch (Exception e) {
            // Any exception from the app URI, including an unhandled scheme, triggers the
            // fallback. The fallback itself catches only ActivityNotFoundException.
            DGLog.e(TAG, "不存在 " + app + " 这个 app");
            try {
                safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException anf) {
                DGLog.e(TAG, "无法打开网页链接: " + url);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Always reports true, because this broadcast is the chooser's signal that a target was
        // picked.
        if (sUnityShareCallback != null) {
            sUnityShareCallback.onUnityShareResult(true);
        }
    }

    /**
     * Logs the call and returns quietly on a null intent. Otherwise it passes the intent and a
     * fixed package name to BrandSafetyUtils.detectAdClick, then starts it from the given
     * Activity.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "com.chukong.cocosplay");
        activity.startActivity(intent);
    }

    /**
     * Same as the Activity variant, but starts the intent from any Context. openSocialLink passes
     * the current Activity here.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "com.chukong.cocosplay");
        context.startActivity(intent);
    }
}
