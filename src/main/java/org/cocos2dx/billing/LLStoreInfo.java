package org.cocos2dx.billing;

import java.util.List;

/** The store config: its items and the key that purchases are checked against. */
public class LLStoreInfo {
    private final List<LLStoreItem> mStoreItems;
    private final String mStoreKey;

    public LLStoreInfo(List<LLStoreItem> storeItems, String storeKey) {
        mStoreItems = storeItems;
        mStoreKey = storeKey;
    }

    public List<LLStoreItem> getStoreItems() {
        return mStoreItems;
    }

    public String getStoreKey() {
        return mStoreKey;
    }
}
