/*
 * Stand-in for the host's interface module (com.ralleren.myinterface): what a game calls on the
 * plug-in.
 */
package com.ralleren.myinterface;

import android.content.Context;

public interface PlugInterface {
	void init(Context context);

	void login(boolean isSwitch, LoginCallBack callBack);

	void pay(String productPrice, String productName, String outTradeNo, String userID, String userName,
			String serviceCode, String serviceName, String gameRoleID, String extras, PayCallBack callback);

	void verifySign(boolean isSuccess);
}
