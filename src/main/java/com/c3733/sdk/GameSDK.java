/*
 * Singleton facade the game calls, which forwards login, pay, logout, exit, extend and role
 * submission to an SDKInterface loaded from a dynamic library. Readiness is driven by local
 * broadcasts: init checks a permission, registers the receiver and asks DexLoader to check for
 * updates; ACTION_UPDATE_DONE then makes initCore load and initialise the core, and
 * ACTION_INIT_SUCCESS sets isInited and replays any login requested too early. Until sdkInterface
 * is set, the forwarding methods return quietly, return null, or report failure through their
 * listener.
 */
package com.c3733.sdk;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.c3733.sdk.entity.MetaData;
import com.c3733.sdk.listener.OnExitListener;
import com.c3733.sdk.listener.OnInitListener;
import com.c3733.sdk.listener.OnLoginListener;
import com.c3733.sdk.listener.OnLogoutNotifyListener;
import com.c3733.sdk.listener.OnPaymentListener;
import com.c3733.sdk.params.PayParams;
import com.c3733.sdk.params.RoleInfo;
import com.c3733.sdk.utils.BaseLogUtil;
import com.c3733.sdk.utils.DexLoader;
import com.c3733.sdk.utils.InitUtil;
import com.c3733.sdk.utils.LightBroadcastManager;
import com.c3733.sdk.utils.PackageUtil;
import com.c3733.sdk.utils.SDKUtil;
import com.c3733.sdk.utils.ToastUtil;

/**
 * SDK入口类：SDK外层接口（与动态库SDK不同）
 * 开发者使用该类调用动态库SDK
 */
public final class GameSDK
{
	private static final String TAG = GameSDK.class.getSimpleName();
	
    /**
     * 达到动态库的入口
     */
    private SDKInterface sdkInterface = null;
    /**
     * 维持单例
     */
    private static GameSDK instance = new GameSDK();
    /**
     * Set only by the init-success broadcast and never cleared, so every later init call takes the
     * short path at the top of init.
     */
    private boolean isInited = false;
    private android.content.Context mAppContext;
    /**
     * 只有AppContext没办法进行Activity跳转：Application 弹窗
     */
    private android.app.Activity mActivity;
    /**
     * 登出回调接口
     */
    private OnLogoutNotifyListener mLogoutListener;
    private OnLoginListener mLoginListener;
    private OnInitListener initListener;
    /**
     * A login requested before the core exists is parked here together with mLoginListener; the
     * receiver replays it once on init success.
     */
    private boolean requestLogin;
    private MetaData metaData;

    private GameSDK()
    {
    }

    public static GameSDK defaultSDK()
    {
        return instance;
    }

    /**
     * 初始化：已初始化时只在动态库SDK缺失时重新加载，否则检查更新
     */
    public void init(android.app.Activity activity, OnInitListener listener)
    {
        // Once initialised, a missing core is reloaded directly through initCore instead of
        // repeating the update check; that call reuses mAppContext and initListener stored by the
        // first call. With a core present, success is reported at once.
        if (isInited) {
            if (sdkInterface == null) {
                initCore(activity);
            } else if (listener != null) {
                listener.initSuccess();
            }
            return;
        }
        
        // The permission check runs before any field is stored, so a failed check leaves the state
        // from earlier calls untouched.
        boolean isPermission = PackageUtil.checkRequestedPermission(activity, android.Manifest.permission.RECORD_AUDIO);
        if (!isPermission) {
            if (listener != null) {
                listener.initFailure("请在AndroidManifest.xml中配置android.permission.RECORD_AUDIO权限");
            }
            return;
        }
        
        mActivity = activity;
        mAppContext = activity.getApplicationContext();
        initListener = listener;
        requestLogin = false;
        
        // 假如该方法被多次调用：需要重新 重置 动态库SDK
        sdkInterface = null;

        LightBroadcastManager.getInstance().init(activity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.Action.ACTION_UPDATE_DONE);
        intentFilter.addAction(Constant.Action.ACTION_INIT_SUCCESS);
        intentFilter.addAction(Constant.Action.ACTION_INIT_FAILURE);
        intentFilter.addAction(Constant.Action.ACTION_LOGOUT);
        LightBroadcastManager.getInstance().registerReceiver(receiver, intentFilter);

        // 热修复
        InitUtil.initPatch(activity);
        // The update check runs only when the manifest meta-data check passes; otherwise this
        // method itself sends nothing to the listener.
        if (InitUtil.checkMetaData(activity)) {
            DexLoader.getInstance().init(activity).checkSDKUpdate(activity);
        }
    }

    /**
     * 加载动态库SDK
     */
    private void initCore(android.content.Context context)
    {
        // The chain prepares the loader with the given context, then loads the API with the
        // application context; a null result means the load failed.
        sdkInterface = DexLoader.getInstance()
                .initCore(context)
                .loadCoreApi(mAppContext);
        if (sdkInterface == null) {
        	// 热修复：动态库加载失败时重置热修复
        	InitUtil.resetPatch(mAppContext);
            if (initListener != null) {
                String msg = "动态库加载失败\nGameSDK initCore, sdkInterface == null";
                BaseLogUtil.e(msg);
                initListener.initFailure(msg);
            }
            return;
        }

        // If init() throws, sdkInterface stays assigned, so later calls still reach the core.
        try {
            sdkInterface.init();
        } catch (Exception e) {
            e.printStackTrace();
            if (initListener != null) {
                String msg = "动态库加载失败\nGameSDK initCore, " + e.toString();
                BaseLogUtil.e(msg);
                initListener.initFailure(msg);
            }
        }
    }

