/*
 * Builds the app's dynamic launcher shortcuts from an asset JSON file and reports each step
 * through an ActionCallback. init reads shortcut/info.json on a worker thread and turns up to five
 * entries into ShortcutItemInfo objects. addShortcutInfo converts each of them into the shared
 * infos list, and init then publishes that list with ShortcutManager. View-type shortcuts relaunch
 * the host activity with a ShortcutScheme extra. init and onNewIntent read that extra into scheme
 * and report it, and callers read it with getShortcutScheme and reset it with clearShortcutScheme.
 * init must run first, because the other methods use the activity, callback and manager it sets.
 */
package com.belsalix.toolkits;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shortcuts {


    /**
     * Holds pending shortcuts. addShortcutInfo fills it on init's worker thread, init and
     * updateShortcutList publish it, and each init starts by clearing it.
     */
    List<ShortcutInfo> infos = new ArrayList<ShortcutInfo>();
    private Activity mainActivity;
    private ActionCallback callback;
    private String scheme;

    ShortcutManager shortcutManager;

    private static Shortcuts instance;

    /**
     * Creates one shared instance on the first call; later calls return that same object.
     */
    public static Shortcuts getInstance() {

        if (instance == null) {
            instance = new Shortcuts();
        }

        return instance;
    }


    public void init(final Activity act, ActionCallback callback) {
        this.callback = callback;
        this.mainActivity = act;
        infos.clear();
        // Parsing and publishing run off the calling thread, so callbacks from this block arrive
        // on the worker thread and may come after init has returned.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Dynamic shortcuts need API 25, so below that only the low-system event is
                // reported.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                    callback.onActionResult(ActionCallback.ACTION_CALLBACK_SHORTCUTS_SYSTEM_LOW_OVER, mainActivity.getResources().getString(R.string.shortcuts_system_low_over));
                    return;
                }


                String json = JsonBuild.getJson(act, "shortcut/info.json");
                JSONObject object = new JSONObject();
                try {
                    // An empty string means the asset was missing or unreadable, because getJson
                    // only prints read errors.
                    if (json != null && !json.isEmpty()) {
                        object = JsonBuild.JsonToObject(json);
                    } else {
                        callback.onActionResult(ActionCallback.ACTION_CALLBACK_SHORTCUTS_INFO_FILE_READ_WRONG, mainActivity.getResources().getString(R.string.shortcuts_info_file_read_wrong));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onActionResult(ActionCallback.ACTION_CALLBACK_SHORTCUTS_INIT_FAILED, mainActivity.getResources().getString(R.string.shortcuts_init_failed));
                    return;
                }


                // An object with no keys, such as {}, is reported as an empty file.
                if (object.length() > 0) {
                    shortcutManager = mainActivity.getSystemService(ShortcutManager.class);
                    try {
                        // A missing shortcuts array throws JSONException, which is reported as an
                        // init failure.
                        JSONArray jsonArray = object.getJSONArray("shortcuts");


                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Only indices 0 to 4 are used, so with seven entries the last two
                                // are skipped.
                                if (i < 5) {
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    ShortcutItemInfo info = new ShortcutItemInfo();

                                    // Every key is required. A missing or mistyped one throws and
                                    // fails the whole init before anything is published.
                                    info.type = item.getInt("type");
                                    info.icon = getIcon(item.getString("icon"));
                                    info.rank = item.getInt("rank");
                                    info.title = item.getString("title");
                                    info.scheme = item.getString("scheme");
                                    info.shortLabel = item.getString("short_label");
                                    info.longLabel = item.getString("long_label");

                                    addShortcutInfo(info);
                                }

                            }
                        }

                        // Replaces all existing dynamic shortcuts with the list, which is empty if
                        // the array was.
                        shortcutManager.setDynamicShortcuts(infos);

                        callback.onActionResult(ActionCallback.ACTION_CALLBACK_SHORTCUTS_INIT_SUCCEED, mainActivity.getResources().getString(R.string.shortcuts_init_succeed));

                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onActionResult(ActionCallback.ACTION_CALLBACK_SHORTCUTS_INIT_FAILED, mainActivity.getResources().getString(R.string.shortcuts_init_failed));
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onActionResult(ActionCallback.ACTION_CALLBACK_SHORTCUTS_INIT_FAILED, mainActivity.getResources().getString(R.string.shortcuts_init_failed));
                    }
                } else {
                    callback.onActionResult(ActionCallback.ACTION_CALLBACK_SHORTCUTS_INFO_FILE_EMPTY, mainActivity.getResources().getString(R.string.shortcuts_info_file_empty));
                }

            }
        }).start();

        // Runs on the caller's thread right after the worker starts, so a scheme from the
        // launching intent can be reported before the shortcuts are ready.
        scheme = this.mainActivity.getIntent().getStringExtra("ShortcutScheme");


        if (scheme != null && !scheme.isEmpty()) {
            this.callback.onActionResult(ActionCallback.ACTION_CALLBACK_SHORTCUTS_HAS_NEW_SCHEME, this.mainActivity.getResources().getString(R.string.shortcuts_has_new_scheme));
        }

    }


    /**
     * Call this from the activity's onNewIntent so that a shortcut tap on an already running
     * activity updates scheme. It uses the activity and callback saved by init.
     */
    public void onNewIntent(Intent intent) {
        scheme = intent.getStringExtra("ShortcutScheme");
        if (scheme != null && !scheme.isEmpty()) {
            callback.onActionResult(ActionCallback.ACTION_CALLBACK_SHORTCUTS_HAS_NEW_SCHEME, mainActivity.getResources().getString(R.string.shortcuts_has_new_scheme));
        }
    }


    /**
     * Builds one ShortcutInfo and appends it to infos without publishing it. The type picks the
     * intent, and the title is used as the shortcut ID. Build errors are printed, and the entry is
     * dropped with no callback.
     */
    public void addShortcutInfo(ShortcutItemInfo shortcutInfo) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            callback.onActionResult(ActionCallback.ACTION_CALLBACK_SHORTCUTS_SYSTEM_LOW_OVER, mainActivity.getResources().getString(R.string.shortcuts_system_low_over));
            return;
        }
        Intent intent = null;

        if (shortcutInfo.type == ShortcutItemInfo.SHORTCUTS_TYPE_VIEW) {
            intent = getViewIntent(shortcutInfo.scheme);
        } else if (shortcutInfo.type == ShortcutItemInfo.SHORTCUTS_TYPE_WEB) {
            intent = getWebIntent(shortcutInfo.scheme);
        } else {
            // Any type other than view or web, including the app type, relaunches the activity
            // with an empty scheme, which the scheme checks ignore.
            intent = getViewIntent("");
        }

        ShortcutInfo info = null;
        try {
            info = new ShortcutInfo.Builder(mainActivity, shortcutInfo.title)
                    .setShortLabel(shortcutInfo.shortLabel)
                    .setLongLabel(shortcutInfo.longLabel)
                    .setRank(shortcutInfo.rank)
                    .setIcon(shortcutInfo.icon)
                    .setIntent(intent)
                    .build();

            infos.add(info);

            // Fires once per added entry, so five entries give five add events before init's
            // success event.
            callback.onActionResult(ActionCallback.ACTION_CALLBACK_SHORTCUTS_ADD_SUCCEED, mainActivity.getResources().getString(R.string.shortcuts_add_succeed));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Re-publishes infos only while the manager holds five or fewer dynamic shortcuts. It needs
     * the shortcutManager set by init, and any exception is only printed.
     */
    public void updateShortcutList() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                callback.onActionResult(ActionCallback.ACTION_CALLBACK_SHORTCUTS_SYSTEM_LOW_OVER, mainActivity.getResources().getString(R.string.shortcuts_system_low_over));
                return;
            }

            if (shortcutManager.getDynamicShortcuts().size() <= 5) {
                shortcutManager.setDynamicShortcuts(infos);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the icon from assets; if opening fails, it falls back to the bundled
     * outline_apps_black_48 drawable.
     */
    private Icon getIcon(String iconPath) {

        try (InputStream ims = mainActivity.getAssets().open(iconPath)) {

            if (ims != null) {
                Bitmap bitmap = BitmapFactory.decodeStream(ims);
                return Icon.createWithBitmap(bitmap);
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(mainActivity.getResources(),
                        R.drawable.outline_apps_black_48);
                return Icon.createWithBitmap(bitmap);
            }

        } catch (IOException e) {
            return Icon.createWithBitmap(BitmapFactory.decodeResource(mainActivity.getResources(),
                    R.drawable.outline_apps_black_48));
        }
    }

    /**
     * Targets the host activity's own class, so tapping the shortcut reopens it with the scheme as
     * the ShortcutScheme extra that init and onNewIntent read.
     */
    private Intent getViewIntent(String scheme) {
        Intent intent = new Intent(mainActivity, mainActivity.getClass());
        intent.putExtra("ShortcutScheme", scheme);
        intent.setAction(Intent.ACTION_VIEW);
        return intent;
    }

    /**
     * Web shortcuts open the scheme as a URI in whatever app handles ACTION_VIEW for it.
     */
    private Intent getWebIntent(String scheme) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
    }


    public String getShortcutScheme() {
        return scheme;
    }

    /**
     * Sets an empty string rather than null; the checks above treat both as no scheme.
     */
    public void clearShortcutScheme(){
        scheme = "";
    }

}
