/*
 * Immutable value object handed to SDKInterface.pay. The fields follow the constructor order
 * exactly, and nothing is checked, so nulls, empty strings and any money value, zero or negative
 * included, pass through unchanged.
 */
package com.c3733.sdk.params;

/**
 * 支付参数
 */
public class PayParams
{
    private final String roleid;
    /**
     * A double, so SDKTest's 6.0 appears as "6.0" in the text the core replies with.
     */
    private final double money;
    private final String serverid;
    private final String productname;
    private final String productdesc;
    private final String attach;

    public PayParams(String roleid, double money, String serverid, String productname,
            String productdesc, String attach)
    {
        this.roleid = roleid;
        this.money = money;
        this.serverid = serverid;
        this.productname = productname;
        this.productdesc = productdesc;
        this.attach = attach;
    }

    public String getRoleid()
    {
        return roleid;
    }

    public double getMoney()
    {
        return money;
    }

    public String getServerid()
    {
        return serverid;
    }

    public String getProductname()
    {
        return productname;
    }

    public String getProductdesc()
    {
        return productdesc;
    }

    public String getAttach()
    {
        return attach;
    }
}
