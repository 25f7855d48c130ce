/*
 * Stand-in for QuickSDK (an outside sign-in and billing service): the notifier for the SDK's init.
 */
package com.quicksdk.notifier;

public interface InitNotifier {
	void onSuccess();

	void onFailed(String message, String trace);
}
