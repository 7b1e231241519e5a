/*
 * Bridges game-side calls to the Shortcuts toolkit for launcher shortcuts and also provides folder
 * and file copy helpers. init must run first. It stores the activity that getIcon later uses for
 * assets and the files directory. It also registers a callback that, about one second after each
 * shortcut action result, sends a JSON message with opcode "shortcuts" through
 * AppHelper.doNativeCallback. Below API level 25 (N_MR1), every shortcut method does nothing, and
 * getShortcutScheme returns an empty string. addShortcutInfo parses a JSON description into a
 * ShortcutItemInfo and resolves its icon from assets or from a RemoteAssets folder.
 */
package com.belsalix.gameclientlib3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.belsalix.toolkits.ActionCallback;
import com.belsalix.toolkits.ShortcutItemInfo;
import com.belsalix.toolkits.Shortcuts;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolCenter {

    /**
     * Created on the first getInstance call and then kept in this static field for the life of the
     * process.
     */
    private static ToolCenter _instance = null;

    /**
     * Set by init and dereferenced by getIcon, so addShortcutInfo must not run before init.
     */
    private Activity _mainActivity;

    public static ToolCenter getInstance() {
        if (_instance == null)
            _instance = new ToolCenter();

        return _instance;
    }

    /**
     * Calling this again replaces the stored activity and calls Shortcuts init again with a new
     * callback.
     */
    public void init(Activity act) {
        _mainActivity = act;

        initShortcuts(act);

    }

    private void initShortcuts(Activity act) {
        // Shortcut support starts at API 25 (N_MR1); on older devices no callback is registered at
        // all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Shortcuts.getInstance().init(act, new ActionCallback() {
                @Override
                public void onActionResult(int code, String msg) {
                    // A new pool is created on every callback; it is shut down once its one
                    // delayed task has run.
                    ScheduledExecutorService service = Executors.newScheduledThreadPool(10);
                    // The task runs on a pool thread about one second after the result arrives,
                    // not on the thread that delivered the result.
                    service.schedule(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject jo = new JSONObject();
                            // If a put throws, the partly built object is still sent, e.g.
                            // {"opcode":"shortcuts"} with no data key.
                            try {
                                jo = jo.put("opcode", "shortcuts");
                                JSONObject data = new JSONObject();
                                data.put("code", code);
                                data.put("msg", msg);
                                jo = jo.put("data", data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            AppHelper.doNativeCallback(jo.toString());
                        }
                    }, 1, TimeUnit.SECONDS);
                    service.shutdown();


                }
            });
        }
    }

    /**
     * Below API 25 this returns an empty string instead of asking Shortcuts.
     */
    public String getShortcutScheme() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
            return Shortcuts.getInstance().getShortcutScheme();
        else
            return "";
    }

    public void updateShortcutList() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
            Shortcuts.getInstance().updateShortcutList();
    }

    public void clearShortcutScheme() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
            Shortcuts.getInstance().clearShortcutScheme();
    }

    /**
     * @param jsonData {"type":1,"title":"你好","shortLabel":"你好world", "longLabel":"123654", "rank" : 1, "scheme" : "myapp://", "icon":"first.png"}
     */
    public void addShortcutInfo(String jsonData) {
        // Every key shown in the example must be present with the right type. getInt or getString
        // throws JSONException on a missing or mistyped key; the exception is printed and the
        // shortcut is not added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutItemInfo info = new ShortcutItemInfo();
            try {
                JSONObject jo = new JSONObject(jsonData);
                info.type = jo.getInt("type");
                info.title = jo.getString("title");
                info.shortLabel = jo.getString("shortLabel");
                info.longLabel = jo.getString("longLabel");
                info.rank = jo.getInt("rank");
                info.scheme = jo.getString("scheme");
                // A missing or undecodable image gives a null icon, which is stored in the item
                // unchanged.
                info.icon = getIcon(jo.getString("icon"));

                Shortcuts.getInstance().addShortcutInfo(info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tries the APK assets first, then files/RemoteAssets/shortcut/ under the app's files
     * directory, e.g. "first.png" absent from assets is read from
     * <filesDir>/RemoteAssets/shortcut/first.png. The result is null when neither source decodes.
     */
    private Icon getIcon(String iconName) {
        Icon icon = null;
        Bitmap bm;
        InputStream inputStream;
        try {
            inputStream = _mainActivity.getAssets().open(iconName);
        } catch (IOException e) {
            // 不在asset中时改用热更资源
            inputStream = null;
        }
        if (inputStream != null) {
            // asset资源
            bm = BitmapFactory.decodeStream(inputStream);
            // The stream is closed after decoding; a close failure is only printed and the decoded
            // bitmap is still used.
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // 热更资源
            bm = BitmapFactory.decodeFile(_mainActivity.getFilesDir().getPath() + "/RemoteAssets/shortcut/" + iconName);
        }
        if (bm != null) {
            icon = Icon.createWithBitmap(bm);
        }
        return icon;
    }

    public void onNewIntent(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
            Shortcuts.getInstance().onNewIntent(intent);
    }

    /**
     * 复制整个文件夹内容
     *
     * @param oldPath String 原文件路径 如：c:/fqf
     * @param newPath String 复制后路径 如：f:/fqf/ff
     */
    public void copyFolder(String oldPath, String newPath) throws Exception {

        // Copies recursively: each plain file goes through copyFile, and each subdirectory calls
        // copyFolder again one level deeper.
        File file = new File(oldPath);

        // A missing source stops with an exception before any target directory is created.
        if (!file.exists()) {
            throw new Exception("源目标路径：[" + oldPath + "] 不存在...");
        }

        File target = new File(newPath);
        if (!target.exists()) {
            target.mkdirs();
        }
        //遍历子目录所有文件，包含目录
        for (File f : file.listFiles()) {
            // The target directory is newPath plus the source folder's own name. For example,
            // copying /a/img to /b writes /a/img/x.png to /b/img/x.png, and /a/img/sub/y.png
            // recurses with newPath /b/img to reach /b/img/sub/y.png.
            File targetFile = new File(target.getAbsolutePath() + File.separator + file.getName());
            if (f.isFile()) {
                System.out.println("文件" + f.getName());
                // 如果不存在则创建
                if (!targetFile.exists()) {
                    targetFile.mkdirs();
                }
                copyFile(f, new File(targetFile.getAbsolutePath() + File.separator + f.getName()));
            }
            //递归子目录,直到文件夹下面没有子目录，最终递归到文件就执行复制操作
            if (f.isDirectory()) {
                copyFolder(f.getAbsolutePath(), targetFile.getAbsolutePath());
            }
        }
    }

    /**
     * 复制单个文件
     * @param oldFile 原文件 如：c:/aa.txt
     * @param newFile 复制后文件 如：f:/bb.txt
     */
    public void copyFile(File oldFile, File newFile) throws Exception {

        //开始时间
        long startTime = System.currentTimeMillis();

        // FileOutputStream creates newFile or truncates an existing one; its parent directory must
        // already exist, which copyFolder ensures with mkdirs before calling.
        FileInputStream fis = new FileInputStream(oldFile);
        BufferedInputStream bis = new BufferedInputStream(fis);

        FileOutputStream fos = new FileOutputStream(newFile);
        BufferedOutputStream bos = new BufferedOutputStream(fos);

        int count = 0;
        byte[] bytes = new byte[2048];
        // Reads straight from fis in chunks of up to 2048 bytes and writes each chunk through the
        // buffered stream until read returns -1.
        while ((count = fis.read(bytes)) != -1) {
            bos.write(bytes, 0, count);
        }
        // Pushes the last partly filled buffer to the file before the streams are closed.
        bos.flush();

        bis.close();
        bos.close();
        fis.close();
        fos.close();

        //结束时间
        long endTime = System.currentTimeMillis();

        // Integer division gives whole seconds, so any copy under 1000 ms prints 0 s.
        System.out.println("耗时：" + (endTime - startTime) /1000 + " s");
    }

}
