/*
 * Immutable pair that InitUtil.checkMetaData fills with both manifest values already turned into
 * strings, e.g. "1001" in SDKTest.
 */
package com.c3733.sdk.entity;

/**
 * 游戏清单文件 meta-data：SDK_APP_ID、SDK_CLIENT_KEY
 */
public class MetaData
{
    private final String appId;
    private final String clientKey;

    public MetaData(String appId, String clientKey)
    {
        this.appId = appId;
        this.clientKey = clientKey;
    }

    public String getAppId()
    {
        return appId;
    }

    public String getClientKey()
    {
        return clientKey;
    }
}
