/*
 * Real Android Activity that hosts a ProxyActivity from a dynamic library. onCreate reads the
 * loader and proxy class names from the intent and asks DexLoader for an instance; if none comes
 * back, it shows a toast and finishes. Afterwards the resource, asset and class loader getters
 * prefer the proxy's own values over the host's. Lifecycle, key, touch and window callbacks are
 * forwarded to the proxy, and for key and touch events the proxy is consulted first.
 */
package com.c3733.sdk;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.c3733.sdk.utils.DexLoader;
import com.c3733.sdk.utils.ToastUtil;

public class SDKActivity extends android.app.Activity
{
    private ProxyActivity proxy;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
    	String loaderName = getIntent().getStringExtra(Constant.Keys.LOADER_NAME);
    	if (TextUtils.isEmpty(loaderName)) {
    		// 默认使用核心包加载器
    		loaderName = "core";
		}
        String proxyName = getIntent().getStringExtra(Constant.Keys.PROXY_TYPE);
        // The proxy instance comes from DexLoader using the named loader; proxyName is passed as
        // read, even when the extra is absent.
        proxy = DexLoader.getInstance().loadProxy(this, loaderName, proxyName);
        if (proxy == null) {
            ToastUtil.showLongToast("动态库加载失败\nSDKActivity onCreate, proxy == null");
            // After finishing, proxy stays null, so every override below falls back to the plain
            // Activity behaviour.
            finish();
        } else {
            proxy.onCreate(savedInstanceState);
        }
    }

    /**
     * The framework may ask for assets before proxy is assigned, for example during
     * super.onCreate; in that case, or when the proxy sets no assets of its own, the host's assets
     * are used.
     */
    public AssetManager getAssets()
    {
        if (proxy != null && proxy.mAssetManager != null) {
            return proxy.mAssetManager;
        }
        
        return super.getAssets();
    }

    public Resources getResources()
    {
        if (proxy != null && proxy.mResources != null) {
            return proxy.mResources;
        }
        
        return super.getResources();
    }

    public ClassLoader getClassLoader()
    {
        if (proxy != null && proxy.loader != null) {
            return proxy.loader;
        }
        
        return super.getClassLoader();
    }

    /**
     * In these lifecycle methods the proxy runs before the framework's own handling.
     */
    protected void onResume()
    {
        if (proxy != null) {
            proxy.onResume();
        }
        super.onResume();
    }

    protected void onStart()
    {
        if (proxy != null) {
            proxy.onStart();
        }
        super.onStart();
    }

    protected void onPause()
    {
        if (proxy != null) {
            proxy.onPause();
        }
        super.onPause();
    }

    protected void onStop()
    {
        if (proxy != null) {
            proxy.onStop();
        }
        super.onStop();
    }

    protected void onDestroy()
    {
        if (proxy != null) {
            proxy.onDestroy();
        }
        super.onDestroy();
    }
    
    /**
     * The proxy sees the key first; a true result consumes it, otherwise the normal Activity
     * handling runs.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (proxy != null && proxy.onKeyDown(keyCode, event)) {
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }

	public void onWindowAttributesChanged(WindowManager.LayoutParams params)
	{
		if (proxy != null) {
			proxy.onWindowAttributesChanged(params);
		}
		super.onWindowAttributesChanged(params);
	}
	
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (proxy != null) {
			proxy.onWindowFocusChanged(hasFocus);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		if (proxy != null && proxy.onTouchEvent(event)) {
			return true;
		}
		
		return super.onTouchEvent(event);
	}

	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (proxy != null && proxy.dispatchTouchEvent(ev)) {
			return true;
		}

		return super.dispatchTouchEvent(ev);
	}
    
    /**
     * Configuration changes go to the framework, then to the proxy.
     */
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (proxy != null) {
            proxy.onConfigurationChanged(newConfig);
        }
    }

    /**
     * The result goes only to the proxy; super.onActivityResult is not called.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (proxy != null) {
            proxy.onActivityResult(requestCode, resultCode, data);
        }
    }
}
