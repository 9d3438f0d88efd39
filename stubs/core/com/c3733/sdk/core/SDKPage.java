package com.c3733.sdk.core;

import android.os.Bundle;
import android.widget.TextView;

import com.c3733.sdk.ProxyActivity;

/**
 * Stand-in for a page of the SDK's core library (core.jar), hosted by SDKActivity.
 */
public class SDKPage extends ProxyActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        TextView text = new TextView(getActivity());
        text.setText("SDK page");
        setContentView(text);
    }

    @Override
    public boolean onBackPressed()
    {
        finish();
        return true;
    }
}
