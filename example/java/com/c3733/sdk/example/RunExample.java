/*
 * Starts GameActivity under Robolectric and prints its lines to standard output: first those shown
 * after start-up, then only those the back key adds, then whether the activity is finishing.
 */
package com.c3733.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part of the example: Robolectric starts GameActivity as Android would. Not a test:
 * the README's command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample
{
    @Test
    public void run()
    {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // LightBroadcastManager posts onReceive calls to the main looper, so answers sent that way
        // only appear after this.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.print(game.lines.getText());

        int shown = game.lines.length();
        game.onBackPressed();
        System.out.print(game.lines.getText().subSequence(shown, game.lines.length()));
        System.out.println("finishing: " + game.isFinishing());
    }
}
