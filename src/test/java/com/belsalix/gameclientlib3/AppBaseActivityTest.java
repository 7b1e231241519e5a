/*
 * Exercises the activity's avatar, screenshot and folder-backup flows through AppHelper, playing
 * out permission answers, dialog clicks and activity results by hand with Robolectric shadows.
 * Each test starts a fresh activity with an empty engine log. The avatar tests go from pick or
 * capture, through crop, to upload. The folder test grants all-files access and then exports and
 * imports under BelsaLixData, expecting a game message for each step.
 */
package com.belsalix.gameclientlib3;

import static com.belsalix.app.shengji.GameRun.awaitLua;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.belsalix.app.shengji.AppActivity;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppBaseActivityTest {
    /**
     * The three permissions, in the order the avatar request is expected to ask for them; GRANTED
     * holds one PERMISSION_GRANTED (0) per entry.
     */
    private static final String[] PHOTO = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private static final int[] GRANTED = {0, 0, 0};

    /**
     * Kept in fields so a test can pause and resume the same activity, as the folder test does
     * after granting access.
     */
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    /** Each test gets new data dirs; a new app process starts with FileProvider's root cache empty. */
    @Before
    public void start() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // The engine log is static, so lines from a previous test would otherwise satisfy
        // awaitLua.
        Cocos2dxLuaJavaBridge.LOG.clear();
        controller = Robolectric.buildActivity(AppActivity.class, new Intent()).setup();
        activity = controller.get();
    }

    @Test
    public void avatarPickedFromAlbumIsCroppedAndUploaded() throws Exception {
        // Without the photo permissions, uploadFace returns an empty string and requests all three
        // under code 82302.
        assertEquals("", AppHelper.uploadFace());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(82302, asked.requestCode);
        assertArrayEquals(PHOTO, asked.requestedPermissions);
        // Granting in the shadow app and then delivering the result by hand imitates the user's
        // answer; the chooser dialog is there once the main looper has run.
        shadowOf(activity.getApplication()).grantPermissions(PHOTO);
        activity.onRequestPermissionsResult(82302, PHOTO, GRANTED);
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("相册", chooser.getItems()[0].toString());
        // Item 0 is the album entry, which must start a pick for any image type.
        chooser.clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        Uri picked = Uri.parse("content://media/external/images/media/5");
        // A picked content URI leads straight to a crop request for that URI, with photoZoom.png
        // under the FileProvider's files root as the output.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        assertEquals(picked, crop.intent.getData());
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.belsalix.app.shengji.fileprovider/files/photoZoom.png", out.toString());

        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        // After a successful crop, the game is expected to receive nativeUploadFace with that
        // file's absolute path in the files dir.
        awaitLua("nativeUploadFace(" + activity.getFilesDir().getPath() + "/photoZoom.png)");
    }

    @Test
    public void avatarCameraCancelAndRefusal() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(PHOTO);
        AppHelper.uploadFace();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 1 captures with the camera into temp.png under K7GameDownload on external storage,
        // again exposed through the FileProvider.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.belsalix.app.shengji.fileprovider/external/K7GameDownload/temp.png", shot.toString());
        // The camera result carries no data intent; the next activity started is a crop of the
        // capture URI itself.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(shot, shadowOf(activity).getNextStartedActivityForResult().intent.getData());
        shadowOf(activity).clearNextStartedActivities();

        AppHelper.uploadFace();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 2 starts no activity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Denying only the first of the three, with the others granted, is enough to show the
        // camera/album refusal toast.
        activity.onRequestPermissionsResult(82302, PHOTO, new int[] {PackageManager.PERMISSION_DENIED, 0, 0});
        assertEquals("没有授予相机/相册权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screenCaptureIsCopiedUnderDcimOrRefused() throws Exception {
        // A small PNG written under a .jpg name; the copy is compared byte for byte, so the format
        // does not matter.
        File shot = new File(activity.getFilesDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // DCIM/Camera has to exist for the copy to succeed; the last step removes it to force the
        // failure toast.
        File camera = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");
        camera.mkdirs();

        // captureScreen returns true even when it only asks for storage access under code 82303;
        // denying read access then shows the refusal toast.
        assertTrue(AppHelper.captureScreen(shot.getPath()));
        assertEquals(82303, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        activity.onRequestPermissionsResult(82303, storage, new int[] {PackageManager.PERMISSION_DENIED, 0});
        assertEquals("没有授予读取/储存权限", ShadowToast.getTextOfLatestToast());

        shadowOf(activity.getApplication()).grantPermissions(storage);
        // With storage granted, the file is copied to saveBelsalix.jpg in the camera folder and
        // the success toast appears.
        assertTrue(AppHelper.captureScreen(shot.getPath()));
        assertArrayEquals(Files.readAllBytes(shot.toPath()), Files.readAllBytes(new File(camera, "saveBelsalix.jpg").toPath()));
        assertEquals("截图成功保存到相册", ShadowToast.getTextOfLatestToast());
        new File(camera, "saveBelsalix.jpg").delete();
        camera.delete(); // no camera folder: the copy fails
        // It still returns true when the copy fails; only the toast shows the outcome.
        assertTrue(AppHelper.captureScreen(shot.getPath()));
        assertEquals("截图保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportAndImportCopyTheFolderOnceAllowed() throws Exception {
        AppHelper.setNativeCallback(7);
        File src = new File(activity.getFilesDir(), "save");
        new File(src, "sub").mkdirs();
        Files.write(new File(src, "a.txt").toPath(), new byte[] {1});
        Files.write(new File(src, "sub/b.txt").toPath(), new byte[] {2});
        String root = Environment.getExternalStorageDirectory().getPath() + "/BelsaLixData";
        // With the all-files-access op reset to default, export first opens the system's
        // all-files-access settings screen.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_DEFAULT);

        AppHelper.exportFolder(src.getPath(), "backup");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // Pausing and resuming after the grant lets the pending export go ahead; the game then
        // gets an exportFiles message naming the destination under BelsaLixData.
        controller.pause().resume();
        // Slashes appear as \/ in the expected JSON, so the path is escaped the same way before it
        // is matched.
        awaitLua("{\"opcode\":\"exportFiles\",\"data\":{\"destPath\":\"" + root.replace("/", "\\/") + "\\/backup\"}}");
        // The source folder itself is copied under the destination, so a.txt lands in backup/save,
        // with subfolders kept.
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(new File(root, "backup/save/a.txt").toPath()));
        assertArrayEquals(new byte[] {2}, Files.readAllBytes(new File(root, "backup/save/sub/b.txt").toPath()));

        File restore = new File(activity.getFilesDir(), "restore");
        // Import takes a path relative to BelsaLixData and copies its last folder, save, into the
        // destination, reporting through an importFolder message.
        AppHelper.importFolder("backup/save", restore.getPath());
        awaitLua("{\"opcode\":\"importFolder\",\"data\":{\"destPath\":\"" + root.replace("/", "\\/") + "\\/backup\\/save\"}}");
        assertArrayEquals(new byte[] {2}, Files.readAllBytes(new File(restore, "save/sub/b.txt").toPath()));

        Cocos2dxLuaJavaBridge.LOG.clear();
        // Exporting a folder that does not exist sends nothing to the game; the sleep and the idle
        // give any late message time to arrive.
        AppHelper.exportFolder(new File(activity.getFilesDir(), "none").getPath(), "backup2");
        Thread.sleep(800);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Cocos2dxLuaJavaBridge.LOG.toString(), Cocos2dxLuaJavaBridge.LOG.isEmpty());
    }
}
