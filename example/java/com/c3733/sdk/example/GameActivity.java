/*
 * Runs the whole game-side flow against GameSDK once and prints every answer as a line, both in a
 * TextView and in the log. onCreate registers the logout listener first, then nests the calls:
 * login starts only inside initSuccess, and role submission, payment, extend and logout run only
 * inside loginSuccess, so each step waits for the SDK's answer to the one before. The back key
 * goes through the SDK's exit flow.
 */
package com.c3733.sdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.c3733.sdk.GameSDK;
import com.c3733.sdk.listener.OnInitListener;
import com.c3733.sdk.listener.OnLoginListener;
import com.c3733.sdk.params.RoleInfo;

/**
 * The example game: uses GameSDK as a game does and shows each answer of the SDK as a line.
 */
public class GameActivity extends Activity
{
    /**
     * Package-visible because RunExample reads its text and length; it is set in onCreate before
     * any SDK call, so show never finds it null.
     */
    TextView lines;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        lines = new TextView(this);
        setContentView(lines);

        final GameSDK sdk = GameSDK.defaultSDK();
        sdk.registerOnLogoutNotifyListener(() -> show("onLogout"));
        sdk.init(this, new OnInitListener()
        {
            @Override
            public void initSuccess()
            {
                show("initSuccess");
                sdk.login(GameActivity.this, new OnLoginListener()
                {
                    @Override
                    public void loginSuccess(String userId)
                    {
                        show("loginSuccess: " + userId);
                        sdk.submitRoleInfo(new RoleInfo("role-1", "Hero", "10", "server-1", "First server"));
                        // Only failures come back, through payError; OnPaymentListener has no
                        // success callback.
                        sdk.pay(GameActivity.this, "role-1", 6.0, "server-1", "60 gems", "A bag of gems", "order-1",
                                msg -> show("payError: " + msg));
                        show("extend: " + sdk.extend("share", "level-10"));
                        sdk.logout();
                    }

                    @Override
                    public void loginError(String msg)
                    {
                        show("loginError: " + msg);
                    }
                });
            }

            @Override
            public void initFailure(String msg)
            {
                show("initFailure: " + msg);
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        GameSDK.defaultSDK().exit(this, () -> show("onExit"));
    }

    private void show(String line)
    {
        Log.i("GameActivity", line);
        lines.append(line + "\n");
    }
}
