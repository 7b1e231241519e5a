/*
 * Reads a text asset as UTF-8 and parses JSON text into a JSONObject, for use by Shortcuts.
 */
package com.belsalix.toolkits;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuild {

    /**
     * 获取assets的json文件内容
     * @param fileName 文件路径，包含文件后缀
     * @return 文件内容
     */
    public static String getJson(Context context, String fileName) {

        StringBuilder stringBuilder = new StringBuilder();
        //获取assets资源管理器
        AssetManager assetManager = context.getAssets();
        //通过管理器打开文件并读取
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName),"utf-8"))) {
            String line;
            // Lines are appended without separators, so "{" and "}" on two lines become "{}".
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            // A missing or unreadable file is only printed, and the method returns whatever was
            // read so far, often the empty string.
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * 将String转为JSONObject
     * @param jsonFile json文件的内容
     * @return JSONObject
     * @throws JSONException
     */
    public static JSONObject JsonToObject(String jsonFile) throws JSONException {
        // Throws JSONException if the text is not a JSON object.
        return new JSONObject(jsonFile);
    }
}
