/*
 * Stand-in for the host's interface module: how the plug-in tells the game a payment's end.
 */
package com.ralleren.myinterface;

public interface PayCallBack {
	void onSuccess();

	void onFail(int code, String msg);
}
