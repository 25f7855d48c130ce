/*
 * Builds the msg text for login and pay callbacks from two key/value pairs: uid and token, or
 * rechargeId and msg. The cancel form adds action "cancel".
 */
package com.ly.sdk.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON strings that the SDK callbacks hand the game script as their message.
 */
public class LYSDKUtil {

	public static String makeLoginCallbackResultMsg(String uid, String token) {
		return makeMsg("uid", uid, "token", token, null);
	}

	public static String makePayCallbackResultMsg(String rechargeId, String msg) {
		return makeMsg("rechargeId", rechargeId, "msg", msg, null);
	}

	public static String makePayCallbackResultMsgWithCancelAction(String rechargeId, String msg) {
		return makeMsg("rechargeId", rechargeId, "msg", msg, "cancel");
	}

	/**
	 * A null value drops its key, because JSONObject.put removes the mapping on null; a null token
	 * therefore gives an object holding only uid. A put that fails is only printed, and the keys
	 * put so far are still returned.
	 */
	private static String makeMsg(String key1, String value1, String key2, String value2, String action) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(key1, value1);
			jsonObject.put(key2, value2);
			if (action != null) {
				jsonObject.put("action", action);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
}
