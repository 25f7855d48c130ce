/*
 * Drives AppActivity through Robolectric and checks two things: what reaches the QuickSDK
 * singletons, and what script text goes back through Cocos2dxJavascriptJavaBridge.evaluated. The
 * singletons, the evaluated list and AppActivity's statics outlive each test, so launch resets
 * them all before building the activity. assertCallback reads only the newest script. assertExits
 * catches System.exit so a process end can be asserted. Most tests call cancelPermission first,
 * which marks the unit inited without any permission request.
 */
package com.valberio.fish;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.view.Window;

import com.ly.sdk.mgr.LYSDKManager;
import com.ly.sdk.unit.LYSDKUnitQuick;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;

import java.security.Permission;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	/**
	 * Must match the prefix that LYSDKManager.nativeCallback builds; its 28 characters are cut off
	 * before the JSON is parsed.
	 */
	private static final String CALLBACK = "LYSDKManager.nativeCallback(";
	private static final String ROLE = "{\"action\":\"enterServer\",\"roleId\":\"r9\",\"appId\":\"a1\",\"level\":\"12\","
			+ "\"platType\":\"s3\",\"plat\":\"三区\",\"roleName\":\"渔夫\",\"vip\":\"2\",\"gold\":\"500\"}";
	private static final String ORDER = "{\"order\":\"o1\",\"ext\":\"x\",\"amount\":6.9,\"productName\":\"金币\","
			+ "\"productDesc\":\"60金币\",\"callbackUrl\":\"cb\",\"rechargeId\":\"rc7\"}";

	private ActivityController<AppActivity> controller;
	private AppActivity activity;

	/**
	 * setAccount gives login a default u1/t1 account, setPaid(false) makes pay answer unpaid, and
	 * showExitDialog false sends doExit to the game's own dialog; setup() then runs create, start
	 * and resume.
	 */
	@Before
	public void launch() {
		// Cleared before the activity is built, so the recorded calls begin with onCreate.
		Sdk.getInstance().calls.clear();
		Cocos2dxJavascriptJavaBridge.evaluated.clear();
		PermissionUtil.jsInitDone = false;
		AppActivity.isSwitchAccount = false;
		AppActivity.sdkUserInfo = null;
		User.getInstance().setAccount(new UserInfo("u1", "t1"));
		Payment.getInstance().setPaid(false);
		QuickSDK.getInstance().setShowExitDialog(false);
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void startShowsTheGlViewAndCreatesTheQuickUnit() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(AppActivity.m_glSurfaceView, content.getChildAt(0));
		assertSame(AppActivity.m_glSurfaceView, activity.getGLSurfaceView());
		assertTrue(LYSDKManager.getInstance().getSDKUnit() instanceof LYSDKUnitQuick);
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		// Masking with both flags checks that each is set and ignores all the others; with only
		// FLAG_FULLSCREEN set, the AND would give FLAG_FULLSCREEN alone and fail.
		int flags = FLAG_FULLSCREEN | FLAG_KEEP_SCREEN_ON;
		assertEquals(flags, activity.getWindow().getAttributes().flags & flags);
		assertTrue(QuickSDK.getInstance().isLandScape());
		// No init appears here, so launching alone does not initialise the SDK; that waits for the
		// first login.
		assertEquals(Arrays.asList("onCreate", "onStart", "onResume"), Sdk.getInstance().calls);
	}

	@Test
	public void lifecycleReachesSdk() {
		controller.pause();
		assertTrue(AppActivity.isInBackgroud);
		// Pausing clears keep-screen-on, and resuming is expected to bring the activity out of the
		// background.
		assertEquals(0, activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);
		controller.stop().restart().resume();
		assertFalse(AppActivity.isInBackgroud);
		// onNewIntent and onActivityResult are expected to reach the SDK as well, in the order
		// they happen.
		controller.newIntent(new Intent());
		activity.onActivityResult(1, 0, null);
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart", "onStart",
				"onResume", "onNewIntent", "onActivityResult", "onPause", "onStop", "onDestroy"),
				Sdk.getInstance().calls);
	}

	@Test
	public void grantedPermissionInitsAndAnswersTheScript() throws Exception {
		// A doReport whose action is doPermission asks for the permission instead of reporting a
		// role, with request code 7, and sends the script nothing until the answer comes.
		LYSDKManager.doReport("{\"action\":\"doPermission\"}");
		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(7, request.requestCode);
		assertEquals(Collections.singletonList(READ_PHONE_STATE), Arrays.asList(request.requestedPermissions));
		assertTrue(Cocos2dxJavascriptJavaBridge.evaluated.isEmpty());

		// A grant marks the unit inited and answers doPermission with success, code 1 and an empty
		// msg.
		activity.onRequestPermissionsResult(7, request.requestedPermissions, new int[] { PERMISSION_GRANTED });
		assertTrue(LYSDKManager.getInstance().getSDKUnit().isInited());
		assertCallback("doPermission", true, 1, "");
	}

	@Test
	public void permissionAnswersOnlyOnceAskedAndDenialEndsTheProcess() throws Exception {
		// Before the script has asked, cancelPermission inits the unit but neither requests
		// anything nor calls the script.
		AppActivity.cancelPermission();
		assertTrue(LYSDKManager.getInstance().getSDKUnit().isInited());
		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertTrue(Cocos2dxJavascriptJavaBridge.evaluated.isEmpty());

		LYSDKManager.doReport("{\"action\":\"doPermission\"}");
		// Once the script has asked, a denial ends the process with status 0.
		assertExits(() -> activity.onRequestPermissionsResult(7, new String[] { READ_PHONE_STATE }, new int[] { PERMISSION_DENIED }));
		// Now that the script has asked, cancelPermission does answer it, with the same result as
		// a grant.
		AppActivity.cancelPermission();
		assertCallback("doPermission", true, 1, "");
	}

	@Test
	public void firstLoginInitsTheSdkAndLaterLoginsGoStraightToIt() throws Exception {
		AppActivity.cancelPermission();
		// The first login calls Sdk.init before logging in; the second login goes straight to
		// User.login, so init is counted once.
		LYSDKManager.doLogin("");
		assertCallback("doLogin", true, 0, "{\"uid\":\"u1\",\"token\":\"t1\"}");
		User.getInstance().setAccount(new UserInfo("u2", "t2"));
		LYSDKManager.doLogin("");
		assertCallback("doLogin", true, 0, "{\"uid\":\"u2\",\"token\":\"t2\"}");
		assertEquals(1, Collections.frequency(Sdk.getInstance().calls, "init"));
	}

	@Test
	public void loginCancelFailureAndUnaskedLogins() throws Exception {
		AppActivity.cancelPermission();
		// A login success the script did not ask for only stores the user info and sends no
		// callback.
		QuickSDK.getInstance().getLoginNotifier().onSuccess(new UserInfo("u3", "t3"));
		assertTrue(Cocos2dxJavascriptJavaBridge.evaluated.isEmpty());
		assertEquals("u3", AppActivity.sdkUserInfo.getUID());

		// A cancel answers doLogin with failure code -999 and clears the stored user.
		QuickSDK.getInstance().getLoginNotifier().onCancel();
		assertCallback("doLogin", false, -999, "取消登陆");
		assertNull(AppActivity.sdkUserInfo);

		// With no account, User.login fails, and its message is passed on as msg.
		User.getInstance().setAccount(null);
		LYSDKManager.doLogin("");
		assertCallback("doLogin", false, -999, "没有账号");
	}

	@Test
	public void switchedAccountIsReplayedOnNextLogin() throws Exception {
		AppActivity.cancelPermission();
		// A switched account is answered as doSwitch and kept. The next doLogin replays it even
		// though User has no account, calls no init, and clears isSwitchAccount.
		QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(new UserInfo("u2", "t2"));
		assertCallback("doSwitch", true, 0, "账号切换");

		User.getInstance().setAccount(null);
		LYSDKManager.doLogin("");
		assertCallback("doLogin", true, 0, "{\"uid\":\"u2\",\"token\":\"t2\"}");
		assertFalse(Sdk.getInstance().calls.contains("init"));
		assertFalse(AppActivity.isSwitchAccount);

		// A switch with no user is answered as a forced logout.
		QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(null);
		assertCallback("forceLogout", true, 0, "账号注销");
	}

	@Test
	public void logoutForcesTheScriptOut() throws Exception {
		AppActivity.cancelPermission();
		LYSDKManager.doLogout("");
		assertCallback("forceLogout", true, 0, "账号注销");
	}

	@Test
	public void isLoginedAnswersFalseEvenAfterLogin() {
		AppActivity.cancelPermission();
		LYSDKManager.doLogin("");
		// isLogined answers false even right after a successful login.
		assertFalse(LYSDKManager.isLogined(""));
	}

	@Test
	public void reportHandsTheRoleToTheSdk() {
		// The report is expected to map platType, plat, roleName, roleId, level, vip and gold to
		// server ID, server name, role name, role ID, level, VIP level and balance; appId is not
		// checked.
		LYSDKManager.doReport(ROLE);
		GameRoleInfo role = User.getInstance().getGameRoleInfo();
		assertEquals("s3", role.getServerID());
		assertEquals("三区", role.getServerName());
		assertEquals("渔夫", role.getGameRoleName());
		assertEquals("r9", role.getGameRoleID());
		assertEquals("12", role.getGameUserLevel());
		assertEquals("2", role.getVipLevel());
		assertEquals("500", role.getGameBalance());
	}

	@Test
	public void reportMissingAKeyIsAFormatError() throws Exception {
		// Renaming one key is enough for the report to be answered as a format error.
		LYSDKManager.doReport(ROLE.replace("\"gold\"", "\"coin\""));
		assertCallback("doReport", false, -999, "参数格式错误");
	}

	@Test
	public void payHandsTheOrderToBillingWhichAnswersUnpaid() throws Exception {
		AppActivity.cancelPermission();
		// The order maps order, productName, rechargeId and ext to cpOrderID, goods name, goods ID
		// and extras. The 6.9 amount arrives as 6, and the role handed to Payment carries the ID
		// 1121121.
		LYSDKManager.doPay(ORDER);
		OrderInfo order = Payment.getInstance().getOrderInfo();
		assertEquals("o1", order.getCpOrderID());
		assertEquals("金币", order.getGoodsName());
		assertEquals("rc7", order.getGoodsID());
		assertEquals(6, order.getAmount(), 0);
		assertEquals("x", order.getExtrasParams());
		assertEquals("1121121", Payment.getInstance().getGameRoleInfo().getGameRoleID());
		// Payment answers with cpOrderID o1, yet the callback reports the order's rechargeId, rc7,
		// in the LYSDKUtil pay form.
		assertCallback("doPay", false, -999, "{\"rechargeId\":\"rc7\",\"msg\":\"未支付\"}");
	}

	@Test
	public void paySuccessCancelAndMalformedOrder() throws Exception {
		AppActivity.cancelPermission();
		Payment.getInstance().setPaid(true);
		LYSDKManager.doPay(ORDER);
		assertCallback("doPay", true, 0, "{\"rechargeId\":\"rc7\",\"msg\":\"支付成功\"}");

		// A cancel for o1 gets the cancel form, which adds action "cancel" to the same rechargeId
		// and msg.
		QuickSDK.getInstance().getPayNotifier().onCancel("o1");
		assertCallback("doPay", false, -999, "{\"rechargeId\":\"rc7\",\"msg\":\"支付取消\",\"action\":\"cancel\"}");

		// An order with only an order key is answered with rechargeId -1 and a failure message.
		LYSDKManager.doPay("{\"order\":\"o2\"}");
		assertCallback("doPay", false, -999, "{\"rechargeId\":\"-1\",\"msg\":\"充值失败!\"}");
	}

	@Test
	public void exitAsksInTheGamesDialogUnlessTheSdkHasItsOwn() {
		AppActivity.cancelPermission();
		// Without the SDK's own exit dialog, doExit shows the game's AlertDialog. The negative
		// button only dismisses it, once the main looper has been idled.
		LYSDKManager.doExit();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出", shadowOf(dialog).getTitle());
		assertEquals("是否退出游戏?", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(Sdk.getInstance().calls.contains("exit"));

		LYSDKManager.doExit();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button ends the process through Sdk.exit; that call is the first of the two
		// exit calls counted below.
		assertExits(() -> {
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		});

		QuickSDK.getInstance().setShowExitDialog(true);
		// With the SDK's own dialog, doExit calls Sdk.exit directly and shows no new AlertDialog.
		assertExits(LYSDKManager::doExit);
		assertSame(confirm, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, Collections.frequency(Sdk.getInstance().calls, "exit"));
	}

	@Test
	public void deviceIdIsTheImeiWhenPermitted() {
		// With READ_PHONE_STATE granted and a device ID set, that ID is returned unchanged.
		shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("861234567890123");
		assertEquals("861234567890123", AppActivity.getDeviceUniqueId());
	}

	@Test
	public void deviceIdPassesOverBadValuesToAKeptUuid() {
		// With this ANDROID_ID and no permission, the ID falls back to a 32-digit lowercase hex
		// UUID. The UUID is kept under GUEST_UUID in shared preferences and returned again on the
		// next call.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		String uuid = AppActivity.getDeviceUniqueId();
		assertTrue(uuid.matches("[0-9a-f]{32}"));
		assertEquals(uuid, AppActivity.getDeviceUniqueId());
		assertEquals(uuid, activity.getSharedPreferences("GUEST_UUID", 0).getString("GUEST_UUID", ""));

		shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
		// An all-zero device ID is passed over, and a usable ANDROID_ID is then preferred to the
		// kept UUID.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("000000000000000");
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", AppActivity.getDeviceUniqueId());
	}

	@Test
	public void scriptEngineCallsReachTheGlViewAndTheProcess() {
		AppActivity.setMultipleTouchEnabled(false);
		assertFalse(activity.getGLSurfaceView().isMultipleTouchEnabled());
		AppActivity.setMultipleTouchEnabled(true);
		assertTrue(activity.getGLSurfaceView().isMultipleTouchEnabled());
		assertExits(AppActivity::terminateProcess);
	}

	/** The last result handed to the game script. */
	private static void assertCallback(String action, boolean success, int code, String msg) throws Exception {
		// Only the newest script counts; with nothing evaluated, get(-1) throws
		// IndexOutOfBoundsException.
		List<String> evaluated = Cocos2dxJavascriptJavaBridge.evaluated;
		String script = evaluated.get(evaluated.size() - 1);
		assertTrue(script, script.startsWith(CALLBACK) && script.endsWith(")"));
		JSONObject result = new JSONObject(script.substring(CALLBACK.length(), script.length() - 1));
		assertEquals(action, result.getString("action"));
		assertEquals(success, result.getBoolean("success"));
		assertEquals(code, result.getInt("code"));
		assertEquals(msg, result.getString("msg"));
	}

	/** Runs action, which must end the process; the exit is stopped so that the test run goes on. */
	static void assertExits(Runnable action) {
		// checkPermission allows everything, including the setSecurityManager(null) in the finally
		// block. checkExit throws instead of letting System.exit finish, so the test run survives.
		// If action returns without exiting, fail raises an AssertionError, which the catch below
		// does not swallow.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
			fail("the process did not end");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
	}
}
