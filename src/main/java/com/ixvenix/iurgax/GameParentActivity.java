/*
 * Abstract Unity activity base that keeps a static reference to the live instance and relays
 * string messages to named Unity GameObjects. Subclasses supply the store, purchase and preference
 * hooks declared abstract here.
 */
package com.ixvenix.iurgax;

import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public abstract class GameParentActivity extends UnityPlayerActivity
{
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null outside that span.
	 */
	public static GameParentActivity instance;
	/**
	@function:发送数据给Unity
	@parameter:gameObjectName:接收消息的游戏物体的名字。
	methodName：需要执行的方法的名字。
	message：发送给游戏的字符串消息。
	*/
	public void sendMessageToUnity(String gameObjectName, String methodName, String message){
		UnityPlayer.UnitySendMessage(gameObjectName, methodName, message);
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	/**
	 * GameActivity implements these to serve product ids, prices, purchases and typed preference
	 * storage to Unity.
	 */
	abstract protected void unityStart();
	abstract protected void androidPlatformSetUpCallBackObjectName(String objectName);
	abstract protected String getAndroidProductPrice(String productId);
	abstract protected String[] getAndroidProductIDs();
	abstract protected void buyAndroidProduct(String productId, String productName, String productDesc, String priceString, String currencyString);
	abstract protected void requestAndroidProducts();
	abstract protected void setAndroidStringValue(String key, String value);
	abstract protected String getAndroidStringValue(String key);
	abstract protected void setAndroidBoolValue(String key, boolean value);
	abstract protected boolean getAndroidBoolValue(String key);
	abstract protected void setAndroidIntValue(String key, int value);
	abstract protected int getAndroidIntValue(String key);
	abstract protected void androidPlatformSetUpProductSkus(String[] skus);
	abstract protected String getAndroidDKSetUpLanguage();


};
