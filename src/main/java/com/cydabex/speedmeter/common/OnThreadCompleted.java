/*
 * Callback that receives a background request's response string, which can be null.
 */
package com.cydabex.speedmeter.common;

public interface OnThreadCompleted {
	public void onThreadCompleted(String result);
}
