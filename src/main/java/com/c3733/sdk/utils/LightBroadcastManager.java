/*
 * sendBroadcast never delivers inside the call: it posts each matching onReceive to the main
 * looper, so that thread must run its queue first, as SDKTest does with idle. Receivers get the
 * application context set by init, or null before init.
 */
package com.c3733.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 进程内广播：每个接收者一个过滤器，onReceive 在主线程调用
 */
public class LightBroadcastManager
{
    private static LightBroadcastManager instance = new LightBroadcastManager();
    /**
     * Insertion order: delivery follows first registration, and registering again keeps the
     * receiver's place.
     */
    private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<>();
    private Context mContext;

    public static LightBroadcastManager getInstance()
    {
        return instance;
    }

    public void init(Context context)
    {
        mContext = context.getApplicationContext();
    }

    /**
     * 同一接收者再次注册时替换其过滤器
     */
    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        receivers.put(receiver, filter);
    }

    public synchronized void sendBroadcast(final Intent intent)
    {
        Handler handler = new Handler(Looper.getMainLooper());
        for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
            // Matching is decided at send time; a receiver registered after the send but before
            // the post runs hears nothing.
            if (entry.getValue().hasAction(intent.getAction())) {
                final BroadcastReceiver receiver = entry.getKey();
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        receiver.onReceive(mContext, intent);
                    }
                });
            }
        }
    }
}
