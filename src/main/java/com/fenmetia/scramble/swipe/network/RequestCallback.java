package com.fenmetia.scramble.swipe.network;

public interface RequestCallback {

	/**
	 * Delivers one finished request's URL, method, status codes and response text.
	 */
	public void onResult(String url, String method, int httpMessage, int httpState, int responseCode, String response);

}
