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

	private static final String CALLBACK = "LYSDKManager.nativeCallback(";
	private static final String ROLE = "{\"action\":\"enterServer\",\"roleId\":\"r9\",\"appId\":\"a1\",\"level\":\"12\","
			+ "\"platType\":\"s3\",\"plat\":\"三区\",\"roleName\":\"渔夫\",\"vip\":\"2\",\"gold\":\"500\"}";
	private static final String ORDER = "{\"order\":\"o1\",\"ext\":\"x\",\"amount\":6.9,\"productName\":\"金币\","
			+ "\"productDesc\":\"60金币\",\"callbackUrl\":\"cb\",\"rechargeId\":\"rc7\"}";

	private ActivityController<AppActivity> controller;
	private AppActivity activity;

	@Before
	public void launch() {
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
		int flags = FLAG_FULLSCREEN | FLAG_KEEP_SCREEN_ON;
		assertEquals(flags, activity.getWindow().getAttributes().flags & flags);
		assertTrue(QuickSDK.getInstance().isLandScape());
		assertEquals(Arrays.asList("onCreate", "onStart", "onResume"), Sdk.getInstance().calls);
	}

	@Test
	public void lifecycleReachesSdk() {
		controller.pause();
		assertTrue(AppActivity.isInBackgroud);
		assertEquals(0, activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);
		controller.stop().restart().resume();
		assertFalse(AppActivity.isInBackgroud);
		controller.newIntent(new Intent());
		activity.onActivityResult(1, 0, null);
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart", "onStart",
				"onResume", "onNewIntent", "onActivityResult", "onPause", "onStop", "onDestroy"),
				Sdk.getInstance().calls);
	}

	/** The last result handed to the game script. */
	private static void assertCallback(String action, boolean success, int code, String msg) throws Exception {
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
