package org.cocos2dx.billing;

/** One item of the store config: its name there, its product id and its type. */
public class LLStoreItem {
    private final String mItemName;
    private final String mItemId;
    private final String mItemType;

    public LLStoreItem(String itemName, String itemId, String itemType) {
        mItemName = itemName;
        mItemId = itemId;
        mItemType = itemType;
    }

    public String getItemName() {
        return mItemName;
    }

    public String getItemId() {
        return mItemId;
    }

    public String getItemType() {
        return mItemType;
    }
}
