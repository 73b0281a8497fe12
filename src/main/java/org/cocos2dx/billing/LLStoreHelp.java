/*
 * Turns the store config and store query results into JSON text for the native side, which it
 * reaches through four native entry points. Each builder hands name-value pairs to jsonItem, which
 * puts them into one JSONObject and puts the bridge separator in front. So the basic-info string
 * holds one separator-led object per store item, in list order. A config with no items gives an
 * empty string.
 */
package org.cocos2dx.billing;

import org.json.JSONException;
import org.json.JSONObject;

import org.cocos2dx.llutil.LLStringHelp;

/**
 * The store's side of the bridge. Each item sent is a JSON object led by the bridge separator, so
 * that concatenated items can be split by the native side.
 */
public class LLStoreHelp {
    public static native void cppStoreJsonList(String list);
    public static native void cppStoreListResponse(String list);
    public static native void cppPurchasedSku(String list);
    public static native void cppBillingAsyncProcessDidEnd();

    public static String stringFromJsonBasicInfo(LLStoreInfo info) {
        StringBuilder sb = new StringBuilder();
        for (LLStoreItem item : info.getStoreItems()) {
            sb.append(jsonItem("name", item.getItemName(), "id", item.getItemId(),
                    "type", item.getItemType()));
        }
        return sb.toString();
    }

    public static String stringWithDetails(String sku, String title, String price,
            String description, String product_type, String amount_micros, String currencyCode) {
        return jsonItem("sku", sku, "title", title, "price", price, "description", description,
                "product_type", product_type, "amount_micros", amount_micros,
                "currencyCode", currencyCode);
    }

    public static String stringWithPurchase(String sku, String txn_date, String state,
            String restored, String pdt_date) {
        return jsonItem("sku", sku, "txn_date", txn_date, "state", state, "restored", restored,
                "pdt_date", pdt_date);
    }

    /** Names and values alternate. */
    private static String jsonItem(String... namesAndValues) {
        JSONObject json = new JSONObject();
        try {
            // Reads the arguments two at a time, so the count must be even, as it is for all three
            // builders. Putting a null value removes that name, so a null field is left out of the
            // object and is not written as null.
            for (int i = 0; i < namesAndValues.length; i += 2) {
                json.put(namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // names are never null
        }
        // Example: an item named "full" with id "a.b" and type "x" gives the separator followed by
        // an object holding name "full", id "a.b" and type "x".
        return LLStringHelp.cppSeparatorForStrBridge() + json.toString();
    }
}
