/*
 * Stand-in for the host's interface module: how the plug-in hands a login to the game.
 */
package com.ralleren.myinterface;

public interface LoginCallBack {
	/** The server's login JSON; the game answers with verifySign. */
	void onSuccess(String json);

	void onFail();
}
