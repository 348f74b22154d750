/*
 * Bridges a Unity game to the SyteVo SDK for startup, login and in-app purchases, and gives Unity
 * a small typed key-value store. onCreate registers the activity as the SDK's init and login
 * delegate. A successful init starts automatic login when no user is logged in, and loginSuccess
 * then submits user info and requests store products. Fetched products fill mProducts and mPrices
 * before Unity is notified. Buy requests look up a product by identifier in mProducts, and
 * purchase success is reported back with the id held in mBuyingUnityItem. Lifecycle,
 * activity-result and configuration events are forwarded to the SDK.
 */
package com.ixvenix.iurgax;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.sytevo.lantian.vhaiw.BKProduct;
import com.sytevo.lantian.vhaiw.SyteVo;
import com.sytevo.lantian.vhaiw.LTUser;
import com.sytevo.lantian.vhaiw.QKInitCallBack;
import com.sytevo.lantian.vhaiw.QYLoginCallBack;
import com.sytevo.lantian.vhaiw.QZTradeDelegate;
import com.sytevo.lantian.vhaiw.ZRError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameActivity extends GameParentActivity
		implements QKInitCallBack, QYLoginCallBack, QZTradeDelegate {
	static final String TAG = "GameActivity";
	private static SharedPreferences mSharedPreferences;
	protected void onCreate(Bundle savedInstanceState) {
		// initSuccess and the login callbacks below reach this activity only through these two
		// registrations.
		SyteVo.shared().setInitDelegate(this);
		SyteVo.shared().setLoginDelegate(this);
		super.onCreate(savedInstanceState);

	}

	/**
	 * Filled only by requestProductsSuccess and null until requestAndroidProducts creates it, so
	 * buyHYProduct and requestProductsSuccess need that request to have run first.
	 */
	private List<BKProduct> mProducts;
	private String[] mSkus = null;
	/**
	 * Maps each product identifier to the store's price string for getAndroidProductPrice; a fetch
	 * overwrites entries with the same identifier and never removes old ones.
	 */
	private HashMap<String, String> mPrices = new HashMap<String, String>();

	/**
	 * Falls back to the two built-in SKUs whenever no array, or an empty one, was given through
	 * androidPlatformSetUpProductSkus, so a null or empty array set there is replaced on the next
	 * read.
	 */
	private String[] getGoodSkus() {
		if(mSkus == null || mSkus.length == 0) {
			mSkus = new String[] { "com.ixvenix.iurgax.b1", "com.ixvenix.iurgax.b2" };
		}
		return mSkus;
	}



	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the SDK reports that it handled the result, the base activity never sees it;
		// otherwise the result goes to the Unity activity as usual.
		if (SyteVo.shared().onActivityResult(this, requestCode, resultCode,data)) {

		} else {
			super.onActivityResult(requestCode, resultCode, data);

		}
	}

	protected void unityStart() {

	}

	public void onStop() {
		super.onStop();
		SyteVo.shared().inactive(this);
	}

	public void onResume() {
		super.onResume();
		SyteVo.shared().active(this);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SyteVo.shared().onConfigurationChanged(newConfig, this);
	}

	protected void attachBaseContext(Context newBase) {
		// The activity attaches whatever context the SDK returns in place of newBase.
		super.attachBaseContext(SyteVo.shared().attachBaseContext(newBase));
	}

	private void MOUserHaGotProducts() {
		sendMessageToCanvas("GetProductsSuccessMessageFromPlatform", "");
	}

	private void MOUserBuyProductSuccess(String productId) {
		sendMessageToCanvas("BuyProductSuccessMessageFromPlatform", productId);
	}

	/**
	 * Static, so a GameObject name set through androidPlatformSetUpCallBackObjectName outlives the
	 * activity instance and applies to every later message.
	 */
	private static String UnityObjectName = "Canvas";
	private void sendMessageToCanvas(String methodName, String message) {
		sendMessageToUnity(UnityObjectName, methodName, message);
	};
	protected void androidPlatformSetUpCallBackObjectName(final String objectName){
		UnityObjectName = objectName;
	};
	/**
	 * Returns null for an id the store has not returned, or before any fetch has succeeded.
	 */
	public String getAndroidProductPrice(String productId){
		return mPrices.get(productId);
	};
	public String[] getAndroidProductIDs(){
		return getGoodSkus();
	};

	/**
	 * buyProductSuccess reports this value. buyAndroidProducts leaves it unchanged, so a purchase
	 * started there reports the previous id, or null if there was none.
	 */
	private String mBuyingUnityItem = null;

	/**
	 * Only aProductId is used, and the name, description, price and currency are ignored; the
	 * purchase itself is started on the UI thread.
	 */
	public void buyAndroidProduct(final String aProductId,String productName, String productDesc, String priceString, String currencyString){
		mBuyingUnityItem = aProductId;
		Log.i("unity", "buyAndroidProduct");
		Log.i("unity", aProductId);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				buyHYProduct(aProductId);
			}
		});
	};

	/**
	 * Unlike buyAndroidProduct, this runs the purchase on the calling thread and does not record
	 * the id for the success message.
	 */
	public void buyAndroidProducts(String productId){
		Log.i("unity", "buyAndroidProduct");
		buyHYProduct(productId);
	};

	protected void androidPlatformSetUpProductSkus(String[] skus){
		mSkus = skus;
	}

	/**
	 * Scans mProducts in order and purchases the first product whose identifier equals productId,
	 * with fixed extra fields. If nothing matches, no purchase starts and no failure is reported.
	 * For example, with b1 and b2 loaded, the id ending in b2 matches at index 1 and the loop
	 * stops.
	 */
	private void buyHYProduct(String productId){
		HashMap<String, String> extra = new HashMap<String, String>();
		extra.put("number", "0");
		extra.put("extra1","1LZuZ3uVFQR7EAlUZouDZ1Z1Zto6ouvz");
		extra.put("extra2","0.99");

		SyteVo hy = SyteVo.shared();
		for(int i = 0; i < mProducts.size(); i++){
			BKProduct product = mProducts.get(i);
			Log.i(TAG, "buyingitem" + product.getIdentifier());
			Log.i(TAG, "buyingitem" + productId);
			if(product.getIdentifier().equals(productId)){
				Log.i(TAG, "buying" + productId);
				Log.i(TAG, "buying id" + product.getIdentifier());
				hy.purchaseProduct(this, product, extra);
				break;
			}
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	protected void requestAndroidProducts(){
		// A fresh empty list is created before the request so requestProductsSuccess has a list to
		// fill; products from any earlier fetch are dropped.
		mProducts = new ArrayList<BKProduct>();
		SyteVo hy = SyteVo.shared();
		// The trade delegate is set here rather than in onCreate, so product and purchase
		// callbacks reach this activity only once products have been requested.
		hy.setTradeDelegate(this);
		hy.getProductsFromStore(this);
		Log.i("UnityPluginActivity", "requestAndroidProducts");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	};

	protected void setAndroidStringValue(String key, String value){
        SharedPreferences.Editor editor = getSharedPreferences(getApplicationContext()).edit();
        editor.putString(key, value);
        // commit writes synchronously; the value is stored on disk before the method returns.
        editor.commit();
	};
	protected String getAndroidStringValue(String key){
		// Returns null for a missing key; the bool and int getters return false and 0 in the same
		// case.
		return getSharedPreferences(getApplicationContext()).getString(key, null);
	};
	protected void setAndroidBoolValue(String key, boolean value){
        SharedPreferences.Editor editor = getSharedPreferences(getApplicationContext()).edit();
        editor.putBoolean(key, value);
        editor.commit();
	};
	protected boolean getAndroidBoolValue(String key){
		return getSharedPreferences(getApplicationContext()).getBoolean(key, false);
	};
	protected void setAndroidIntValue(String key, int value){
        SharedPreferences.Editor editor = getSharedPreferences(getApplicationContext()).edit();
        editor.putInt(key, value);
        editor.commit();
	};
	protected int getAndroidIntValue(String key){
		return getSharedPreferences(getApplicationContext()).getInt(key, 0);
	};

    /**
     * Opens one private preferences file lazily and caches it in a static field, so every instance
     * and every getter and setter share it; the context matters only on the first call.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        if (mSharedPreferences == null) {
			mSharedPreferences = context.getSharedPreferences("dumiao.mo.dl", Context.MODE_PRIVATE);
        }

        return mSharedPreferences;
    }

	@Override
	public void initFailure(ZRError error) {
		Log.i("GameActivity","initFailure");
	}

	@Override
	public void initSuccess(SyteVo instance) {
		Log.i("GameActivity","initSuccess");

		SyteVo hy = SyteVo.shared();
		// Automatic login is attempted only when the SDK reports that no user is logged in.
		if(!hy.userHasLogged())
			hy.automaticLogin(this);


	}
	@Override
	public void loginCancelled() {

	}

	@Override
	public void loginFailure(ZRError error) {
	}

	@Override
	public void loginSuccess(LTUser user) {
        Log.i("GameActivity", "loginSuccess");
        SyteVo hy = SyteVo.shared();


		// The same fixed platform id, nickname and role id are submitted for every user.
		String platformId = "10";
		String nickname = "Vayne";
		String roleId = "role100";

		hy.submitGameUserInfor(platformId, nickname, roleId);
		// Products are requested only after a successful login, and this call is also what
		// installs the trade delegate.
		requestAndroidProducts();


	}

	@Override
	public void requestProductsSuccess(BKProduct[] products) {
		// Old entries are cleared before adding, so a repeated callback replaces the list instead
		// of duplicating it.
		if (mProducts.size() > 0) {
			mProducts.clear();
		}
		for (int i = 0; i < products.length ; i++) {
			BKProduct product = products[i];
			mProducts.add(products[i]);
			mPrices.put(product.getIdentifier(), product.getPrice());
		}
		Log.i("GameActivity", "requestProductsSuccessGA" + Arrays.toString(products));
		// Unity receives only an empty notification; it reads prices afterwards through
		// getAndroidProductPrice.
		MOUserHaGotProducts();

	}

		@Override
		public void requestProductsFailure(ZRError error) {
			Log.i("GameActivity", "Demo requestProductsFailure: %s", error);
		}

	@Override
	public void buyProductSuccess(Map<String, Object> order) {
		Log.i("GameActivity", "buySuccess");
		// The order map is not read; only the stored product id is sent to Unity.
		MOUserBuyProductSuccess(mBuyingUnityItem);


	}

	@Override
	public void buyProductFailure(ZRError error) {
		Log.i("GameActivity", "buyFailure" + error);

	}

	@Override
	public void consumeSuccess(Map<String, ?> order) {

	}

	@Override
	public void consumeFailure(ZRError error) {

	}

	@Override
	public String getAndroidDKSetUpLanguage() {
		// Always returns null.
		return null;
	}


}
