/*
 * Robolectric tests of GameSDK and its helpers, run against the core.jar bundled as a class-path
 * resource. Each test starts from fresh GameSDK, DexLoader and LightBroadcastManager instances,
 * with a running plain Activity as the game. Recorder turns every listener call into a string, so
 * a test can compare the whole sequence. Broadcast answers are posted to the main looper, so tests
 * call idle() where an answer comes that way, and assert before idling where it must come at once.
 * The app's manifest must request RECORD_AUDIO and carry SDK_APP_ID 1001 and SDK_CLIENT_KEY
 * example-client-key, which several tests rely on.
 */
package com.c3733.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.c3733.sdk.listener.OnExitListener;
import com.c3733.sdk.listener.OnInitListener;
import com.c3733.sdk.listener.OnLoginListener;
import com.c3733.sdk.listener.OnLogoutNotifyListener;
import com.c3733.sdk.listener.OnPaymentListener;
import com.c3733.sdk.params.PayParams;
import com.c3733.sdk.params.RoleInfo;
import com.c3733.sdk.utils.DexLoader;
import com.c3733.sdk.utils.LightBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SDKTest
{
    private GameSDK sdk;
    private Activity game;
    private Context app;
    private final Recorder recorder = new Recorder();

    /** The singletons outlive a test in Robolectric's sandbox: each test starts from fresh ones. */
    @Before
    public void freshSingletons() throws Exception
    {
        // Each class must keep a static field named instance and a no-arg constructor, private or
        // not, or this reflective reset throws.
        for (Class<?> type : new Class<?>[] {GameSDK.class, DexLoader.class, LightBroadcastManager.class}) {
            Field field = type.getDeclaredField("instance");
            Constructor<?> constructor = type.getDeclaredConstructor();
            field.setAccessible(true);
            constructor.setAccessible(true);
            field.set(null, constructor.newInstance());
        }
        sdk = GameSDK.defaultSDK();
        // setup() runs create, start and resume, so the game activity is in the foreground like a
        // real one.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
    }

    private static void idle()
    {
        // Runs every task queued on the main looper, which is where LightBroadcastManager's posted
        // onReceive calls happen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void init()
    {
        sdk.init(game, recorder);
        idle();
    }

    private PackageInfo packageInfo()
    {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    }

    // ---- init ----

    @Test
    public void initRefusedWithoutRecordAudioCanBeCalledAgain()
    {
        // Kept so the same test can restore the request and show that a refused init does not
        // block the next one.
        String[] permissions = packageInfo().requestedPermissions;
        packageInfo().requestedPermissions = new String[0];
        init();
        assertEquals(Arrays.asList("initFailure:请在AndroidManifest.xml中配置android.permission.RECORD_AUDIO权限"), recorder.calls);

        packageInfo().requestedPermissions = permissions;
        init();
        assertEquals("initSuccess", recorder.last());
    }

    @Test
    public void initFailsThroughBroadcastWithoutMetaData()
    {
        // Only the second key is removed, so SDK_APP_ID passes and the message names
        // SDK_CLIENT_KEY.
        packageInfo().applicationInfo.metaData.remove("SDK_CLIENT_KEY");
        init();
        String msg = "请在AndroidManifest.xml中配置meta-data: SDK_CLIENT_KEY";
        assertEquals(Arrays.asList("initFailure:" + msg), recorder.calls);
        // The same text appears as a toast, which needs GameSDK to have a Context by now, since
        // ToastUtil otherwise only logs.
        assertEquals(msg, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void initSucceedsThroughCoreAndAnswersAtOnceAfter()
    {
        init();
        assertEquals(Arrays.asList("initSuccess"), recorder.calls);
        assertEquals("1001", sdk.getMetaData().getAppId());
        assertEquals("example-client-key", sdk.getMetaData().getClientKey());

        // No idle: once initialised, a second init must answer synchronously, so its initSuccess
        // is already recorded here.
        sdk.init(game, recorder);
        assertEquals(Arrays.asList("initSuccess", "initSuccess"), recorder.calls);
    }

    @Test
    public void hotFixInstallsUpdateJar() throws Exception
    {
        File dir = app.getDir("sdk", Context.MODE_PRIVATE);
        // update.jar becomes a copy of the bundled core.jar plus an empty entry, update-marker,
        // that only the copy has; finding that entry later proves the core was loaded from the
        // update.
        try (ZipInputStream in = new ZipInputStream(bundledCore());
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(dir, Constant.Jars.UPDATE)))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                in.transferTo(out);
            }
            out.putNextEntry(new ZipEntry("update-marker"));
        }
        init();
        assertEquals(Arrays.asList("initSuccess"), recorder.calls);
        assertFalse(new File(dir, Constant.Jars.UPDATE).exists());
        // The core class's loader finds update-marker only if it reads the renamed update; the
        // app's class path has no such entry.
        assertNotNull(DexLoader.getInstance().loadCoreApi(app).getClass().getClassLoader().getResource("update-marker"));
    }

    @Test
    public void brokenHotFixFailsIsResetAndNextInitLoadsBundledCore() throws Exception
    {
        File dir = app.getDir("sdk", Context.MODE_PRIVATE);
        // Not a zip, so after it replaces core.jar, creating the core fails.
        Files.write(new File(dir, Constant.Jars.UPDATE).toPath(), "not a jar".getBytes());
        init();
        assertEquals(Arrays.asList("initFailure:动态库加载失败\nGameSDK initCore, sdkInterface == null"), recorder.calls);
        // core.jar has been deleted after the failed load, so the broken update is not loaded
        // again.
        assertFalse(new File(dir, Constant.Jars.CORE).exists());

        // With core.jar missing, the bundled jar is copied again, and this init must succeed.
        init();
        assertEquals("initSuccess", recorder.last());
    }

    private static InputStream bundledCore()
    {
        return SDKTest.class.getResourceAsStream(Constant.Jars.ASSETS_DIR + Constant.Jars.CORE);
    }

    // ---- the game's calls through the core ----

    @Test
    public void loginBeforeCoreIsReadyIsReplayedOnceWithLatestListener()
    {
        Recorder first = new Recorder();
        // No idle between init and the logins, so both calls come while the core is not ready.
        sdk.init(game, recorder);
        sdk.login(game, first);
        sdk.login(game, recorder);
        idle();
        // Only the latest pending login is answered; the replaced listener never hears anything.
        assertTrue(first.calls.isEmpty());
        assertEquals(2, recorder.calls.size());
        String login = recorder.last();
        assertTrue(login, login.startsWith("loginSuccess:guest-"));

        // The core is ready now, so login answers without idle, and the same user id comes back.
        sdk.login(game, recorder);
        assertEquals(login, recorder.last());
        assertEquals(3, recorder.calls.size());
    }

    @Test
    public void logoutReachesGameListener()
    {
        sdk.registerOnLogoutNotifyListener(recorder);
        init();
        sdk.logout();
        idle();
        assertEquals(Arrays.asList("initSuccess", "onLogout"), recorder.calls);
    }

    @Test
    public void payBeforeInitFailsAndAfterIsAnsweredUnpaid()
    {
        sdk.pay(game, new PayParams("r1", 6.0, "s1", "gems", "60 gems", "a"), recorder);
        // Before init, pay answers at once with an error instead of waiting for the core.
        assertEquals("payError:SDK尚未初始化完成", recorder.last());

        init();
        // The seven-argument form; the reply shows the fourth argument as the product name and 6.0
        // printed as "6.0".
        sdk.pay(game, "r1", 6.0, "s1", "gems", "60 gems", "a", recorder);
        assertEquals("payError:unpaid: gems 6.0", recorder.last());
    }

    @Test
    public void extendAnswersThroughCoreOnlyAfterInit()
    {
        assertNull(sdk.extend("share", 1));
        init();
        // The varargs reach the core as one array and are answered as the name followed by the
        // arguments in brackets.
        assertEquals("share[1, x]", sdk.extend("share", 1, "x"));
    }

    @Test
    public void submitRoleInfoForwardsAndNullRaisesToast()
    {
        init();
        // Refused before the core with a toast; because the first SDKCore log entry below is the
        // real role, the null never reached the core's log.
        sdk.submitRoleInfo(null);
        assertEquals("游戏角色信息不能为空", ShadowToast.getTextOfLatestToast());

        sdk.submitRoleInfo(new RoleInfo("r1", "hero", "9", "s1", "north"));
        assertEquals("role r1 hero level 9 server s1 north", ShadowLog.getLogsForTag("SDKCore").get(0).msg);
    }

    @Test
    public void exitWithoutCoreFinishesAndKills()
    {
        // No init, so no core: onExit still comes, the activity finishes, and the process is
        // killed, which ShadowProcess records instead of ending the test JVM.
        sdk.exit(game, recorder);
        assertEquals(Arrays.asList("onExit"), recorder.calls);
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void exitThroughCoreFinishesWithoutKill()
    {
        init();
        sdk.exit(game, recorder);
        assertEquals(Arrays.asList("initSuccess", "onExit"), recorder.calls);
        assertTrue(game.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    // ---- SDKActivity ----

    private ActivityController<SDKActivity> page(String proxyType)
    {
        Intent intent = new Intent(app, SDKActivity.class).putExtra(Constant.Keys.PROXY_TYPE, proxyType);
        return Robolectric.buildActivity(SDKActivity.class, intent).setup();
    }

    @Test
    public void sdkActivityWithoutPageToastsAndFinishes()
    {
        init();
        // A class that core.jar does not contain, so the page cannot be created.
        SDKActivity activity = page("com.c3733.sdk.core.NoSuchPage").get();
        assertEquals("动态库加载失败\nSDKActivity onCreate, proxy == null", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sdkActivityHostsCorePageAndBackFinishes()
    {
        init();
        SDKActivity activity = page("com.c3733.sdk.core.SDKPage").get();
        // The page's view is the first child of the content frame, showing that it went through
        // SDKActivity's own content.
        TextView text = (TextView) activity.<android.view.ViewGroup>findViewById(android.R.id.content).getChildAt(0);
        assertEquals("SDK page", text.getText().toString());

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sdkActivityForwardsToPage()
    {
        init();
        RecordingPage.calls.clear();
        // RecordingPage lives on the test class path, not in core.jar; the core loader still finds
        // it because it asks the app's loader first.
        ActivityController<SDKActivity> controller = page(RecordingPage.class.getName());
        SDKActivity activity = controller.get();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        final List<Configuration> seen = new ArrayList<>();
        // Watches the activity's own callbacks, to check that the new configuration reaches the
        // activity itself and not only the page.
        activity.registerComponentCallbacks(new ComponentCallbacks() {
            public void onConfigurationChanged(Configuration newConfig) { seen.add(newConfig); }
            public void onLowMemory() {}
        });
        // The expected list has onConfigurationChanged and no second onCreate, so the change must
        // go to the live activity instead of recreating it.
        controller.configurationChange(landscape);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, seen.get(0).orientation);
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        controller.windowFocusChanged(true).pause().stop().destroy();
        assertEquals(Arrays.asList("onCreate", "onResume", "onConfigurationChanged", "onActivityResult",
                "dispatchTouchEvent", "onWindowFocusChanged", "onDestroy"), RecordingPage.calls);

        // The double cast turns Class<RecordingPage> into Class<ProxyActivity>; the page asks for
        // itself to be started, which must go through SDKActivity again.
        RecordingPage.last.startActiity((Class<ProxyActivity>) (Class<?>) RecordingPage.class);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SDKActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(RecordingPage.class.getName(), started.getStringExtra(Constant.Keys.PROXY_TYPE));
        // "core" is the key DexLoader.initCore stores its loader under.
        assertEquals("core", started.getStringExtra(Constant.Keys.LOADER_NAME));
    }

    // ---- LightBroadcastManager ----

    @Test
    public void receiverHearsOnlyItsFilterOnceWhenRegisteredAgain()
    {
        final List<String> heard = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                heard.add(intent.getAction());
            }
        };
        LightBroadcastManager manager = LightBroadcastManager.getInstance();
        manager.init(game);
        manager.registerReceiver(receiver, new IntentFilter("a"));
        // Registering again replaces the filter, so there is one entry and one delivery.
        manager.registerReceiver(receiver, new IntentFilter("a"));
        manager.sendBroadcast(new Intent("a"));
        manager.sendBroadcast(new Intent("b"));
        assertTrue(heard.isEmpty());
        idle();
        assertEquals(Arrays.asList("a"), heard);
    }

    /** A page of the test's own, loaded by name through the core loader as core.jar's are. */
    public static class RecordingPage extends ProxyActivity
    {
        /**
         * Static because SDKActivity creates the page reflectively; the test reaches its calls and
         * its instance only through these fields.
         */
        static final List<String> calls = new ArrayList<>();
        static RecordingPage last;

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            last = this;
            calls.add("onCreate");
        }

        @Override
        protected void onResume()
        {
            calls.add("onResume");
        }

        @Override
        protected void onDestroy()
        {
            calls.add("onDestroy");
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            calls.add("onActivityResult");
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig)
        {
            calls.add("onConfigurationChanged");
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus)
        {
            calls.add("onWindowFocusChanged");
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev)
        {
            calls.add("dispatchTouchEvent");
            return false;
        }
    }

    /**
     * Each entry is the callback name, plus a colon and the argument where there is one, e.g.
     * "loginSuccess:" followed by the user id.
     */
    static class Recorder implements OnInitListener, OnLoginListener, OnLogoutNotifyListener, OnPaymentListener, OnExitListener
    {
        final List<String> calls = new ArrayList<>();

        String last()
        {
            return calls.get(calls.size() - 1);
        }

        public void initSuccess()
        {
            calls.add("initSuccess");
        }

        public void initFailure(String msg)
        {
            calls.add("initFailure:" + msg);
        }

        public void loginSuccess(String userId)
        {
            calls.add("loginSuccess:" + userId);
        }

        public void loginError(String msg)
        {
            calls.add("loginError:" + msg);
        }

        public void onLogout()
        {
            calls.add("onLogout");
        }

        public void payError(String msg)
        {
            calls.add("payError:" + msg);
        }

        public void onExit()
        {
            calls.add("onExit");
        }
    }
}
