/*
 * Resolves the package's launcher intent, checks that it names USDKActivity, and builds that
 * activity through setup with the same intent. It then asserts that creation made the activity
 * UnityPlayer.currentActivity and that GlobalApplication's instance is the test application.
 */
package com.syvitia.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.syvitia.sdk.unity.GlobalApplication;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class USDKActivityTest {

    @Test
    public void theLauncherEntryStartsTheGameActivityUnderTheAppClass() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(USDKActivity.class.getName(), launch.getComponent().getClassName());

        // The class is loaded from the intent's component name, so the test follows the manifest
        // entry and not a hard-coded class.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        assertSame(activity, UnityPlayer.currentActivity);
        assertSame(app, GlobalApplication.getInstance());
    }
}
