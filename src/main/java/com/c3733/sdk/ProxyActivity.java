/*
 * Base class for screens implemented inside a dynamically loaded library. SDKActivity hosts one
 * instance: it forwards lifecycle, key, touch and window callbacks to it and takes its class
 * loader, resources and assets from the public fields here. The helpers here act on the host
 * Activity stored by init; subclasses use them to set content, change orientation, finish, or open
 * another proxy screen.
 */
package com.c3733.sdk;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public abstract class ProxyActivity
{
    /**
     * When non-null, loader, mResources and mAssetManager are returned by SDKActivity's
     * getClassLoader, getResources and getAssets; leaving them null keeps the host's own.
     */
    public ClassLoader loader;
    public Resources mResources;
    public AssetManager mAssetManager;
    private android.app.Activity mActivity;

    /**
     * Must run before onCreate or any helper, because every helper dereferences mActivity.
     */
    public void init(android.app.Activity activity)
    {
        mActivity = activity;
    }

    protected abstract void onCreate(Bundle savedInstanceState);

    protected void onResume()
    {
    }

    protected void onStart()
    {
    }

    protected void onPause()
    {
    }

    protected void onStop()
    {
    }

    protected void onDestroy()
    {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    /**
     * Return true to consume the back key; the default false lets the host Activity handle it.
     */
    public boolean onBackPressed()
    {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the down event of the back key reaches onBackPressed; the up event and all other
        // keys return false, so the host applies its default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return onBackPressed();
        }

        return false;
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
    }

    public android.app.Activity getActivity()
    {
        return mActivity;
    }

    public void startActiity(Class<ProxyActivity> proxy)
    {
        startActiity("core", proxy);
    }

    /**
     * Opens a new SDKActivity host. The class name and loader name travel as intent extras, and
     * the new host loads the proxy with that loader; the one-argument form passes "core", the same
     * default SDKActivity applies when the extra is empty.
     */
    public void startActiity(String loaderName, Class<ProxyActivity> proxy)
    {
        Intent intent = new Intent(mActivity, SDKActivity.class);
        intent.putExtra(Constant.Keys.PROXY_TYPE, proxy.getName());
        intent.putExtra(Constant.Keys.LOADER_NAME, loaderName);
        mActivity.startActivity(intent);
    }

    public void finish()
    {
        mActivity.finish();
    }
    
	public void setContentView(View view)
	{
		mActivity.setContentView(view);
	}

	public void setContentView(View view, FrameLayout.LayoutParams params)
	{
		mActivity.setContentView(view, params);
	}

	public void setContentView(int layoutResID)
	{
		mActivity.setContentView(layoutResID);
	}

	public void onWindowAttributesChanged(WindowManager.LayoutParams params)
	{
	}
	
	public void onWindowFocusChanged(boolean hasFocus)
	{
	}
	
	public boolean onTouchEvent(MotionEvent event)
	{
		return false;
	}

	/**
	 * Returning true here makes the host skip its normal dispatch entirely, so views in the
	 * content never see the event.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		return false;
	}

	public void setPortrait()
	{
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	public void setLandscape()
	{
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	
	public void setAutoRotate()
	{
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	public void setBehind()
	{
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
	}
}
