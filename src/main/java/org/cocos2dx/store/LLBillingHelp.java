/*
 * Wraps Google Play billing for the app: init loads the store config file, sends its basic item
 * info to native code, then creates the GoogleBilling manager that every later call goes through.
 * Each later call does nothing or returns false while that manager is null, so init must run
 * first.
 */
package org.cocos2dx.store;

import com.android.billingclient.api.BillingFlowParams;

import org.cocos2dx.billing.LLStoreHelp;
import org.cocos2dx.billing.LLStoreInfo;
import org.cocos2dx.billing.LLStoreJson;
import org.cocos2dx.cpp.ComAppActivity;
import org.cocos2dx.googlebilling.GoogleBilling;

public class LLBillingHelp {
    private static final boolean debugClass = false;
    private final static String TAG = "cocos2dj::LLBillingHelp";
    private final ComAppActivity mActivity;

    private LLStoreInfo mStoreInfo = null;
    private GoogleBilling mBillingManager = null;
    public boolean isTimerRunning = false;
    private boolean isInit = false;

    public LLBillingHelp(ComAppActivity activity) {
        mActivity = activity;
    }

    public void init() {
        // Repeat calls return at once, so the config is loaded and sent to native code only once.
        if(isInit) return;

        loadStoreJsonInfo();
        sendStoreJsonItemBasicInfo();

        // The manager is built from mStoreInfo, so the config must be loaded before this line.
        mBillingManager = new GoogleBilling(mActivity, mStoreInfo);

        isInit = true;
    }

    public void destroy() {
        if (mBillingManager == null) return;

        mBillingManager.destroy();
    }

    private void loadStoreJsonInfo() {
        mStoreInfo = LLStoreJson.loadFile(mActivity, "sdkbox_config.json");
    }
    private void sendStoreJsonItemBasicInfo() {
        LLStoreHelp.cppStoreJsonList(LLStoreHelp.stringFromJsonBasicInfo(mStoreInfo));
    }


    public void updateBillingProcess() {
        if (mBillingManager == null) return;

        mBillingManager.initStore();
    }

    /**
     * Like updateBillingProcess and sendInfoFromStore, this only re-runs initStore; it returns
     * true once the manager exists.
     */
    public boolean updateStoreInfo() {
        if (mBillingManager == null) return false;

        mBillingManager.initStore();
        return true;
    }

    public boolean sendInfoFromStore() {
        if (mBillingManager == null) return false;

        mBillingManager.initStore();
        return true;
    }

    public boolean getRestoreAction() {
        if (mBillingManager == null) return false;

        mBillingManager.queryPurchases();

        return true;
    }

    public boolean purchase(String product) {
        if (mBillingManager == null) return false;

        // The manager turns the product id into flow params and launches them from the activity;
        // true only means the launch was requested.
        BillingFlowParams flowParams = mBillingManager.getBillingFlowParamsForSku(product);
        mBillingManager.launchBillingFlow(mActivity, flowParams);
        return true;
    }
}
