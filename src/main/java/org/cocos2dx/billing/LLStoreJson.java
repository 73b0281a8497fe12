/*
 * Loads the store config from an app asset. It reads the whole file as UTF-8 text, goes down to
 * android.iap, takes the key, and builds one LLStoreItem per entry under items from the entry's
 * name, id and type. An IO or JSON failure is logged, and the result keeps whatever key and items
 * were read before the failure.
 */
package org.cocos2dx.billing;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

/**
 * Reads the store config asset (android.iap.items.NAME.{id,type} and android.iap.key). A missing
 * or broken file gives a config with no items and an empty key.
 */
public class LLStoreJson {
    private final static String TAG = "cocos2dj::LLStoreJson";

    public static LLStoreInfo loadFile(Context context, String fileName) {
        List<LLStoreItem> items = new ArrayList<>();
        String key = "";
        try (InputStream is = context.getAssets().open(fileName)) {
            // The \A delimiter matches only the start of the input, so next() returns the whole
            // stream as a single token.
            String text = new Scanner(is, "UTF-8").useDelimiter("\\A").next();
            JSONObject iap = new JSONObject(text).getJSONObject("android").getJSONObject("iap");
            // Read before items, so a config whose items block is missing or broken still returns
            // its key.
            key = iap.optString("key", "");
            JSONObject jsonItems = iap.getJSONObject("items");
            for (Iterator<String> names = jsonItems.keys(); names.hasNext(); ) {
                String name = names.next();
                JSONObject item = jsonItems.getJSONObject(name);
                items.add(new LLStoreItem(name, item.getString("id"), item.getString("type")));
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "can't read " + fileName + ": " + e);
        }
        return new LLStoreInfo(items, key);
    }
}
