package com.fenmetia.scramble.swipe.network;

public interface RequestCallback {

	/**
	 * Sends one message to the game: the method on gameObject gets what, arg1, arg2 and extra.
	 */
	public void onResult(String gameObject, String method, int what, int arg1, int arg2, String extra);

}
