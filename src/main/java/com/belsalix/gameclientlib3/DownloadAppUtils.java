/*
 * Downloads an APK from a URL into the app cache directory while showing a non-cancelable progress
 * dialog, then passes the file to a caller callback. startDownloadApk derives a final path and a
 * temporary path from the URL. If the final file already exists it is reused at once. Otherwise
 * the APK cache directory is wiped, the dialog is built on the UI thread, and the file is streamed
 * on a worker thread. Data goes to a ".tmp" file and is renamed to the final name only after the
 * stream ends, so a file at the final path means a finished download. Paths and callback live in
 * fields of the shared instance, so each new call overwrites them.
 */
package com.belsalix.gameclientlib3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Environment;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belsalix.GameClientLib3.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadAppUtils {
    /**
     * Called directly on the caller's thread when the APK already exists, and on the download
     * worker thread after a fresh download.
     */
    public interface DownloadAppUtilsCallback {
        void apkDownloaded(File file);
    }

    private static DownloadAppUtils singleUtils;

    /**
     * Both paths are set by prepareDownload before any file check or download reads them.
     */
    private String mApkDownPath;
    private String mApkDownTmpPath;
    private DownloadAppUtilsCallback mCallback;

    public static DownloadAppUtils getUtils() {
        if (singleUtils == null) {
            singleUtils = new DownloadAppUtils();
        }
        return singleUtils;
    }

    public void startDownloadApk(Context context, final String url, DownloadAppUtilsCallback callback) {
        mCallback = callback;

        prepareDownload(context, url);

        // On a cache hit the callback runs synchronously, with no dialog and no network access.
        if (checkApkFileExist(context, mApkDownPath)) {
            File apk = new File(mApkDownPath);
            mCallback.apkDownloaded(apk);
        } else {
            // Deletes the whole apks directory, so older APKs and leftover ".tmp" files from an
            // interrupted download are gone before the new download starts.
            clearExistApks(context);

            // The dialog has to be created on the UI thread while the network transfer must stay
            // off it, so this Runnable builds the dialog on the UI thread and then starts a
            // separate thread.
            Runnable runnable = new Runnable() {
                public void run() {
                    final AlertDialog mAlertDialog = createDownloadDialog(context);
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                File apk = downloadFile(url, context, mAlertDialog, mApkDownTmpPath);
                                sleep(1000);

                                // The rename happens only after the whole stream has been written,
                                // so the final path never holds a partial file.
                                apk = renameDownloadFile(mApkDownTmpPath, mApkDownPath);
                                mCallback.apkDownloaded(apk);

                                mAlertDialog.dismiss();
                            } catch (Exception e) {
                                // Any failure during download, rename or callback dismisses the
                                // dialog and ends the process.
                                mAlertDialog.dismiss();
                                System.exit(0);
                            }
                        }
                    }.start();
                }
            };
            ((Activity) context).runOnUiThread(runnable);
        }
    }

    /**
     * Returns the destination File in every case, so the result alone does not show whether the
     * move happened.
     */
    private File renameDownloadFile(String currFilePath, String destFilePath) {
        File currFile = new File(currFilePath);
        File destFile = new File(destFilePath);

        if (currFile.exists()) {
            currFile.renameTo(destFile);
        }
        return destFile;
    }

    private void clearExistApks(Context context) {
        String apkDir = getApkDir(context);
        deleteDirWihtFile(new File(apkDir));
    }

    /**
     * Deletes files and subdirectories depth-first, then the directory itself; it returns quietly
     * for null, missing or non-directory input.
     */
    public static void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete();
            else if (file.isDirectory())
                deleteDirWihtFile(file);
        }
        dir.delete();
    }

    private boolean checkApkFileExist(Context context, String apkPath) {
        File file = new File(apkPath);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    private String getApkDir(Context context) {
        String rootDir = context.getCacheDir().getPath();
        // The trailing slash lets a file name be appended directly, giving
        // "<cacheDir>/K7GameDownload/apks/<name>".
        return rootDir + "/K7GameDownload/apks/";
    }

    /**
     * The name is the text between the last "/" and the last ".apk". For example,
     * "x/y/game_1.2.apk" gives "game_1.2", so the final path ends in "game_1.2.apk" and the
     * temporary path in "game_1.2.apk.tmp". A URL without ".apk" uses the name "k7gameapp".
     */
    private void prepareDownload(Context context, String url) {
        String name = "k7gameapp";
        int startIdx = url.lastIndexOf("/");
        int endIdx = url.lastIndexOf(".apk");
        if (endIdx >= 0) {
            name = url.substring(startIdx + 1, endIdx);
        }
        mApkDownPath = getApkDir(context) + name + ".apk";
        mApkDownTmpPath = mApkDownPath + ".tmp";
    }

    private AlertDialog createDownloadDialog(Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.GameClientTransparentDialog).create();
        // The dialog is shown before its window content is replaced with the download_progress
        // layout.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.download_progress);
        WindowManager.LayoutParams attri = window.getAttributes();

        // 获取屏幕分辨率
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point screenDisplay = new Point();
        display.getSize(screenDisplay);

        // 设置dialog宽度
        attri.width = (int) (screenDisplay.x * 0.8);
        window.setAttributes(attri);

        // 通过alertDialog获得item中的控件
        ProgressBar pb = alertDialog.findViewById(R.id.dp_progressBar);
        TextView percentText = alertDialog.findViewById(R.id.dp_textViewPercent);
        TextView progressText = alertDialog.findViewById(R.id.dp_textViewPrgress);
        ImageView iv = alertDialog.findViewById(R.id.dp_imageTip1);

        pb.setProgress(0);

        // Not cancelable, so the user cannot close the dialog in the middle of a download.
        alertDialog.setCancelable(false);
        return alertDialog;
    }

    /**
     * Proceeds only when external storage reports MEDIA_MOUNTED, even though the target path is
     * passed in; otherwise it throws, and the caller treats that as a failure.
     */
    private static File downloadFile(String path, Context context, AlertDialog alertDialog, String filePath) throws Exception {
        // 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            URL url = new URL(path);
            // 创建连接
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);

            // Sizes are shown in KB using integer division. When the length is unknown,
            // getContentLength returns -1, and -1 / 1024 is 0 in Java, so max becomes 0.
            setDownloadProgress(context, alertDialog, 0, conn.getContentLength() / 1024);

            // 创建输入流
            InputStream is = conn.getInputStream();

            File file = new File(filePath);
            // 判断文件目录是否存在
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                total += len;

                // One UI update is posted per chunk read. For example, after 5,000 bytes of a
                // 2,048,000-byte file the display shows 4/2000.
                setDownloadProgress(context, alertDialog, total / 1024, conn.getContentLength() / 1024);
            }

            fos.close();
            bis.close();
            is.close();
            return file;
        } else {
            throw new IOException("未发现有SD卡");
        }
    }

    private static void setDownloadProgress(Context context, AlertDialog alertDialog, final int value, final int max) {
        final AlertDialog dialog = alertDialog;
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                ProgressBar pb = dialog.findViewById(R.id.dp_progressBar);
                TextView percentText = dialog.findViewById(R.id.dp_textViewPercent);
                TextView progressText = dialog.findViewById(R.id.dp_textViewPrgress);
                // 文件大小未知或不足1KB时max为0
                int percent = max > 0 ? value * 100 / max : 0;
                pb.setProgress(percent, true);
                pb.setProgress(percent);
                percentText.setText(percent + "%");
                progressText.setText(value + "/" + max);
            }
        });
    }
}
