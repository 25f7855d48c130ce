/*
 * Hosts the Cocos2d-x game and forwards Android lifecycle events to the Sdk singleton and to
 * LYSDKManager's SDK unit. It relays QuickSDK account and payment results to the game through
 * LYSDKManager.nativeCallback, passing an action name, a success flag, a code and a message.
 * Static fields share this instance, its GL view and the current login state with static helpers,
 * so the activity must be created before any of them is used. getDeviceUniqueId builds a device
 * identifier by trying several sources in turn, falling back to a generated value kept in
 * SharedPreferences. initQkNotifiers registers every QuickSDK callback in one chained call.
 */
package com.valberio.fish;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.ly.sdk.mgr.LYSDKManager;
import com.ly.sdk.util.LYSDKUtil;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity implements ActivityCompat.OnRequestPermissionsResultCallback{

	public static Cocos2dxGLSurfaceView m_glSurfaceView = null;
	/**
	 * Set in onCreate and onCreateView; the static device-id helpers and cancelPermission
	 * dereference it, so they need the activity to exist first.
	 */
	public static AppActivity      activity             = null;
	/**
	 * True between onPause and onResume.
	 */
	public static Boolean          isInBackgroud        = false;

	private static String   TAG                  = "AppActivity";
	static int              reqPermission        = 7;
    /**
     * Echoed back in every pay result instead of the SDK's order IDs, so it must hold the current
     * order before a payment finishes.
     */
    public static String    RechargeId;
    /**
     * Becomes true only after a switch-account success; every login outcome resets it to false.
     */
    public static   boolean isSwitchAccount      = false;
    /**
     * Latest user from a login or account switch; null after a login cancel or failure.
     */
    public static   UserInfo sdkUserInfo         = null;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		// Assigned first so the static reference is valid during everything that follows,
		// including super.onCreate.
		activity = this;
		
		// 不显示title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The title feature is requested before this call because Android rejects window features
		// once content has been added.
		super.onCreate(savedInstanceState);
		// 常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 初始化SDK前设置为横屏
		QuickSDK.getInstance().setIsLandScape(true);
		Sdk.getInstance().onCreate(this);
	}

    @Override
    public void onRequestPermissionsResult( int           requestCode,
                                            String[]      permissions,
                                            int[]         grantResults ) 
    {
        // Only the first result is checked and requestCode is not compared, so every permission
        // request is handled the same way. On a grant the SDK unit is initialized and, if the
        // script side has finished its own init, told through "doPermission" with code 1; a
        // refusal ends the process.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            LYSDKManager.getInstance().getSDKUnit().doInit(activity,"init");
            if (PermissionUtil.jsInitDone) {
                LYSDKManager.getInstance().nativeCallback("doPermission",true,1,"");
            }
        } else {
            System.exit(0);
            finish();
        }
    }
    
	@Override
    protected void onStart() {
    	super.onStart();
    	Sdk.getInstance().onStart(this);
    }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	Sdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	Sdk.getInstance().onNewIntent(intent);
    }
    
    @Override
    protected void onRestart() {
    	super.onRestart();
      Sdk.getInstance().onRestart(this);
    }
    
	@Override
	protected void onDestroy()
    {
	  Log.d("Cocos2dxActivity", "onDestroy");
		// SDK teardown runs before the superclass destroys the activity.
		LYSDKManager.getInstance().getSDKUnit().doDestory();
		super.onDestroy();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause()
    {
      Log.d("Cocos2dxActivity", "onPause");
  	  LYSDKManager.getInstance().getSDKUnit().doPause();
      super.onPause();
      isInBackgroud = true;
	  getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop()
    {
      Log.d("Cocos2dxActivity", "onStop");
      LYSDKManager.getInstance().getSDKUnit().doStop();
      super.onStop();
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume()
    {
      Log.d("Cocos2dxActivity", "onResume");
	    super.onResume();
	    isInBackgroud = false;
      LYSDKManager.getInstance().getSDKUnit().doResume();
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
      Log.d("Cocos2dxGLSurfaceView", "onCreateView");

      activity = this;

      Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
      // Requests RGB565 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
      glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
      m_glSurfaceView = glSurfaceView;

      // The new view and this activity go to LYSDKManager before the view is returned as the
      // game's surface.
      LYSDKManager.getInstance().init(activity, glSurfaceView);
      return glSurfaceView;
    }

    public static void setMultipleTouchEnabled(boolean bEnable) {
      // Goes through the inherited getActivityInst() rather than the static activity field.
      getActivityInst().getGLSurfaceView().setMultipleTouchEnabled(bEnable);
    }

    public static void terminateProcess() {
      System.exit(0);
    }
    
    /**
     * Continues SDK initialization exactly as a granted permission does, so the game proceeds
     * without the permission.
     */
    public static void cancelPermission() {
        LYSDKManager.getInstance().getSDKUnit().doInit(activity,"init");
        if (PermissionUtil.jsInitDone) {
            LYSDKManager.getInstance().nativeCallback("doPermission",true,1,"");
        }
    }

    /**
     * UDID
     */
    public static String getDeviceUniqueId() {
        // Sources are tried in order: IMEI, Android ID, Wi-Fi MAC, IMSI, SIM serial, then a stored
        // random ID; each is rejected when it is null, empty or equal to the constant checked
        // beside it. Example: with READ_PHONE_STATE denied and no Android ID, getImei,
        // getLocalMac, getImsi and getSimSerialNumber all return "", so the result comes from
        // getUUID.
        String retId = getImei();
        if (retId == null || retId.equals("") || retId.equals("000000000000000")){
            retId = getAndroidId();
            if (retId == null || retId.equals("") || retId.equals("9774d56d682e549c")) {
                retId = getLocalMac();
                if (retId == null || retId.equals("") || retId.equals("02:00:00:00:00:00")) {
                    retId = getImsi();
                    if (retId == null || retId.equals("")) {
                        retId = getSimSerialNumber();
                        if (retId == null || retId.equals("")) {
                            retId = getUUID();
                        }
                    }
                }
            }
        }
        Log.d("getDeviceUniqueId", "getDeviceUniqueId: " + retId);
        return retId;
    }

    private static String getUUID() {

        // One private preferences file and one key, both named GUEST_UUID, keep the value across
        // launches.
        SharedPreferences setting = activity.getSharedPreferences("GUEST_UUID", Context.MODE_PRIVATE);
        String            GUEST_UUID = setting.getString("GUEST_UUID","");
        if (GUEST_UUID.equals("")) {
            // A random UUID with its four dashes removed leaves 32 hex characters.
            GUEST_UUID = UUID.randomUUID().toString().replaceAll("-", "");
            // commit writes synchronously, so the value is stored before it is returned.
            setting.edit().putString("GUEST_UUID",GUEST_UUID).commit();

        }
        return GUEST_UUID;
    }

    private static String getImei() {
        String deviceId = "";
        // A nonzero result means not granted (PackageManager.PERMISSION_GRANTED is 0); the empty
        // string makes the caller move on to the next source.
        if(PermissionUtil.checkSelfPer(Manifest.permission.READ_PHONE_STATE) != 0) {
            return deviceId;
        }
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(TELEPHONY_SERVICE);
        deviceId = tm.getDeviceId();
        return deviceId;
    }

    private static String getLocalMac() {
        String  mac = "";
        // Gated on the same phone-state permission as the telephony lookups.
        if(PermissionUtil.checkSelfPer(Manifest.permission.READ_PHONE_STATE) != 0) {
            return mac;
        }
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        mac = info.getMacAddress();
        return mac;
    }

    private static String getAndroidId() {
        String androidId =  Settings.Secure.getString(activity
                .getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }

    private static String getSimSerialNumber() {
        String simSerialNumber = "";
        if(PermissionUtil.checkSelfPer(Manifest.permission.READ_PHONE_STATE) != 0) {
            return simSerialNumber;
        }
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(TELEPHONY_SERVICE);
        simSerialNumber = tm.getSimSerialNumber();
        return simSerialNumber;
    }

    private static String getImsi() {
        String imsi = "";
        if(PermissionUtil.checkSelfPer(Manifest.permission.READ_PHONE_STATE) !=0 ) {
            return imsi;
        }
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(TELEPHONY_SERVICE);
        imsi = tm.getSubscriberId();
        // Turns a null subscriber ID into "", so the caller sees a single empty form.
        if (imsi ==null || imsi.equals("")) {
            imsi ="";
        }
        return imsi;
    }
    
    private void initQkNotifiers() {
        // Each setter returns the QuickSDK instance, which lets all the notifiers be chained. Init
        // results, logout failures, switch-account failures and cancels, and exit failures send
        // nothing to the game.
        QuickSDK.getInstance()
                .setInitNotifier(new InitNotifier() {

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailed(String message, String trace) {

                    }
                })
                .setLoginNotifier(new LoginNotifier() {

                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        // A null user produces no "doLogin" callback at all.
                        if (userInfo != null) {

                            isSwitchAccount = false;
                            sdkUserInfo    = userInfo;

                            // The result message is built from the user's UID and token.
                            LYSDKManager.getInstance()
                                        .nativeCallback("doLogin",
                                                        true,
                                                        0,
                                                        LYSDKUtil.makeLoginCallbackResultMsg(userInfo.getUID(),userInfo.getToken()));
                        }

                    }

                    @Override
                    public void onCancel() {
                        isSwitchAccount = false;
                        sdkUserInfo = null;

                        // Cancellation and failure both report code -999; only the message
                        // differs.
                        LYSDKManager.getInstance().nativeCallback("doLogin",false,-999,"取消登陆");
                    }

                    @Override
                    public void onFailed(String message, String trace) {
                        isSwitchAccount = false;
                        sdkUserInfo = null;

                        LYSDKManager.getInstance().nativeCallback("doLogin",false,-999,message);
                    }
                })
                .setLogoutNotifier(new LogoutNotifier() {

                    @Override
                    public void onSuccess() {
                        // A logout on the SDK side reaches the game as "forceLogout".
                        LYSDKManager.getInstance().nativeCallback("forceLogout",true,0,"账号注销");
                    }

                    @Override
                    public void onFailed(String message, String trace) {

                    }


                })
                .setSwitchAccountNotifier(new SwitchAccountNotifier() {

                    @Override
                    public void onSuccess(UserInfo userInfo) {

                        // A switch that returns no user is reported as a logout.
                        if (userInfo != null) {
                            isSwitchAccount = true;
                            sdkUserInfo    = userInfo;

                            LYSDKManager.getInstance().nativeCallback("doSwitch",true,0,"账号切换");
                        } else {
                            LYSDKManager.getInstance().nativeCallback("forceLogout",true,0,"账号注销");
                        }
                    }

                    @Override
                    public void onFailed(String message, String trace) {

                    }


                    @Override
                    public void onCancel() {

                    }

                })
                .setPayNotifier(new PayNotifier() {

                    @Override
                    public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                    
                            // sdkOrderID, cpOrderID and extrasParams are not forwarded; the result
                            // is tied to the order only through RechargeId.
                            LYSDKManager.getInstance()
                                        .nativeCallback("doPay",
                                                        true,
                                                        0,
                                                        LYSDKUtil.makePayCallbackResultMsg(RechargeId,"支付成功"));
                    }

                    @Override
                    public void onCancel(String cpOrderID) {
                            // Cancellation uses a different message builder from failure, though
                            // both report -999.
                            LYSDKManager.getInstance().nativeCallback("doPay",false,-999,LYSDKUtil.makePayCallbackResultMsgWithCancelAction(RechargeId,"支付取消"));
                    }


                    @Override
                    public void onFailed(String cpOrderID, String message, String trace) {

                            LYSDKManager.getInstance().nativeCallback("doPay",false,-999,LYSDKUtil.makePayCallbackResultMsg(RechargeId,message));
                    }


                })
                .setExitNotifier(new ExitNotifier() {

                    @Override
                    public void onSuccess() {
                        // SDK的退出回调，此处退出游戏
                        System.exit(0);
                    }

                    @Override
                    public void onFailed(String message, String trace) {

                    }

                });

    }
    
}