    /**
     * 初始化完成时调用
     */
    private void onInitComplete()
    {
        // Reached only from the init-success branch of the receiver, before the game's own
        // initSuccess callback.
        if (sdkInterface == null) {
            return;
        }

        try {
            sdkInterface.onInitComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public android.content.Context getContext()
    {
        return mAppContext;
    }
    
    public android.content.Context getActivityContext()
    {
    	return mActivity;
    }

    /**
     * 获取游戏清单文件 <meta-data></meta-data> 信息
     */
    public MetaData getMetaData()
    {
        return metaData;
    }

    public void setMetaData(MetaData metaData)
    {
        this.metaData = metaData;
    }

    /**
     * 注册登出接口实现
     * 以此来接收SDK的登出通知
     */
    public void registerOnLogoutNotifyListener(OnLogoutNotifyListener listener)
    {
        mLogoutListener = listener;
    }

    /**
     * 登陆
     */
    public void login(android.app.Activity activity, OnLoginListener listener)
    {
    	// The most recent Activity is stored so that a replayed login and later dialogs use it;
    	// the check reduces to mActivity != activity.
    	if (mActivity == null || mActivity != activity) {
    		mActivity = activity;
		}

        // Only the last listener is kept, so a second early login replaces the first pending one.
        if (sdkInterface == null) {
        	// 标记初始化后尝试通知登陆
            requestLogin = true;
            mLoginListener = listener;
            return;
        }

        try {
            sdkInterface.login(activity, listener);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.loginError("动态库加载失败\nGameSDK login, " + e.toString());
            }
        }
    }

    /**
     * 登出：开发者可以在按钮中使用
     */
    public void logout()
    {
        if (sdkInterface == null) {
            return;
        }

        try {
            sdkInterface.logout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付
     */
    public void pay(android.app.Activity activity, String roleid, double money, String serverid,
            String productname, String productdesc, String attach, OnPaymentListener listener)
    {
        PayParams params = new PayParams(roleid, money, serverid, productname, productdesc, attach);
        pay(activity, params, listener);
    }

    public void pay(android.app.Activity act, PayParams params, OnPaymentListener listener)
    {
        if (sdkInterface == null && listener != null) {
            listener.payError("SDK尚未初始化完成");
            return;
        }

        try {
            sdkInterface.pay(act, params, listener);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.payError("动态库加载失败\nGameSDK pay, " + e.toString());
            }
        }
    }

    public void exit(android.app.Activity activity, OnExitListener listener)
    {
        // Without a core, exit is handled locally: the listener is told first, then the Activity
        // is finished and the process killed, but only if the Activity is not already finishing.
        if (sdkInterface == null) {
            if (listener != null) {
                listener.onExit();
            }

            if (!activity.isFinishing()) {
                activity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            return;
        }

        try {
            sdkInterface.exit(activity, listener);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onExit();
            }

            if (!activity.isFinishing()) {
                activity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    /**
     * 扩展接口
     * @return Object
     */
    public Object extend(String name, Object... param)
    {
        // Null comes back both when no core is loaded and when the core throws, so a caller cannot
        // tell these cases from a genuine null result.
        if (sdkInterface == null) {
            return null;
        }

        try {
            return sdkInterface.extend(name, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 上传角色信息接口
     */
    public void submitRoleInfo(RoleInfo params)
    {
        if (sdkInterface == null) {
            return;
        }

        // The null check comes after the core check, so a null role without a core shows no toast.
        if (params == null) {
            ToastUtil.showShortToast("游戏角色信息不能为空");
            return;
        }

        try {
            sdkInterface.submitRoleInfo(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the four actions registered in init, dispatching on the action string; intents
     * without an action are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(android.content.Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            if (Constant.Action.ACTION_INIT_SUCCESS.equals(action)) {
                // Order matters here: the flag is set, then the core is told, then the game's
                // initSuccess runs, and only then is the pending login replayed.
                isInited = true;
                onInitComplete();
                if (initListener != null) {
                    initListener.initSuccess();
                }
                // 假如开发者触发了登陆，此时 回调之
                if (requestLogin) {
                    login(mActivity, mLoginListener);
                    // The flag is cleared after the replay; if login found no core again, its own
                    // requestLogin = true is overwritten here.
                    requestLogin = false;
                }
            } else if (Constant.Action.ACTION_INIT_FAILURE.equals(action)) {
                // The failure text is pulled from the intent extras by SDKUtil and is only logged
                // and passed on here.
                String message = SDKUtil.getInitFailureMessage(intent.getExtras());
                Log.i(TAG, "init failure:" + message);
                if (initListener != null) {
                    initListener.initFailure(message);
                }
            } else if (Constant.Action.ACTION_LOGOUT.equals(action)) {
                if (mLogoutListener != null) {
                    mLogoutListener.onLogout();
                }
            } else if (Constant.Action.ACTION_UPDATE_DONE.equals(action)) {
                // The update-done broadcast is what triggers the first core load, using the
                // receiver's context.
                initCore(context);
            }

        }
    };
}
