/*
 * Robolectric checks for KeyboardStatusDetector and NotchUtil. The detector test attaches one
 * detector to a launched game activity, one to a fragment's view and one to a plain titled
 * activity. It fakes a keyboard by shrinking the default display height and dispatching pre-draw
 * on each root, then asserts each listener hears only the show and the hide. The notch test reads
 * NotchUtil's answers on the emulated device, then again after setting a secure setting and a
 * package-manager feature.
 */
package com.syvitia.tsh.keyboard

import android.app.Activity
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.syvitia.unity.USDKActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay

@RunWith(RobolectricTestRunner::class)
class KeyboardAndNotchTest {
    /**
     * The fragment's view is a bare FrameLayout, so the detector has a plain view root to watch.
     */
    class ViewFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?) = FrameLayout(inflater.context)
    }

    @Test
    fun detectorTellsOnceWhenTheVisibleFrameShrinksAndGrowsBack() {
        val app = RuntimeEnvironment.getApplication()
        // Starting from the launch intent brings USDKActivity up as the app's entry activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val game = Robolectric.buildActivity(USDKActivity::class.java, launch).setup().visible().get()
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        // The theme must be set before create; with no title bar the fragment's root height
        // matches the game's 470.
        controller.get().setTheme(android.R.style.Theme_NoTitleBar)
        val activity = controller.create().get()
        val fragment = ViewFragment()
        // commitNow creates the fragment's view at once, so requireView below has a view to
        // return.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        controller.start().resume().visible()

        val calls = mutableListOf<String>()
        fun listener(who: String) = object : KeyboardListener {
            override fun onKeyboardStateChanged(isShown: Boolean, rootViewHeight: Int, keyboardHeight: Int) {
                calls.add("$who $isShown $rootViewHeight $keyboardHeight")
            }
        }
        KeyboardStatusDetector().attachToActivity(game).setListener(listener("activity"))
        KeyboardStatusDetector().attachToFragment(fragment).setListener(listener("fragment"))
        // A default-themed Activity keeps its title bar, and its reported root height is 414, 56
        // less than 470.
        val titled = Robolectric.buildActivity(Activity::class.java).setup().visible().get()
        KeyboardStatusDetector().attachToActivity(titled).setListener(listener("titled"))
        val roots = listOf(game.window.decorView, fragment.requireView(), titled.window.decorView)
        val display = shadowOf(ShadowDisplay.getDefaultDisplay())
        // Each height is drawn twice, so a repeated frame at the same height must not produce a
        // second callback.
        fun draw(keyboard: Int) = repeat(2) {
            display.setHeight(470 - keyboard)
            roots.forEach { it.viewTreeObserver.dispatchOnPreDraw() }
        }

        draw(0)
        // A 50-pixel drop produces no callback; only the 300-pixel drop counts as the keyboard
        // showing.
        draw(50)
        draw(300)
        draw(0)
        // rootViewHeight stays the full height, 470 or 414, while the keyboard height is 300 on
        // show and 0 on hide.
        assertEquals(listOf("activity true 470 300", "fragment true 470 300", "titled true 414 300",
            "activity false 470 0", "fragment false 470 0", "titled false 414 0"), calls)
    }

    @Test
    fun notchUtilOnThisAndroidAndItsVendorSignals() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // On the default device there is no notch, the notch height is -1, and the status bar
        // height is the system dimension.
        assertEquals(false, NotchUtil.hasNotch(activity))
        assertEquals(-1, NotchUtil.getNotchHeight(activity))
        assertEquals(activity.resources.getDimensionPixelSize(com.android.internal.R.dimen.status_bar_height),
            NotchUtil.getStatusBarHeight(activity))

        // display_notch_status set to 1 makes isNotchSettingDisabled false and hasNotch true.
        Settings.Secure.putInt(activity.contentResolver, "display_notch_status", 1)
        assertEquals(false, NotchUtil.isNotchSettingDisabled(activity))
        assertEquals(true, NotchUtil.hasNotch(activity))

        Settings.Secure.putInt(activity.contentResolver, "display_notch_status", 0)
        // With the setting back to 0, the package feature alone still makes hasNotch true.
        shadowOf(activity.packageManager).setSystemFeature("com.oppo.feature.screen.heteromorphism", true)
        assertEquals(true, NotchUtil.hasNotch(activity))
    }
}
