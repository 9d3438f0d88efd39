/*
 * Holds the string constants shared by the SDK shell: the broadcast action names that GameSDK
 * registers for and switches on, the intent extra keys that ProxyActivity writes and SDKActivity
 * reads to choose a loader and a proxy class, and names and a directory for the packaged jars.
 */
package com.c3733.sdk;

/**
 * 常量
 */
public class Constant
{
    /**
     * GameSDK's receiver registers for and compares against the four "action." strings; the three
     * "sdk.action." strings are not among those it registers.
     */
    public static class Action
    {
        /** 热更：下载更新包 */
        public static final String ACTION_GH_UPDATE  = "sdk.action.gh.update";
        /** 热更：应用更新包 */
        public static final String ACTION_GH_APPLY   = "sdk.action.gh.apply";
        /** SDK崩溃 */
        public static final String ACTION_CRASH      = "sdk.action.crash";

        /** 更新完成：通过广播告知下载更新完成，动态加载库 */
        public static final String ACTION_UPDATE_DONE     = "action.update.done";
        /** 初始化：通过广播告知初始化成功 */
        public static final String ACTION_INIT_SUCCESS    = "action.init.success";
        /** 初始化：通过广播告知初始化失败 */
        public static final String ACTION_INIT_FAILURE    = "action.init.failure";
        /** 登出：通过广播告知登出操作 */
        public static final String ACTION_LOGOUT          = "action.logout";
    }

    /**
     * PROXY_TYPE carries a fully qualified class name and LOADER_NAME a loader name such as
     * "core"; ProxyActivity.startActiity puts both into the intent and SDKActivity.onCreate reads
     * them back.
     */
    public static class Keys
    {
        //-------------- 传递参数 key -------------------
        public static final String LOADER_NAME          = "loader_name";
        public static final String PROXY_TYPE           = "proxy_type";
        public static final String PROXY_CLASS          = "proxy_class";
        public static final String INIT_BUNDLE          = "init_bundle";
        /** 初始化：初始化失败提示信息 */
        public static final String INIT_FAILURE_MSG     = "init_failure_msg";

        //----------------------------------------------
        /** 渠道文件 */
        public static final String AGENT_FILE           = "META-INF/gamechannel";
        /** 渠道文件 */
        public static final String AGENT_FILE2          = "META-INF/huosdk";
    }
    
    /**
     * ASSETS_DIR starts and ends with a slash, so appending a jar name directly gives a path like
     * "/assets/c3733/sdk/resource/jars/core.jar".
     */
    public static class Jars
    {
        /** 更新包 */
        public static final String UPDATE       = "update.jar";
        /** 核心包 */
        public static final String CORE         = "core.jar";

        /** 本地包的路径 */
        public static final String ASSETS_DIR = "/assets/c3733/sdk/resource/jars/";
    }
}
