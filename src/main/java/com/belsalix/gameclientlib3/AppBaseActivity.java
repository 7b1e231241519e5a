/*
 * Hosts a Cocos2d-x game and serves as its bridge to Android services: clipboard, location,
 * battery and network receivers, runtime permissions, APK install, avatar capture and crop,
 * screenshots, folder import and export, and plugin lifecycle forwarding. Static helpers reach the
 * running instance through appBase, which onCreate sets, so none of them may run before onCreate.
 * Many flows are split in two: a method asks for permission or starts another activity and returns
 * at once, then onRequestPermissionsResult or onActivityResult picks the flow up again by request
 * code. Results go back to native code as JSON through AppHelper.doNativeCallback or through the
 * native methods declared here.
 */
package com.belsalix.gameclientlib3;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.belsalix.webviewactivity.WebViewActivity;
import com.belsalix.xsdk.ActionCallback;
import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.InterfacePush;
import com.belsalix.xsdk.InterfaceUser;
import com.belsalix.xsdk.PluginWrapper;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class AppBaseActivity extends Cocos2dxActivity {
	/**
	 * The running instance, set in onCreate; every static method here depends on it.
	 */
	private static AppBaseActivity appBase;
	BatteryReceiver mBatteryReceiver;
	ConnectionChangeReceiver mConChangeReceiver;
	ClientReceiver mClientReceiver;
	/**
	 * Holds the text to copy, because the UI-thread runnable reads it after copyToClipboard
	 * returns; getStringFromClipboard also overwrites it.
	 */
	String mClipString;
	Location mLocation = null;
	/**
	 * checkPhoneStatePermiss adds to this list and then requests everything in it at once.
	 */
	ArrayList<String> mNeedRequestPMSList = new ArrayList<String>();
	/**
	 * File waiting to be installed; installApk sets it, and _installApk reads it, possibly after a
	 * permission or settings round trip.
	 */
	File mInstallApkFile = null;
	/**
	 * Launch or deep-link URI as a string; empty when the activity was not started by ACTION_VIEW
	 * with data.
	 */
	String mUrlSchemeInfo;
	private String pushMsg;
	//
	public static native void nativeActivityCallback(String str);
    public static native void nativeNewScheme();
	public static native void nativeInitPlugins();
    public static native String nativeAppCrashed(String versionAndChannelInfo,
                                                  String type, String errorStr);
	private static final int SDK_ALIPAY_FLAG = 1;
	public static native void nativeUploadFace(String path);
	
	/**
	 * Returns the level last seen by the receiver registered in onCreate, so it must not be called
	 * before onCreate.
	 */
	public int getBattayLevel() {
		return mBatteryReceiver.getLevel();
	}
	public String getUrlSchemeInfo(){
		return mUrlSchemeInfo;
	}

	/**
	 * The context must be an Activity because of the cast; the clip is set later on the UI thread,
	 * so true only means the copy was queued.
	 */
	public boolean copyToClipboard(Context context, String sClip) {
		mClipString = sClip;
		Runnable mainRunnable = new Runnable() {
			public void run() {
				// 获取剪贴板
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData mClipData = ClipData.newPlainText("text", mClipString);
				clip.setPrimaryClip(mClipData);
			}
		};
		((Activity) context).runOnUiThread(mainRunnable);
		return true;
	}

	/**
	 * Returns the text of the first clip item, or an empty string when there is no clipboard, no
	 * clip, no text, or any exception.
	 */
	public String getStringFromClipboard(Context context) {
		mClipString = "";
		try {
			ClipboardManager clip = (ClipboardManager) ((Activity) context).getSystemService(Context.CLIPBOARD_SERVICE);
			if (clip != null) {
				ClipData mClipData = clip.getPrimaryClip();
				if (mClipData != null) {
					ClipData.Item item = mClipData.getItemAt(0);
					if (item != null && item.getText() != null) {
						mClipString = item.getText().toString();
					}
				}
			}
		} catch (Exception e) {
			mClipString = "";
		}
		return mClipString;

	}

	/**
	 * Scans every installed package for an exact name match and, if one is found and it has a
	 * launch intent, starts it; a null packName always gives false.
	 */
	public boolean isAppInstall(Context context, String packName) {
		PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
		boolean isInstall = false;
		for (PackageInfo packageInfo : packageInfoList) {
			if (packName != null && packName.equals(packageInfo.packageName)) {
				isInstall = true;
				break;
			}
		}
		if (isInstall) {
			Intent intent = packageManager.getLaunchIntentForPackage(packName);
			if (intent != null) {
				startActivity(intent);
			}
		}

		return isInstall;
	}

	/**
	 * Returns 0 when no fix is available or location permission is missing, so a real latitude of
	 * 0 cannot be told apart from no data.
	 */
	public double getLatitude() {
		Log.i("LocationModule", "getLatitude");
		updateLocation();
		if (mLocation != null) {
			return mLocation.getLatitude();
		}
		return 0;
	}

	public double getLongitude() {
		Log.i("LocationModule", "getLongitude");
		updateLocation();
		if (mLocation != null) {
			return mLocation.getLongitude();
		}
		return 0;
	}

	// 有定位权限时取最近一次的位置：先网络，再 GPS
	private void updateLocation() {
		// Without fine-location permission nothing is read and mLocation keeps whatever value it
		// had before.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			mLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (mLocation == null) {
				mLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getGLSurfaceView() != null) {
			getGLSurfaceView().setMultipleTouchEnabled(false);// 关闭多点触摸
		}
		// One filter object is reused and grows: the battery receiver gets only battery changes,
		// the connectivity receiver gets battery plus connectivity, and the client receiver gets
		// all four actions.
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		mBatteryReceiver = new BatteryReceiver();
		registerReceiver(mBatteryReceiver, ifilter);

		// 网络状态变化的监听
		ifilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mConChangeReceiver = new ConnectionChangeReceiver();
		registerReceiver(mConChangeReceiver, ifilter);
		// Set before ToolCenter.init and before any plugin or permission helper can reach the
		// instance through the static field.
		appBase = this;

		ifilter.addAction("com.belsalix.webviewactivity");
		ifilter.addAction("com.belsalix.paymentactivity");
		mClientReceiver = new ClientReceiver();
		registerReceiver(mClientReceiver, ifilter);
		
		Intent intent = getIntent();
		String action = intent.getAction();
		mUrlSchemeInfo = "";
		// Only VIEW intents are recorded here; later intents are handled in onNewIntent.
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();
			if (uri != null) {
				mUrlSchemeInfo = uri.toString();
			}
		}
		ToolCenter.getInstance().init(this);
	}

	/**
	 * Crash capture is set up on the UI thread with the application context, so it does not hold
	 * the activity.
	 */
	private void initCrash(){
		appBase.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//增加捕获异常的初始化tutils
				CrashUtil.getInstance().init(getApplicationContext());
			}
		});
	}
	
	public void initPlugin(){
		// Set first so that onPause and onResume start forwarding to plugins and KMS from now on.
		_pluginInited = true;
		Log.i("AppBase", "initPlugin");
		// 设置好宿主Acitivity，和GLSurfaceView
		PluginWrapper.init(this);
        PluginWrapper.setGLSurfaceView(Cocos2dxGLSurfaceView.getInstance());
		registerPushCallback();
		nativeInitPlugins();
		initCrash();
	}
	
	private void initKMS(String key) {
		KmsUtil.getInstance().initKMS(this, key);
	}
	
	/**
	 * Until initPlugin runs, pause and resume are not forwarded, while stop, restart, destroy, new
	 * intents and activity results always are.
	 */
	private boolean _pluginInited = false;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
	}

	/**
	 * Asks only when both the first-run preference and firstCheck are true; false means a request
	 * is now pending and the answer arrives under REQUEST_PERMISSIONS_CODE_START. Example: first
	 * launch without phone-state permission returns false, and every later call returns true.
	 */
	public boolean checkPhoneStatePermiss(boolean firstCheck) {
		boolean permisState = true;
		SharedPreferences sharePref = getSharedPreferences("GameClient", Context.MODE_PRIVATE);
		boolean bFirst = sharePref.getBoolean("IsFirstPermiss", true);
		if (bFirst && firstCheck) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				mNeedRequestPMSList.add(Manifest.permission.READ_PHONE_STATE);
			}

			// 一次性申请权限
			if (mNeedRequestPMSList.size() != 0) {
				permisState = false;
				String[] permisAry = new String[mNeedRequestPMSList.size()];
				mNeedRequestPMSList.toArray(permisAry);
				ActivityCompat.requestPermissions(this, permisAry, REQUEST_PERMISSIONS_CODE_START);
			}
		}
		return permisState;
	}

	/**
	 * These request codes are distinct from the image codes below, so both result callbacks can
	 * tell flows apart by code; the install code is used in both callbacks.
	 */
	private static final int REQUEST_CODE_LOCATION = 82200;
	private static final int REQUEST_CODE_PHONE_STATE = 82201;
	private static final int REQUEST_PERMISSIONS_CODE_START	= 82202;

	private static final int REQUEST_PERMISSIONS_CODE_INSTALL	= 82301;  
	private static final int REQUEST_PERMISSIONS_CODE_PHOTO	= 82302;  
	private static final int REQUEST_PERMISSIONS_CODE_SAVE_SCREEN	= 82303;  
	private static final int REQUEST_PERMISSIONS_CODE_DYNAMIC	= 82304;

	/**
	 * The authority, package name plus ".fileprovider", must match the provider declared for this
	 * app, or getUriForFile throws.
	 */
	private void _installApk() {
		File file = appBase.mInstallApkFile;
		Uri apkUri = FileProvider.getUriForFile(appBase, appBase.getPackageName() + ".fileprovider", file);
		Intent install = new Intent();
		install.setAction(Intent.ACTION_VIEW);
		install.setDataAndType(apkUri, "application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
		appBase.startActivity(install);
	}

	/**
	 * On Android 8.0 and later, install permission is checked with canRequestPackageInstalls
	 * rather than a runtime permission check; when it fails, a request is started and false is
	 * returned, so the caller continues in the result callback.
	 */
	public static boolean checkPermiss(String permission, int requestCode) {
		boolean bPass = true;
		if (permission == Manifest.permission.REQUEST_INSTALL_PACKAGES && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// 8.0
			bPass = appBase.getPackageManager().canRequestPackageInstalls();
		} else {
			if (ContextCompat.checkSelfPermission(appBase, permission) != PackageManager.PERMISSION_GRANTED) {
				bPass = false;
			}
		}
		if (!bPass) {
			String[] requestPermission = { permission };
			ActivityCompat.requestPermissions(appBase, requestPermission, requestCode);
		}
		return bPass;

	}

	/**
	 * Requests all missing permissions in one dialog under a single request code; returns true
	 * only when none is missing, so an empty array gives true with no request.
	 */
	public static boolean checkPermissList(String[] permissList, int requestCode) {
		boolean bPass = true;
		List<String> needPermiss = new ArrayList<String>();
		for (String permission : permissList) {
			boolean tempPass = true;
			if (permission == Manifest.permission.REQUEST_INSTALL_PACKAGES && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// 8.0
				tempPass = appBase.getPackageManager().canRequestPackageInstalls();
			} else {
				if (ContextCompat.checkSelfPermission(appBase, permission) != PackageManager.PERMISSION_GRANTED) {
					tempPass = false;
				}
			}
			if(!tempPass){
				bPass = false;
				needPermiss.add(permission);
			}
		}
		if (needPermiss.size() > 0) {
			String[] requestPermission = new String[needPermiss.size()];
			needPermiss.toArray(requestPermission);
			ActivityCompat.requestPermissions(appBase, requestPermission, requestCode);
		}
		return bPass;

	}

	@Override
	protected void onLoadNativeLibraries() {
		super.onLoadNativeLibraries();
	}

	/**
	 * Installation starts from the download callback, so it happens only after the file exists.
	 */
	protected void StartDownloadApk(Context context, String strUrl) {
		DownloadAppUtils.getUtils().startDownloadApk(context, strUrl,
                new DownloadAppUtils.DownloadAppUtilsCallback() {
            @Override
            public void apkDownloaded(File file) {
                installApk(context, file);
            }
        });

	}

	/**
	 * 安装软件
	 * 
	 * @param context
	 * @param file
	 */
	private static void installApk(Context context, File file) {
		// Stored before the check so the permission or settings callback can still find the file
		// to install.
		appBase.mInstallApkFile = file;
		
        if (checkPermiss(Manifest.permission.REQUEST_INSTALL_PACKAGES, REQUEST_PERMISSIONS_CODE_INSTALL)) {
			appBase._installApk();
		}
	}

	private static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 82000;
	private static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 82001;
	private static final int REQUEST_CODE_PHOTO_ZOOM = 82002;
	public static final String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * The dialog runs on the UI thread: item 0 picks from the gallery, item 1 has the camera write
	 * into a fixed temp file on external storage, and item 2 only closes the dialog.
	 */
	private static void chooseCustomFace() {
		Runnable mainRunnable = new Runnable() {
			public void run() {
				CharSequence[] items = new CharSequence[] { "相册", "相机", "取消" };
				AlertDialog dlg = new AlertDialog.Builder(appBase).setTitle("请选择").setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// 点击后弹出一个dialog，有从Sdcard中获取图片，拍照和取消三个选项
						if (item == 0) {
							Intent pickImageIntent = new Intent(Intent.ACTION_PICK);
							pickImageIntent.setType(IMAGE_UNSPECIFIED);
							appBase.startActivityForResult(pickImageIntent, REQUEST_CODE_GETIMAGE_BYSDCARD);
						} else if (item == 1) {
							try {
								// onActivityResult reopens this same path after capture, so both
								// places must keep the folder and file name in step.
								File imgFile = createFileIfNeed(Environment.getExternalStorageDirectory().getPath() + "/K7GameDownload", "temp.png");
								Uri uri = getUriForFile(appBase, imgFile);
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
								appBase.startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCAMERA);
							} catch (Exception e) {
								Toast.makeText(appBase, "无法打开相机", Toast.LENGTH_LONG).show();
							}

						}
					}
				}).create();
				dlg.show();
			}
		};
		appBase.runOnUiThread(mainRunnable);
	}

	/**
	 * If any of the three permissions is missing, the chooser opens only from
	 * onRequestPermissionsResult.
	 */
	public static void uploadCustomFace() {
		String[] permissList = {
				Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.CAMERA
		};
		if (checkPermissList(permissList, REQUEST_PERMISSIONS_CODE_PHOTO)) {
			chooseCustomFace();
		}
	}

	/**
	 * Returns true when any emulator fingerprint, model, serial, brand or operator check matches,
	 * or when no app can handle a dial intent for a sample number.
	 */
	public boolean readSysProperty(Context context) {
		Intent intentDialer = new Intent();
		intentDialer.setData(Uri.parse("tel:" + "123456"));
		intentDialer.setAction(Intent.ACTION_DIAL);
		ResolveInfo resultDialer = context.getPackageManager().resolveActivity(intentDialer, 0);
		boolean canRes = resultDialer != null;
		boolean isEmulator = (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.toLowerCase().contains("vbox")
				|| Build.FINGERPRINT.toLowerCase().contains("test-keys") || Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator") || Build.SERIAL.equalsIgnoreCase("unknown")
				|| Build.SERIAL.equalsIgnoreCase("android") || Build.MODEL.contains("Android SDK built for x86")
				|| Build.MANUFACTURER.contains("Genymotion") || (Build.BRAND.startsWith("generic") && Build.DEVICE
				.startsWith("generic")) || "google_sdk".equals(Build.PRODUCT)

				|| (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.getNetworkOperatorName().toLowerCase().equals("android")) || !canRes);

		return isEmulator;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PluginWrapper.onDestroy();
		// Unregisters the three receivers registered in onCreate.
		unregisterReceiver(mBatteryReceiver);
		unregisterReceiver(mConChangeReceiver);
		unregisterReceiver(mClientReceiver);
		KmsUtil.getInstance().onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(_pluginInited){
			PluginWrapper.onPause();
			KmsUtil.getInstance().onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(_pluginInited){
			PluginWrapper.onResume();
			KmsUtil.getInstance().onResume();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Plugins and KMS see every result first; the branches below handle only this class's own
		// request codes.
		PluginWrapper.onActivityResult(requestCode, resultCode, data);
		KmsUtil.getInstance().onActivityResult(requestCode, resultCode, data);
		// Gallery and camera results both go to startPhotoZoom, whose crop comes back under
		// Crop.REQUEST_CROP and ends in handleCrop.
		if (requestCode == REQUEST_CODE_GETIMAGE_BYSDCARD) {
			if (data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					startPhotoZoom(uri);
				}
			}
		} else if (requestCode == REQUEST_CODE_GETIMAGE_BYCAMERA) {
			if (resultCode == RESULT_OK) {
				try {
					File imgFile = createFileIfNeed(Environment.getExternalStorageDirectory().getPath() + "/K7GameDownload", "temp.png");
					Uri originalUri = getUriForFile(appBase, imgFile);
					startPhotoZoom(originalUri);
				} catch (Exception e) {
					Toast.makeText(appBase, "无法裁剪照片", Toast.LENGTH_LONG).show();
				}

			}
		} else if (requestCode == REQUEST_CODE_PHOTO_ZOOM) {
			if (data != null) {
				if (data.getExtras() != null) {
					Bitmap bitmap = data.getParcelableExtra("data");
					String bitmapPath = appBase.getFilesDir().getPath() + "/photoZoom.png";
					saveBitmap(bitmapPath, bitmap);
					nativeUploadFace(bitmapPath);
				}
			}
		} else if (requestCode == REQUEST_PERMISSIONS_CODE_INSTALL) {
			// Comes back from the unknown-sources settings screen started in
			// onRequestPermissionsResult, so the permission is checked again before installing.
			boolean  bPass = true;
			if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O){
				bPass = appBase.getPackageManager().canRequestPackageInstalls();
			}else{
				if (ContextCompat.checkSelfPermission(appBase, Manifest.permission.REQUEST_INSTALL_PACKAGES) != PackageManager.PERMISSION_GRANTED) {
					bPass = false;
				}
			}
			if(bPass){
				_installApk();
			}else {
				Toast.makeText(appBase, "没有授予安装权限", Toast.LENGTH_LONG).show();  
				//拒绝授予权限做相应处理
			}
		}else if(requestCode == Crop.REQUEST_CROP){
			if(resultCode == RESULT_OK){
				handleCrop(resultCode, data);
			}
		}

	}
	/**
	 * The crop library writes into the photoZoom.png URI given in startPhotoZoom, so only that
	 * fixed path is passed to native code.
	 */
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			Crop.getOutput(result);
			String bitmapPath = appBase.getFilesDir().getPath() + "/photoZoom.png";
			nativeUploadFace(bitmapPath);
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Dispatches on request code; the photo and screenshot branches decide on the first result
	 * only, which is the first permission that was missing when asked.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CODE_LOCATION) {
			int result = grantResults[0];
		} else if (requestCode == REQUEST_PERMISSIONS_CODE_START) {
			// The first-run flag is cleared whatever the user chose, then native code gets
			// {"opcode":"permissions","data":{"scene":"login"}}.
			SharedPreferences shared = getSharedPreferences("GameClient", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			editor.putBoolean("IsFirstPermiss", false);
			editor.commit();

			//通知登陆了
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj = jsonObj.put("opcode", "permissions");
				JSONObject dataObj = new JSONObject();
				dataObj.put("scene", "login");
				jsonObj = jsonObj.put("data", dataObj);
			}catch (JSONException e) {
				e.printStackTrace();
			}
			AppHelper.doNativeCallback(jsonObj.toString());
		}else if (requestCode == REQUEST_PERMISSIONS_CODE_SAVE_SCREEN) {
			int result = grantResults[0];
			if (result == PackageManager.PERMISSION_GRANTED) {
				captureScreenNeed();
			}else{
				Toast.makeText(appBase, "没有授予读取/储存权限", Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == REQUEST_PERMISSIONS_CODE_PHOTO) {
			int result = grantResults[0];
			if (result == PackageManager.PERMISSION_GRANTED) {
				chooseCustomFace();
			}else{
				Toast.makeText(appBase, "没有授予相机/相册权限", Toast.LENGTH_LONG).show();
			}
		}
		else if (requestCode == REQUEST_PERMISSIONS_CODE_INSTALL) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				_installApk();
			} else {
				// On denial the unknown-sources settings screen opens; its result returns to
				// onActivityResult under the same install code.
				Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
				appBase.startActivityForResult(settingsIntent, REQUEST_PERMISSIONS_CODE_INSTALL);
			}
		}
		
	}
	
	
	/**
	 * The toast is shown only when the helper calls onNext.
	 */
	public void checkNotificationState(){
		NotificationUtil.OpenNotificationSetting(appBase, new NotificationUtil.OnNextLitener() {
			@Override
			public void onNext() {
				Toast.makeText(appBase, "已开启通知权限", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Crops to a square and writes the result to photoZoom.png in internal storage through a
	 * FileProvider URI; an IOException is only printed, and then no crop starts.
	 */
	private void startPhotoZoom(Uri uri) {
		File imgFile;
		String cropPath = appBase.getFilesDir().getPath() + "/photoZoom.png";
		try {
			imgFile = createFileIfNeed(appBase.getFilesDir().getPath(), "photoZoom.png");
			Uri imgCropUri = getUriForFile(appBase, imgFile);
			Crop.of(uri, imgCropUri).asSquare().start(appBase);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	private void saveBitmap(String filename, Bitmap bitmap) {
		File file = new File(filename);
		try {
			file.createNewFile();
		} catch (IOException e1) {
		}
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		// PNG is lossless, so the quality value 75 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 75, fileOutputStream);
		try {
			fileOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fileOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}// 一定记着关闭流
	}

	/**
	 * Creates missing parent folders and an empty file only when absent; an existing file is
	 * returned unchanged, so its contents are reused or overwritten by the caller.
	 */
	private static File createFileIfNeed(String parentPath, String fileName) throws IOException {
		File file = new File(parentPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(parentPath, fileName);
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}
	/** 
	 * 获取文件的uri
	 * 
	 * @param context 
	 * @param file 
	 * @return 
	 */  
	private static Uri getUriForFile(Context context, File file) {  
		// Fails early with NullPointerException rather than passing null to FileProvider.
		if (context == null || file == null) {  
			throw new NullPointerException();  
		}  
		return FileProvider.getUriForFile(context.getApplicationContext()  
				, context.getPackageName() + ".fileprovider", file);  
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent == null) {
			return;
		}
		// Any intent with data, not only VIEW, replaces the stored scheme, and nativeNewScheme
		// tells native code to read it again through getUrlSchemeInfo.
		Uri uri = intent.getData();
		if (uri != null) {
			mUrlSchemeInfo = uri.toString();
			nativeNewScheme();
		}
		PluginWrapper.onNewIntent(intent);
		KmsUtil.getInstance().onNewIntent(intent);
		ToolCenter.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		PluginWrapper.onStop();
		KmsUtil.getInstance().onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		PluginWrapper.onRestart();
		KmsUtil.getInstance().onRestart();
	}
	
	public void openWebView(Context context, String url) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtras(new Intent(this, getClass()));
		startActivity(intent);
	}

	/**
	 * On error this activity class is started again before the parameter is always forwarded to
	 * native code.
	 */
	public void onAcitivityCallback(String param, boolean err){
		if(err){
			Intent appIntent = new Intent(this, this.getClass());
			startActivity(appIntent);
		}
		Log.i("onAcitivityCallback", param);
		nativeActivityCallback(param);
	}

	private String mUserPwdImgPath;
	
	/**
	 * Returns true even while a permission request is pending; in that case the capture continues
	 * from onRequestPermissionsResult.
	 */
	public boolean captureScreen(Context context, String imgPath) {
		mUserPwdImgPath = imgPath;
		String[] permissList = {
				Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE
		};
		if (checkPermissList(permissList, REQUEST_PERMISSIONS_CODE_SAVE_SCREEN)) {
			captureScreenNeed();
		}
		return true;
	}
	
	/**
	 * The copy runs on the calling thread and only the toast goes to the UI thread.
	 */
	public void captureScreenNeed(){
		File imgFile = new File(mUserPwdImgPath);
		final boolean saved = saveToPhotoFile(imgFile);
		Runnable mainRunnable = new Runnable() {
			public void run() {
				Toast.makeText(appBase, saved ? "截图成功保存到相册" : "截图保存失败", Toast.LENGTH_LONG).show();
			}
		};
		this.runOnUiThread(mainRunnable);
	}
	
	/**
	 * Copies in 1024-byte chunks to one fixed file in DCIM/Camera, overwriting it each time, and
	 * returns false only when that copy fails. After that, a MediaStore insert failure is only
	 * printed, the file is still broadcast for scanning, and true is returned.
	 */
	private boolean saveToPhotoFile(File file){
		String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM
				+ File.separator + "Camera" + File.separator;
		File destFile = new File(path, "saveBelsalix.jpg");
		try (InputStream myInput = new FileInputStream(file);
			 OutputStream myOutput = new FileOutputStream(destFile)) {
			byte[] buffer = new byte[1024];
			int length;
			while((length = myInput.read(buffer)) != -1) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		}
		catch(Exception e){
			e.getStackTrace();
			return false;
		}
	   
	    try {
			MediaStore.Images.Media.insertImage(getContentResolver(), destFile.getAbsolutePath(), "k7saveiamge", null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(destFile);
		intent.setData(uri);
		sendBroadcast(intent);
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.d("onWindowFocusChanged","_isDeviceLocked"+ _isDeviceLocked());
		Log.d("onWindowFocusChanged","_isDeviceAsleep"+ _isDeviceAsleep());
		// The GL view resumes only when the window has focus, the screen is interactive and the
		// keyguard is not showing.
		if (hasFocus && !_isDeviceAsleep() && !_isDeviceLocked()) {
			Cocos2dxGLSurfaceView.getInstance().onResume();
		}
	}

	private static boolean _isDeviceLocked() {
		KeyguardManager keyguardManager = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
		return keyguardManager.inKeyguardRestrictedInputMode();
	}

	private static boolean _isDeviceAsleep() {
		PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
		if (powerManager == null) {
			return false;
		}
		// A null PowerManager counts as awake.
		return !powerManager.isInteractive();
	}
	
	/**
	 * Adds the left and right cutout insets in pixels and scales them by 768 over the screen
	 * height. Example: insets 80 and 0 on a 1080-pixel-high screen give 80*768/1080 = 56 after
	 * integer division, returned as "ver=1&x=56&y=0"; with no cutout or before API 28 the result
	 * is "ver=1&x=0&y=0".
	 */
	public String getSafeOffset(){
		View controlView = this.getWindow().getDecorView();
	    int ox = 0;
	    if(controlView != null){
	    	Log.d("hwj","**controlView**" + Build.VERSION.SDK_INT);
	    	Log.d("hwj","**controlView**" + "28");
	    	WindowInsets insets = controlView.getRootWindowInsets();
	    	if(insets != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
	    		 DisplayCutout cutout = insets.getDisplayCutout();
	    		 if(cutout != null){
	    			 Log.i("hwj","**controlView**" + cutout.getBoundingRects());
				 	Log.i("hwj","**controlView**" + cutout.getSafeInsetBottom());
				 	Log.i("hwj","**controlView**" + cutout.getSafeInsetLeft());
				 	Log.i("hwj","**controlView**" + cutout.getSafeInsetRight());
				 	Log.i("hwj","**controlView**" + cutout.getSafeInsetTop());
				 	ox = cutout.getSafeInsetLeft() + cutout.getSafeInsetRight();
	    		 }
		    }
	    }
	    if(ox > 0){
	    	DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
	        int sx = displaymetrics.widthPixels;
	        int sy = displaymetrics.heightPixels;
	        ox = ox*768/sy;//转换成dp
	        Log.d("hwj","**getSafeOffset**" + ox);

	        return String.format("ver=1&x=%d&y=0",ox);
	    }else{
	    	return String.format("ver=1&x=0&y=0");
	    }
	}

	void tryRequestNotificationPermission() {
		checkNotificationState();
	}

	public void goBackground(){
		// Passing isTaskRoot() means the task moves back only when this activity is its root;
		// otherwise the call has no effect.
		moveTaskToBack(isTaskRoot());
	}

	public void setUserInfo(int uid){
		String userId = "";
		// Builds the string form of the id, for example 42 becomes "42", for both the crash
		// reporter and the user plugin.
		userId += uid;
		CrashUtil.getInstance().setUserInfo(userId);
		InterfaceUser userPlugin = AgentManger.getInstance().getUserPlugin();
		if (userPlugin != null) {
			Hashtable<String, String> userInfo = new Hashtable<>();
			userInfo.put("userId", userId);
			userPlugin.setUserInfo(userInfo);
		}
	}

	/**
	 * Returns the destination path at once, before permission or copying. Targets below Android 11
	 * ask for the storage group, and later targets ask for all-files access. The copy runs only
	 * when every permission is granted, and permanent denial opens the settings page.
	 */
	public String exportFolder(final String srcDir, String destDir) {
		String rootDirPath = Environment.getExternalStorageDirectory().getPath() + "/BelsaLixData";
		final String destFullPath = rootDirPath + "/" + destDir;
		XXPermissions builder = XXPermissions.with(this);
		if (getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.R) {
			builder.permission(Permission.Group.STORAGE);
		}
		else {
			builder.permission(Permission.MANAGE_EXTERNAL_STORAGE);
		}
		builder.request(new OnPermissionCallback() {
			@Override
			public void onGranted(@NonNull List<String> permissions, boolean all) {
				if (all) {
					try {
						ToolCenter.getInstance().copyFolder(srcDir, destFullPath);
						JSONObject jsonObj = new JSONObject();
						try {
							jsonObj = jsonObj.put("opcode", "exportFiles");
							JSONObject dataObj = new JSONObject();
							dataObj.put("destPath", destFullPath);
							jsonObj = jsonObj.put("data", dataObj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						final JSONObject finalJson = jsonObj;
						// The callback is delayed 500 ms on the timer's own thread; cancel inside
						// run lets that thread end after this single run.
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								timer.cancel();
								AppHelper.doNativeCallback(finalJson.toString());
							}
						}, 500);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onDenied(@NonNull List<String> permissions, boolean never) {
				if (never) {
					XXPermissions.startPermissionActivity(AppBaseActivity.this, permissions);
				}
			}
		});
		return destFullPath;
	}

	/**
	 * Mirrors exportFolder, but copies from the shared root into destDir as given and reports the
	 * source path under the key "destPath".
	 */
	public String importFolder(String srcDir, String destDir) {
		String rootDirPath = Environment.getExternalStorageDirectory().getPath() + "/BelsaLixData";
		final String srcFullPath = rootDirPath + "/" + srcDir;
		XXPermissions builder = XXPermissions.with(this);
		if (getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.R) {
			builder.permission(Permission.Group.STORAGE);
		}
		else {
			builder.permission(Permission.MANAGE_EXTERNAL_STORAGE);
		} 
		builder.request(new OnPermissionCallback() {
			@Override
			public void onGranted(@NonNull List<String> permissions, boolean all) {
				if (all) {
					try {
						ToolCenter.getInstance().copyFolder(srcFullPath, destDir);
						JSONObject jsonObj = new JSONObject();
						try {
							jsonObj = jsonObj.put("opcode", "importFolder");
							JSONObject dataObj = new JSONObject();
							dataObj.put("destPath", srcFullPath);
							jsonObj = jsonObj.put("data", dataObj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						final JSONObject finalJson = jsonObj;
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								timer.cancel();
								AppHelper.doNativeCallback(finalJson.toString());
							}
						}, 500);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onDenied(@NonNull List<String> permissions, boolean never) {
				if (never) { XXPermissions.startPermissionActivity(AppBaseActivity.this, permissions); }
			}
		});
		return srcFullPath;
	}

	/**
	 * Reads and then clears the stored message, so each push is returned once; without a push
	 * plugin the result is an empty string.
	 */
	public String getPushMsg() {
		AgentManger.getInstance().getUserPlugins();
		InterfacePush iPush = AgentManger.getInstance().getPushPlugin();
		if (null != iPush) {
			String jsonStr = iPush.getPushMsg();
			iPush.setPushMsg("");
			return jsonStr;
		}
		return "";
	}

	/**
	 * Only result ID 2 from a push plugin is forwarded, as {"opcode":"push","data":{"msg":data}};
	 * other plugins and IDs are ignored.
	 */
	private void registerPushCallback() {
		ActionCallback pushCall = new ActionCallback() {
			@Override
			public void onActionResult(Object plugin, int resultID, String data) {
				// 收到推送消息时通知原生层
				if (plugin instanceof InterfacePush) {
					switch (resultID){
						case 2:
							JSONObject jsonObj = new JSONObject();
							try {
								jsonObj = jsonObj.put("opcode", "push");
								JSONObject dataObj = new JSONObject();
								dataObj.put("msg", data);
								jsonObj = jsonObj.put("data", dataObj);
							}catch (JSONException e) {
								e.printStackTrace();
							}
							AppHelper.doNativeCallback(jsonObj.toString());
							break;
					}
				}
			}
		};
		PluginWrapper.setCallback(pushCall);
	}
}
