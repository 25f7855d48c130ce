/*
 * Connects the game's native layer to QuickSDK. Requests from the native side (init, login,
 * logout, role report, pay, lifecycle, exit) become QuickSDK calls, and QuickSDK's asynchronous
 * notifiers are turned back into LYSDKManager.nativeCallback messages. doInit registers the
 * notifiers unless the unit already reports itself initialized. doLogin then either logs in
 * directly, once QuickSDK init has succeeded, or starts Sdk init, whose InitNotifier success
 * starts the login. State is shared through isQuickInited and isLoginCalled and through static
 * AppActivity fields: isSwitchAccount and sdkUserInfo link the switch-account notifier to the next
 * doLogin, and RechargeId links doPay to the pay notifiers.
 */
package com.ly.sdk.unit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.ly.sdk.mgr.LYSDKManager;
import com.ly.sdk.util.LYSDKUtil;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.valberio.fish.AppActivity;
import com.valberio.fish.PermissionUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LYSDKUnitQuick extends LYSDKUnit {

	private final String TAG = "LYSDKUnitQuick";
	/**
	 * Set true only by InitNotifier.onSuccess and never reset in this class; doLogin reads it to
	 * choose between calling login and calling init.
	 */
	protected boolean isQuickInited = false;
	/**
	 * Set by doLogin before a login starts; LoginNotifier.onSuccess sends the doLogin callback
	 * only while this is true, then clears it, so a successful login with it false only updates
	 * AppActivity.sdkUserInfo.
	 */
	protected boolean isLoginCalled = false;
	
	public LYSDKUnitQuick(Context app) {
		super(app);
	}
	
	@Override
	public void doInit(Context context, String initString) {
		Log.d(TAG, "doInit");
		// The inited check comes after super, so a unit already marked inited returns before the
		// notifiers are registered again.
		super.doInit(context, initString);
		if (isInited()){
			Log.d(TAG, "doInit returned");
			return;
		}

		// Only the exact string "init" marks the unit inited. Any other value still registers the
		// notifiers but leaves it un-inited, so a later doInit runs initQkNotifiers again. A null
		// initString throws here.
		if (initString.equals("init")){
			Log.d(TAG, "init");
			setInited(true);
		}else{
			Log.d(TAG, "!init");
		}
		this.initQkNotifiers();
	}
	
	@Override
	public void doLogin(String loginString) {
		Log.d(TAG, "doLogin");
		super.doLogin(loginString);
		
		Context context = getSContext();
		// The context must be an Activity, or this cast throws ClassCastException; the other
		// methods here rely on the same cast.
		final Activity activity = (Activity)context;

		// In the switch-account path the SwitchAccountNotifier has already stored a non-null user,
		// so the native side gets that UID and token at once without calling QuickSDK. The flag
		// and user are then cleared so the next doLogin takes the normal path.
		if (AppActivity.isSwitchAccount){
			LYSDKManager.getInstance().nativeCallback(
					"doLogin",
					true,
					0,
					LYSDKUtil.makeLoginCallbackResultMsg(AppActivity.sdkUserInfo.getUID(), AppActivity.sdkUserInfo.getToken()));
			//更新状态
			AppActivity.isSwitchAccount = false;
			AppActivity.sdkUserInfo = null;
		}else{
			//标记登录已被调用
			isLoginCalled = true;
			
			// Once init has succeeded, login starts directly on the UI thread. Otherwise init is
			// started, and InitNotifier.onSuccess starts the login, which works only if doInit has
			// already registered the notifiers.
			if (isQuickInited){
				LYSDKManager.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						User.getInstance().login(activity);
						
					}
				});
			}else{
				//登录的时候SDK没有初始化.

				LYSDKManager.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Sdk.getInstance().init(activity,
								"QUICKSDK_PRODUCT_CODE",
								"QUICKSDK_PRODUCT_KEY");
						
					}
				});

			}
			
		}

	}
	
	@Override
	public void doLogout(String logoutString) {
		Log.d(TAG, "doLogout");
		super.doLogout(logoutString);
		
		Context context = getSContext();
		final Activity activity = (Activity)context;
		// The result arrives only through LogoutNotifier, which sends forceLogout on success; a
		// failure sends nothing.
		User.getInstance().logout(activity);
	}
	
	@Override
	public boolean isLogined(String loginString) {
		Log.d(TAG, "isLogined");
		super.isLogined(loginString);
		
		// Always returns false whatever the login state; the result of super is ignored.
		return false;
	}

	@Override
	public void doReport(String reportString) {
		Log.d(TAG, "doReport");
		super.doReport(reportString);
		
		
		try {
			JSONObject jsonObject = new JSONObject(reportString);
			
			String roleid = "";
			String appId = "";
			String level = "";
			// Every report needs "action"; if it is missing, getString throws and the catch below
			// sends the -999 doReport failure.
			String action=jsonObject.getString("action");
			// The "doPermission" action skips role reporting: it sets PermissionUtil.jsInitDone
			// before calling doPermission.
			if(action.equals("doPermission")){
				PermissionUtil.jsInitDone=true;
				PermissionUtil.doPermission();
			}else{
				// Any other action needs roleId, appId, level, platType, plat, roleName, vip and
				// gold; appId is only logged.
				roleid = jsonObject.getString("roleId");
				appId=jsonObject.getString("appId");
				level=jsonObject.getString("level");
				Log.d(TAG, "appId: " + appId);
				Log.d(TAG, "roleId: " + roleid);
				Log.d(TAG, "level: " + level);
				Log.d(TAG, "action: " + action);
				
				
				
				GameRoleInfo kGameRole = new GameRoleInfo();
				kGameRole.setServerID(jsonObject.getString("platType")); // 设置区服id
				kGameRole.setServerName(jsonObject.getString("plat"));  // 设置服务器名称
				kGameRole.setGameRoleName(jsonObject.getString("roleName")); // 设置角色名称

				kGameRole.setGameRoleID(roleid);
				kGameRole.setGameUserLevel(level);// 设置角色等级
				kGameRole.setVipLevel(jsonObject.getString("vip"));// 设置vip等级
				kGameRole.setGameBalance(jsonObject.getString("gold"));// 设置角色游戏内货币余额

				kGameRole.setGameUserLevel(level);// 设置玩家等级
				
				// From here on the role fields are fixed literals, not taken from the report. The
				// creation time is the current epoch in seconds, for example 1700000000123 ms /
				// 1000 = 1700000000.
				kGameRole.setPartyName("公会名称"); // 设置所属公会名称
				kGameRole.setRoleCreateTime(String.valueOf(System.currentTimeMillis() / 1000) ); // 角色创建时间
				kGameRole.setPartyId("");// 所属工会的ID
				kGameRole.setGameRoleGender("男"); // 性別
				kGameRole.setGameRolePower("38"); // 战斗力
				kGameRole.setPartyRoleId("11"); // 工会中的地位
				kGameRole.setPartyRoleName("帮主"); // 工会中的地位名称
				kGameRole.setProfessionId("38");//  职业ID
				kGameRole.setProfession("法师");  //职业名称
				kGameRole.setFriendlist("无"); //   描述朋友关系的信息
		
				/* 上报角色接口 */
				User.getInstance().setGameRoleInfo((Activity)getSContext(), kGameRole, true); 
			
			}
			
		} catch (JSONException e) {
			// A parse error sends a -999 doReport failure; a successful report sends no doReport
			// callback at all.
			e.printStackTrace();
			LYSDKManager
			.getInstance()
			.nativeCallback("doReport", false, -999, "参数格式错误");
		}

		
	}

	@Override
	public void doPay(String payString) {
		Log.d(TAG, "doPay");
		super.doPay(payString);

		try {
			JSONObject jsonObject = new JSONObject(payString);
			// All seven keys are required; amount goes through getInt, so a number or a numeric
			// string such as "12" is accepted, and anything else goes to the catch.
			String cpOrderId = jsonObject.getString("order");
			String ext = jsonObject.getString("ext");
			int amount = jsonObject.getInt("amount");
			String productName = jsonObject.getString("productName");
			String productDesc = jsonObject.getString("productDesc");
			String callbackUrl = jsonObject.getString("callbackUrl");
			String rechargeId = jsonObject.getString("rechargeId");
			// Stored statically because the pay notifiers report this ID instead of the order IDs
			// they receive; a second doPay before the first result arrives overwrites it.
			AppActivity.RechargeId = rechargeId;
			
			
			
			// The role sent with a payment is made of fixed literals, not the role from the last
			// doReport.
			GameRoleInfo gameRole = new GameRoleInfo();
			
			gameRole.setServerID("1"); // 设置区服id 
			gameRole.setServerName("服务器"); // 设置服务器名称
			gameRole.setGameRoleName("角色名称"); // 设置角色名称
			gameRole.setGameRoleID("1121121");// 设置角色id
			gameRole.setGameUserLevel("12");// 设置角色等级
			gameRole.setVipLevel("Vip4");// 设置vip等级
			gameRole.setGameBalance("5000");// 设置角色游戏内货币余额
			gameRole.setRoleCreateTime(String.valueOf(System.currentTimeMillis() / 1000) ); // 角色创建时间
			gameRole.setPartyName("");// 设置所属公会名称

			
			OrderInfo order = new OrderInfo();
			order.setCpOrderID(cpOrderId); // 设置订单号
			order.setGoodsName(productName); // 设置道具名称
			// Quantity is always 1, so amount is the full price of the order.
			order.setCount(1); // 设置购买数量
			order.setAmount(amount); // 设置游戏商品售价
			
			order.setGoodsID(rechargeId); // 设置游戏商品ID
			order.setGoodsDesc(productDesc); // 设置道具描述
			order.setExtrasParams(ext); // 设置扩展信息
			order.setCallbackUrl(callbackUrl);
			
			// The outcome comes back only through PayNotifier in initQkNotifiers.
			Payment.getInstance().pay((Activity)getSContext(), order, gameRole);
			
		} catch (JSONException e) {
			// A parse failure reports -1 as the recharge ID, because RechargeId has not been
			// updated yet.
			e.printStackTrace();
			//失败
			LYSDKManager.getInstance().nativeCallback(
					"doPay",
					false,
					-999,
					LYSDKUtil.makePayCallbackResultMsg("-1", "充值失败!"));
		}
		
	}
	
	@Override
	public void doResume() {
		Log.d(TAG, "doResume");
		super.doResume();
		// Forwards each Activity lifecycle event to QuickSDK with the same Activity cast.
		Sdk.getInstance().onResume((Activity)getSContext());
		
	}
	
	@Override
	public void doPause() {
		Log.d(TAG, "doPause");
		super.doPause();
		Sdk.getInstance().onPause((Activity)getSContext());
		
	}
	
	@Override
	public void doStop() {
		Log.d(TAG, "doStop");
		super.doStop();
		Sdk.getInstance().onStop((Activity)getSContext());
		
	}
	
	@Override
	public void doDestory() {
		Log.d(TAG, "doDestory");
		super.doDestory();
		
		Sdk.getInstance().onDestroy((Activity)getSContext());
		
	}

	@Override
	public void doExit() {
		Log.d(TAG, "doExit");
		super.doExit();

		final Activity activity = (Activity)getSContext();
		
		LYSDKManager.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// 是否显示SDK的退出框, true 显示； false 不显示,开发者自己来添加退出系统框
				if (QuickSDK.getInstance().isShowExitDialog()) {
					Sdk.getInstance().exit(activity);
				} else {
					
					// The negative button has a null listener, so it only dismisses the dialog and
					// the game keeps running.
					new AlertDialog.Builder(activity).setTitle("退出").setMessage("是否退出游戏?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 退出SDK
							Sdk.getInstance().exit(activity);
						}
					}).setNegativeButton("取消", null).show();
				}
			}
		});
	}
	
	private void initQkNotifiers() {
		
		Context context = getSContext();
		final Activity activity = (Activity)context;
		
		// Registers one notifier of each kind on the QuickSDK singleton; they capture this
		// Activity for the logins and inits they start.
		QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
			
			@Override
			public void onSuccess() {
				Log.d(TAG, "InitNotifier onSuccess");
				
				// From now on doLogin calls login directly instead of starting init again.
				isQuickInited = true;
				
				LYSDKManager.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Completes the doLogin that triggered init; isLoginCalled is still true,
						// so the login result is forwarded.
						User.getInstance().login(activity);
						
					}
				});

			}
			
			@Override
			public void onFailed(String message, String trace) {
				Log.d(TAG, "InitNotifier onFailed");
				Log.d(TAG, message);
				Log.d(TAG, trace);
				
				//初始化失败的时候,重新初始化
				
				LYSDKManager.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Sdk.getInstance().init(activity,
								"QUICKSDK_PRODUCT_CODE",
								"QUICKSDK_PRODUCT_KEY");
						
					}
				});
				

			}
		}).setLoginNotifier(new LoginNotifier() {
			
			@Override
			public void onSuccess(UserInfo userInfo) {
				Log.d(TAG, "LoginNotifier onSuccess");
				
				// A null user is only logged and no callback is sent, so a pending doLogin gets no
				// answer from this path.
				if (userInfo != null){
					Log.d(TAG, "LoginNotifier onSuccess1");
					//更新状态
					AppActivity.isSwitchAccount = false;
					AppActivity.sdkUserInfo = userInfo;
					
					//当登录被调用时,才继续处理下去,否则略过
					if (isLoginCalled){
						//修改标记.
						isLoginCalled = false;
						
						// The stored user is kept for the switch-account logic, and the native
						// side receives its UID and token.
						LYSDKManager.getInstance().nativeCallback(
								"doLogin",
								true,
								0,
								LYSDKUtil.makeLoginCallbackResultMsg(userInfo.getUID(), userInfo.getToken()));
					}
					
				}else{
					Log.d(TAG, "LoginNotifier onSuccess2");
				}
			}
			
			@Override
			public void onCancel() {
				Log.d(TAG, "LoginNotifier onCancel");
				//更新状态
				AppActivity.isSwitchAccount = false;
				AppActivity.sdkUserInfo = null;
				
				// Cancel clears the stored user and reports a -999 doLogin failure; isLoginCalled
				// stays as it was.
				LYSDKManager.getInstance().nativeCallback(
						"doLogin",
						false,
						-999,
						"取消登陆");
			}
			
			@Override
			public void onFailed(String message, String trace) {
				Log.d(TAG, "LoginNotifier onFailed");
				Log.d(TAG, message);
				Log.d(TAG, trace);
				
				//更新状态
				AppActivity.isSwitchAccount = false;
				AppActivity.sdkUserInfo = null;
				
				// The SDK's failure message is passed through as the callback text.
				LYSDKManager.getInstance().nativeCallback(
						"doLogin",
						false,
						-999,
						message);
			}
		}).setLogoutNotifier(new LogoutNotifier() {
			
			// A QuickSDK logout tells the native side to return to login through forceLogout.
			@Override
			public void onSuccess() {
				// 登出成功, 通知返回登录
				LYSDKManager.getInstance().nativeCallback(
						"forceLogout",
						true,
						0,
						"账号注销");
				
			}
			
			// A logout failure is ignored and sends no callback.
			@Override
			public void onFailed(String message, String trace) {
			}
		}).setSwitchAccountNotifier(new SwitchAccountNotifier() {
			
			@Override
			public void onSuccess(UserInfo userInfo) {
				// On success the user is stored and flagged so the next doLogin answers from it. A
				// null user is handled as a forced logout.
				if (userInfo != null) {
					// 切换账号成功
		
					//更新状态
					AppActivity.isSwitchAccount = true;
					AppActivity.sdkUserInfo = userInfo;
		
					LYSDKManager.getInstance().nativeCallback(
							"doSwitch",
							true,
							0,
							"账号切换");
		
				} else {
					// 切换账号失败
					LYSDKManager.getInstance().nativeCallback(
							"forceLogout",
							true,
							0,
							"账号注销");
				}
		
			}
			
			// A switch failure or cancel sends no callback, and the stored state is left
			// unchanged.
			@Override
			public void onFailed(String message, String trace) {
				// 切换账号失败
			}
			
			@Override
			public void onCancel() {
				// 切换账号取消
			}
		}).setPayNotifier(new PayNotifier() {
			
			// The reply carries the RechargeId saved by the last doPay, not the order IDs passed
			// in.
			@Override
			public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
				//支付成功
				LYSDKManager.getInstance().nativeCallback(
						"doPay",
						true,
						0,
						LYSDKUtil.makePayCallbackResultMsg(AppActivity.RechargeId, "支付成功"));
			}
			
			// Cancel uses the cancel-action message builder, so the native side can tell it apart
			// from a failure, which uses the plain builder.
			@Override
			public void onCancel(String cpOrderID) {
				//支付取消
				LYSDKManager.getInstance().nativeCallback(
						"doPay",
						false,
						-999,
						LYSDKUtil.makePayCallbackResultMsgWithCancelAction(AppActivity.RechargeId, "支付取消"));
			}
			
			@Override
			public void onFailed(String cpOrderID, String message, String trace) {
				//支付失败
				LYSDKManager.getInstance().nativeCallback(
						"doPay",
						false,
						-999,
						LYSDKUtil.makePayCallbackResultMsg(AppActivity.RechargeId, message));

			}
		}).setExitNotifier(new ExitNotifier() {
			
			@Override
			public void onSuccess() {
				// Ends the whole process with status 0 once QuickSDK confirms the exit.
				System.exit(0);
			}
			
			// An exit failure is ignored, so the game keeps running with no callback.
			@Override
			public void onFailed(String message, String trace) {
			}
		});
		
	}
	
}
