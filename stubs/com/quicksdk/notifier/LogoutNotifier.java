/*
 * Stand-in for QuickSDK (an outside sign-in and billing service): the notifier for a logout.
 */
package com.quicksdk.notifier;

public interface LogoutNotifier {
	void onSuccess();

	void onFailed(String message, String trace);
}
