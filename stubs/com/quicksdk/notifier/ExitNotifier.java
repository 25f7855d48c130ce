/*
 * Stand-in for QuickSDK (an outside sign-in and billing service): the notifier for the SDK's exit.
 */
package com.quicksdk.notifier;

public interface ExitNotifier {
	void onSuccess();

	void onFailed(String message, String trace);
}
