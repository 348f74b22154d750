/*
 * Unpacks images bundled into one packed asset as private app files and resolves them by original
 * file name. parseImageInfo reads a JSON index asset into ResourceEntry records. extractImages
 * then walks a second asset in index order, skipping each entry's prefix bytes, writing its size
 * bytes to a private file named by uuidName and mapping originName to that file. getBitmap and
 * getDrawable trigger extraction on first use and decode the mapped file, while the loaded and
 * processed flags keep each stage to one successful run.
 */
package com.sytevo.lantian.vhaiw.resourceloader;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.sytevo.lantian.vhaiw.R;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageLoader {

    /**
     * Created eagerly, and the static getters all work on this single instance.
     */
    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    private HashMap<String, String> fileNameMap = new HashMap<>();
    private List<ResourceEntry> entries = new ArrayList<>();
    /**
     * loaded is set even when individual entries fail to parse; processed is set only after the
     * whole extraction loop finishes without an IO error.
     */
    private boolean loaded = false;
    private boolean processed = false;

    private ImageLoader() {
    }

    /**
     * Lines are concatenated without separators. An IO failure leaves the text empty and returns
     * before loaded is set, so a later call retries. A JSON syntax error still sets loaded,
     * leaving no entries. An element missing any of the four fields is skipped on its own.
     */
    void parseImageInfo(Context context) {
        if (loaded) {
            Log.i("DLImageTool", "dealWithInagedFile: mIsImageInforLoaded == true");
            return;
        }
        // Returning here leaves loaded false, so parsing can still run on a later call with a real
        // context.
        if (context == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        try {
            AssetManager manager = context.getAssets();
            String fileName = context.getString(R.string.sytevo_image_files_name);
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
            Log.i("DLImageTool", "jsString == null");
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
                    ResourceEntry entry = new ResourceEntry(originName, uuidName, size, preFixSize);
                    entries.add(entry);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        loaded = true;
    }

    /**
     * Offsets accumulate in index order, with each entry starting after all earlier entries plus
     * its own prefix. For example, entries (prefix 4, size 10) then (prefix 2, size 5) read bytes
     * 4–13 and then 16–20. If any read or write throws, processed stays false, so the next call
     * starts again at the beginning of the asset and rewrites the files.
     */
    void extractImages(Context context) {
        if (!loaded) {
            parseImageInfo(context);
        }
        if (processed) {
            Log.i("DLImageTool", "dealWithInagedFile: mIsImageDealed == true");
            return;
        }
        try {
            AssetManager manager = context.getAssets();
            String fileName = context.getString(R.string.sytevo_images_files);
            DataInputStream inputStream = new DataInputStream(manager.open(fileName));
            if (entries != null) {
                for (int i = 0; i < entries.size(); i++) {
                    ResourceEntry entry = entries.get(i);
                    int preSize = entry.getPreFixSize();
                    int size = entry.getSize();
                    inputStream.skipBytes(preSize);
                    byte[] byteArray = new byte[size];
                    inputStream.readFully(byteArray);

                    String uuidName = entry.getUuidName();

                    FileOutputStream fos = context.openFileOutput(uuidName, Context.MODE_PRIVATE);
                    fos.write(byteArray);
                    fos.close();

                    String originName = entry.getOriginName();
                    fileNameMap.put(originName, uuidName);
                }
            }
            inputStream.close();
            processed = true;
            Log.i("DLImageTool", "dealWithInagedFile success");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取Bitmap
     *
     * @param context
     * @param id
     */
    public static Bitmap getBitmap(Context context, String id) {
        // Extraction runs lazily here, so the first lookup does all the asset and file IO on the
        // calling thread.
        if (!instance.processed) {
            instance.extractImages(context);
        }
        if (instance.fileNameMap == null || instance.fileNameMap.isEmpty()) {
            return null;
        }
        // Keys are original file names, so ".png" is appended: id "icon" finds the entry whose
        // originName is "icon.png".
        String fileName = instance.fileNameMap.get(id + ".png");
        if (fileName == null) {
            return null;
        }
        try {
            FileInputStream fileInputStream = context.openFileInput(fileName);
            // decodeStream returns null for data it cannot decode, so a null result can also mean
            // an undecodable file.
            Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream);
            fileInputStream.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取Drawable
     *
     * @param context
     * @param id
     */
    public static Drawable getDrawable(Context context, String id) {
        // Uses the same extraction and lookup as getBitmap, wrapping the decoded bitmap in a
        // BitmapDrawable.
        if (!instance.processed) {
            instance.extractImages(context);
        }
        if (instance.fileNameMap == null || instance.fileNameMap.isEmpty()) {
            return null;
        }
        String fileName = instance.fileNameMap.get(id + ".png");
        if (fileName == null) {
            return null;
        }
        try {
            FileInputStream fileInputStream = context.openFileInput(fileName);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(BitmapFactory.decodeStream(fileInputStream));
            fileInputStream.close();
            return bitmapDrawable;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isProcessed() {
        return processed;
    }

}
