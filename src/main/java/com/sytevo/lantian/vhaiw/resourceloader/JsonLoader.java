/*
 * Unpacks JSON files bundled into one packed asset as private app files and returns the private
 * file name for an original name. parseJsonInfo reads a JSON index into JsonEntry records and
 * captures a secret value along the way. extractJsons copies each entry's bytes out of a second
 * asset in index order, and getJsonFile triggers extraction on first use. The loaded and processed
 * flags keep each stage to one successful run.
 */
package com.sytevo.lantian.vhaiw.resourceloader;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.sytevo.lantian.vhaiw.R;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonLoader {

    private static final JsonLoader instance = new JsonLoader();

    public static JsonLoader getInstance() {
        return instance;
    }

    /**
     * Static and taken from the first index element that has all five fields. While it is still
     * null, an element without a secret field throws and is skipped entirely.
     */
    private static String secret;
    public static String getSecret() {
        return secret;
    }

    private HashMap<String, String> fileNameMap = new HashMap<>();
    private List<JsonEntry> entries = new ArrayList<>();
    private boolean loaded = false;
    private boolean processed = false;

    private JsonLoader() {
    }

    /**
     * Follows the same rules as ImageLoader.parseImageInfo: an IO failure returns without setting
     * loaded, and a JSON syntax error still sets it with no entries.
     */
    void parseJsonInfo(Context context) {
        if (loaded) {
            Log.i("DLJsonTool", "dealWithInagedFile: mIsJsonInforLoaded == true");
            return;
        }
        if (context == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        try {
            AssetManager manager = context.getAssets();
            String fileName = context.getString(R.string.sytevo_json_files_name);
            BufferedReader reader = new BufferedReader(new InputStreamReader(manager.open(fileName)));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String jsString = builder.toString();
        if (jsString == null || jsString.length() == 0) {
            Log.i("DLJsonTool", "jsString == null");
            return;
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(jsString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonArray != null) {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    String originName = jsonObject.getString("originName");
                    String uuidName = jsonObject.getString("uuidName");
                    int size = jsonObject.getInt("size");
                    int preFixSize = jsonObject.getInt("preFixSize");

                    // Once secret is set, later elements' secret fields are neither read nor
                    // required.
                    if (secret == null) {
                        secret = jsonObject.getString("secret");
                    }

                    JsonEntry entry = new JsonEntry(originName, uuidName, size, preFixSize);
                    entries.add(entry);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        loaded = true;
    }

    /**
     * As for images, preFixSize bytes are skipped before each entry's size bytes, in index order.
     */
    void extractJsons(Context context) {
        if (!loaded) {
            parseJsonInfo(context);
        }
        if (processed) {
            Log.i("DLJsonTool", "dealWithJsonsFile: mIsJsonDealed == true");
            return;
        }
        try {
            AssetManager manager = context.getAssets();
            String fileName = context.getString(R.string.sytevo_jsons_files);
            DataInputStream inputStream = new DataInputStream(manager.open(fileName));
            if (entries != null) {
                for (int i = 0; i < entries.size(); i++) {
                    ResourceEntry entry = entries.get(i);
                    int size = entry.getSize();
                    inputStream.skipBytes(entry.getPreFixSize());
                    byte[] byteArray = new byte[size];
                    inputStream.readFully(byteArray);

                    String uuidName = entry.getUuidName();

                    // Writing an entry replaces any existing private file with the same uuidName.
                    FileOutputStream fos = context.openFileOutput(uuidName, Context.MODE_PRIVATE);
                    fos.write(byteArray);
                    fos.close();

                    String originName = entry.getOriginName();
                    fileNameMap.put(originName, uuidName);
                }
            }
            inputStream.close();
            processed = true;
            Log.i("DLJsonTool", "dealWithJsonsFile success");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取Json文件名
     *
     * @param context
     * @param id
     */
    public static String getJsonFile(Context context, String id) {
        // Unlike ImageLoader, the id is used as the key unchanged, and the result is the private
        // file name written by openFileOutput, not the file's content.
        if (!instance.processed) {
            instance.extractJsons(context);
        }
        // Returns null when extraction mapped nothing, and also for an unknown id.
        if (instance.fileNameMap == null || instance.fileNameMap.isEmpty()) {
            return null;
        }
        return instance.fileNameMap.get(id);
    }

    /**
     * Stays false after a failed extraction, and getJsonFile then retries on its next call.
     */
    public boolean isProcessed() {
        return processed;
    }

}
