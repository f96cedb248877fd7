/*
 * Checks where the app goes after SplashActivity. Splash first opens LoginTypeActivity, which
 * moves on to MainActivity only when the login preference is set. fromSplash asserts that first
 * hop and builds a new LoginTypeActivity for the test to inspect. The language test checks that
 * the toggle saves the other language and restarts the app at the splash screen.
 */
package com.belbefen.africancila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.belbefen.africancila.ui.MainActivity;
import com.belbefen.africancila.ui.SplashActivity;
import com.belbefen.africancila.ui.auth.LoginTypeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start screens, the logged-in skip and the language switch. */
public class StartTest extends AppTest {

    private LoginTypeActivity fromSplash() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals(LoginTypeActivity.class.getName(), next(splash));
        // Built without the splash's intent, so the screen depends only on the saved preferences.
        return Robolectric.buildActivity(LoginTypeActivity.class).setup().get();
    }

    private static String text(LoginTypeActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void startsAtLoginTypeOrMainWhenLoggedIn() {
        assertNull(next(fromSplash()));
        context.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putInt("isLogin", 1).commit();
        assertEquals(MainActivity.class.getName(), next(fromSplash()));
    }

    @Test
    public void languageSwitchSavesAndScreensFollow() {
        saveLanguage("ar");
        LoginTypeActivity screen = fromSplash();
        // The toggle label names the language that is not in use.
        assertEquals("English", text(screen, R.id.textLanguage));
        assertEquals("تسجيل الدخول", text(screen, R.id.goToLogin));

        screen.findViewById(R.id.layoutLanguage).performClick();
        assertEquals("en", context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE).getString("Language", null));
        // Switching saves en under CommonPrefs and restarts from SplashActivity; the rebuilt
        // screen then shows English text and the Arabic label.
        assertEquals(SplashActivity.class.getName(), next(screen));
        screen = fromSplash();
        assertEquals("عربى", text(screen, R.id.textLanguage));
        assertEquals("Log in", text(screen, R.id.goToLogin));
    }
}
