/*
 * Fetches four remote JSON documents over OkHttp and reports each to an AppContent callback: a
 * version manifest under appContentUrl/appId, a project manifest, an AB-test array and a
 * maintenance array. initData must run first so the activity and callback are set, and
 * setAppContentUrl and setAppId must precede checkVersionManifest. Both manifests are cached in
 * app-content-v2 under the app's files directory and rewritten only when their version string
 * changes. Every request is asynchronous, so handlers run on an OkHttp worker thread; false with
 * null data signals a failed request, a non-200 status or an unparsable body.
 */
package com.rentatro.kms.component;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppContentHelper {

    private AppContent mAppContent;
    private Activity mActivity;
    private static AppContentHelper mInstance;
    /**
     * These two values are used only to build the version manifest URL.
     */
    private String appContentUrl;
    private String appId;

    /**
     * Must be called before any check; every response handler dereferences mAppContent, and the
     * file helpers need mActivity.
     */
    public void initData(Activity activity, AppContent callback) {
        this.mActivity = activity;
        this.mAppContent = callback;
    }

    public void checkVersionManifest() {
        readRemoteVersionFile();
    }

    public void checkProjectManifest(String remoteUrl) {
        readRemoteProjectFile(remoteUrl);
    }

    public void checkMaintenance(String remoteUrl) {
        readRemoteMaintenanceFile(remoteUrl);
    }

    public void checkABTest(String remoteUrl, String maintenanceUrl) {
        readRemoteABTestFile(remoteUrl, maintenanceUrl);
    }

    public void setAppContentUrl(String remoteUrl) {
        this.appContentUrl = remoteUrl;
    }

    public void setAppId(String id) {
        this.appId = id;
    }

    /**
     * Returns the cached JSON object, or null when no activity is set, the file is missing, or
     * reading or parsing fails.
     */
    private JSONObject readLocalFile(String fileName) {
        if (null == mActivity) { return null; }
        try {
            String fileUrl = mActivity.getFilesDir().getPath() + "/app-content-v2/" + fileName;
            File file = new File(fileUrl);
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                // available() is used as the whole file length, so the file is read into one
                // buffer and decoded as UTF-8.
                byte[] buffer = new byte[fis.available()];
                fis.read(buffer);
                fis.close();
                return new JSONObject(new String(buffer, "UTF-8"));
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Overwrites the named file with the object's JSON text. It creates the app-content-v2 folder
     * if needed and returns without writing if that folder cannot be made.
     */
    private void writeLocalFile(JSONObject object, String fileName) {
        try {
            String text = object.toString();
            String filePath = mActivity.getFilesDir().getPath() + "/app-content-v2/" + fileName;
            String folderPath = mActivity.getFilesDir().getPath() + "/app-content-v2";
            File folder = new File(folderPath);
            if (!folder.exists()) {
                // mkdir creates only the last path level, which is enough because the files
                // directory already exists.
                if (!folder.mkdir()) {
                    return;
                }
            }
            File file = new File(filePath);
            if(!file.exists()){
                file.createNewFile();
            }
            // The false flag makes the writer truncate, so the file holds only the new JSON.
            FileWriter fw = new FileWriter(filePath, false);

            fw.write(text);

            fw.flush();

            fw.close();

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private void readRemoteVersionFile() {
        try {
            // For example, base B and app id 42 give B/42/version.manifest.
            String centerUrl = appContentUrl + "/" + appId + "/version.manifest";
            // Appending the current epoch milliseconds as t gives each request a distinct URL, so
            // no cached response is reused.
            String host = centerUrl + "?t=" + (new Date().getTime());
            OkHttpClient mOkHttpClient = new OkHttpClient.Builder().build();

            final Request request = new Request.Builder().get().url(host).build();
            Call call = mOkHttpClient.newCall(request);
            // enqueue returns at once, and these callbacks later run on OkHttp's dispatcher
            // thread, not the caller's.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mAppContent.handleVersionChecked(false, null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // isSuccessful accepts any 2xx code, but the extra check narrows it to exactly
                    // 200; a 204, for example, takes the failure branch.
                    if (response.isSuccessful() && response.code() == HttpURLConnection.HTTP_OK) {
                        try {
                            // string() reads the whole body and closes it, so this branch needs no
                            // explicit close.
                            String resStr = response.body().string();
                            JSONObject json = new JSONObject(resStr);
                            remoteVersionFileCallback(json);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            mAppContent.handleVersionChecked(false, null);
                        }
                    } else {
                        // The body is never read on this path, so the response is closed here to
                        // release the connection.
                        response.close();
                        mAppContent.handleVersionChecked(false, null);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Compares the remote and cached version strings; for example, cached 1.0 against remote 1.1
     * rewrites the file, while equal strings leave it untouched.
     */
    private void remoteVersionFileCallback(JSONObject manifest) {
        try {
            // 读取远端版本
            String remoteVersion = "";
            if (null != manifest) {
                if (manifest.has("version")) {
                    remoteVersion = manifest.getString("version");
                }
            }
            // 读取本地版本
            JSONObject localObj = readLocalFile("version.manifest");
            String localVersion = "";
            if (null != localObj) {
                if (localObj.has("version")) {
                    localVersion = localObj.getString("version");
                }
            }
            if (!localVersion.equals(remoteVersion)) {
                writeLocalFile(manifest, "version.manifest");
            }
            // Success is reported with the remote manifest whether or not the cache was rewritten.
            mAppContent.handleVersionChecked(true, manifest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Follows the same request and status rules as the version fetch, but takes a full URL and
     * expects a JSON object.
     */
    private void readRemoteProjectFile(String manifestUrl) {
        try {
            String host = manifestUrl + "?t=" + (new Date().getTime());
            OkHttpClient mOkHttpClient = new OkHttpClient.Builder().build();

            final Request request = new Request.Builder().get().url(host).build();
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mAppContent.handleProjectChecked(false, null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful() && response.code() == HttpURLConnection.HTTP_OK) {
                        try {
                            String resStr = response.body().string();
                            JSONObject manifest = new JSONObject(resStr);
                            remoteManifestFileCallback(manifest);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            mAppContent.handleProjectChecked(false, null);
                        }
                    } else {
                        response.close();
                        mAppContent.handleProjectChecked(false, null);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the same version-compare-and-cache rule as the version manifest, but for
     * project.manifest.
     */
    private void remoteManifestFileCallback(JSONObject manifest) {
        try {
            // 读取远端版本
            String remoteVersion = "";
            if (null != manifest) {
                if (manifest.has("version")) {
                    remoteVersion = manifest.getString("version");
                }
            }
            // 读取本地版本
            JSONObject localObj = readLocalFile("project.manifest");
            String localVersion = "";
            if (null != localObj) {
                if (localObj.has("version")) {
                    localVersion = localObj.getString("version");
                }
            }
            if (!localVersion.equals(remoteVersion)) {
                writeLocalFile(manifest, "project.manifest");
            }
            mAppContent.handleProjectChecked(true, manifest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Expects a JSON array. The maintenance fetch is started only after an AB-test response
     * parses; a failed AB-test request never fetches maintenance.
     */
    private void readRemoteABTestFile(String abTestUrl, String maintenanceUrl) {
        try {
            String host = abTestUrl + "?t=" + (new Date().getTime());
            OkHttpClient mOkHttpClient = new OkHttpClient.Builder().build();

            final Request request = new Request.Builder().get().url(host).build();
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mAppContent.handleABTest(false, null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful() && response.code() == HttpURLConnection.HTTP_OK) {
                        try {
                            String resStr = response.body().string();
                            JSONArray abtest = new JSONArray(resStr);
                            remoteABTestFileCallback(abtest);
                            // remoteABTestFileCallback catches its own exceptions, so maintenance
                            // is still requested even if the AB-test handler throws.
                            checkMaintenance(maintenanceUrl);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            mAppContent.handleABTest(false, null);
                        }
                    } else {
                        response.close();
                        mAppContent.handleABTest(false, null);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Expects a JSON array, and is reached either directly through checkMaintenance or chained
     * after a successful AB-test fetch.
     */
    private void readRemoteMaintenanceFile(String remoteUrl) {
        try {
            String host = remoteUrl + "?t=" + (new Date().getTime());
            OkHttpClient mOkHttpClient = new OkHttpClient.Builder().build();

            final Request request = new Request.Builder().get().url(host).build();
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mAppContent.handleMaintenance(false, null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful() && response.code() == HttpURLConnection.HTTP_OK) {
                        try {
                            String resStr = response.body().string();
                            JSONArray maintenance = new JSONArray(resStr);
                            remoteMaintenanceFileCallback(maintenance);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            mAppContent.handleMaintenance(false, null);
                        }
                    } else {
                        response.close();
                        mAppContent.handleMaintenance(false, null);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A handler exception is printed and swallowed, so it never reaches the caller's catch that
     * would report failure.
     */
    private void remoteABTestFileCallback(JSONArray abtest) {
        try {
            if (null != abtest) {
                mAppContent.handleABTest(true, abtest);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Like the AB-test callback, a handler exception here is printed and not reported as a
     * failure.
     */
    private void remoteMaintenanceFileCallback(JSONArray maintenance) {
        try {
            if (null != maintenance) {
                mAppContent.handleMaintenance(true, maintenance);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
