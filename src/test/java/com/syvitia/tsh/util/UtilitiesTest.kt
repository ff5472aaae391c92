/*
 * Robolectric tests of the util helpers, run against the test application and asserting only on
 * what each helper returns or starts. The first test checks permission checks and the settings
 * intent picked per device maker. The second test makes a round trip through PreferenceStore,
 * SessionCookies and EventBus. The third test checks how SemanticVersion builds its names and
 * labels from a field map.
 */
package com.syvitia.tsh.util

import android.Manifest.permission.CAMERA
import android.Manifest.permission.INTERNET
import android.provider.Settings
import com.syvitia.tsh.version.SemanticVersion
import com.syvitia.unity.USDKActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class UtilitiesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun permissionsAreCheckedAndTheSettingsPageOpens() {
        shadowOf(app).grantPermissions(INTERNET)
        // lacksPermissions is true when any listed permission is missing: INTERNET is granted and
        // CAMERA is not, so the pair gives true and INTERNET alone gives false.
        assertEquals(listOf(true, false), listOf(lacksPermissions(app, INTERNET, CAMERA), lacksPermissions(app, INTERNET)))

        val activity = Robolectric.buildActivity(USDKActivity::class.java).setup().get()
        // The maker is set before each call because the test expects the intent to depend on it: a
        // Google device gets the standard app-details page for this package.
        ShadowBuild.setManufacturer("Google")
        gotoAppPermissionSettingPage(activity)
        val details = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        assertEquals("package:" + app.packageName, details.dataString)

        ShadowBuild.setManufacturer("HUAWEI")
        gotoAppPermissionSettingPage(activity)
        // For HUAWEI the intent names an explicit component instead of an action, so component is
        // non-null here.
        assertEquals("com.huawei.permissionmanager.ui.MainActivity", shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun smallUtilitiesDoAsTheirCommentsSay() {
        assertEquals(USDKActivity::class.java, LaunchActivityFinder.getLaunchActivityClass(app))
        // The bound is exclusive and results are non-negative, so 200 draws are expected to cover
        // exactly 0, 1 and 2.
        assertEquals(setOf(0, 1, 2), (1..200).map { nextRandomInt(3) }.toSet())
        // Text after the last slash: empty for a trailing slash, and the whole string when there
        // is no slash.
        assertEquals(listOf("c.txt", "", "c.txt"), listOf("a/b/c.txt", "dir/", "c.txt").map(::getFileName))
        // A space becomes %20, not +. A plus sign is escaped, ü becomes its UTF-8 bytes, and -_.~
        // stay as they are.
        assertEquals("a%20b%2B%C3%BC-_.~", encode("a b+ü-_.~"))
        // A null context gives an empty name instead of throwing. The other values come from the
        // test manifest.
        assertEquals(listOf("1.0", "", "Kingdoms Mobile"), listOf(getAppVersionName(app), getAppVersionName(null), getAppName(app)))
        assertEquals(1, getAppVersionCode(app))

        val store = PreferenceStore(app, "store")
        // Keys that were never written read as zero, false or the empty string.
        assertEquals(listOf(0, 0L, false, ""), listOf(store.readInt("i"), store.readLong("l"), store.readBoolean("b"), store.readString("s")))
        store.writeInt("i", 3); store.writeLong("l", 4L); store.writeBoolean("b", true); store.writeString("s", "x")
        // A second store with the same name sees the writes, so they reach the shared backing
        // preferences and are not only held by the instance.
        val again = PreferenceStore(app, "store")
        assertEquals(listOf(3, 4L, true, "x", true, false), listOf(again.readInt("i"), again.readLong("l"), again.readBoolean("b"),
            again.readString("s"), again.keyExists("s"), again.keyExists("t")))
        assertEquals(mapOf("i" to 3, "l" to 4L, "b" to true, "s" to "x"), again.getAll())

        assertEquals("none", SessionCookies.getCookie(app, SessionCookies.sessionCookieName, "none"))
        SessionCookies.putCookie(app, SessionCookies.sessionCookieName, "abc")
        assertEquals("abc", SessionCookies.getCookie(app, SessionCookies.sessionCookieName, "none"))

        val fired = mutableListOf<String>()
        // The listener must fire only for its own event name, and never after removeListener,
        // which leaves exactly one entry.
        EventBus.addListener("e", object : EventBus.EventListener { override fun onEvent() { fired.add("e") } })
        EventBus.fireEvent("e"); EventBus.fireEvent("other")
        EventBus.removeListener("e"); EventBus.fireEvent("e")
        assertEquals(listOf("e"), fired)
    }

    @Test
    fun semanticVersionNamesAndLabels() {
        // An empty build is left out, and update "0" counts as no update, so the names carry
        // "Original Release".
        val tsh = SemanticVersion(mapOf("major" to "1", "minor" to "2", "patch" to "0", "pre_release" to "beta.1.0", "build" to "", "update" to "0"))
        assertEquals(listOf("1.2.0-beta.1.0", "1.2.0-beta.1.0", "1.2.0-beta.1.0 Original Release", "beta.1.0"),
            listOf(tsh.coreVersion, tsh.versionNameWithUpdate, tsh.displayName, tsh.releaseLabel))
        // The pre-release "RC 2" is lowercased and dotted to rc.2, and the build follows a +.
        // Update 3 gives a short "SU3" and a long form. releaseLabel keeps the raw pre-release
        // text.
        val update = SemanticVersion(mapOf("major" to "2", "minor" to "0", "patch" to "1", "pre_release" to "RC 2", "build" to "7", "update" to "3"))
        assertEquals(listOf("2.0.1-rc.2+7", "2.0.1-rc.2+7 with SU3", "2.0.1-rc.2+7 with Supplemental Update 3", "RC 2 with Supplemental Update 3"),
            listOf(update.coreVersion, update.versionNameWithUpdate, update.displayName, update.releaseLabel))
        val plain = SemanticVersion(mapOf("major" to "3", "minor" to "1", "patch" to "4"))
        assertEquals(listOf("3.1.4", "3.1.4 Original Release", "Original Release"), listOf(plain.versionNameWithUpdate, plain.displayName, plain.releaseLabel))
        // With no pre-release but an update, the label starts with "Release".
        assertEquals("Release with Supplemental Update 1", SemanticVersion(mapOf("major" to "3", "minor" to "1", "patch" to "4", "update" to "1")).releaseLabel)
    }
}
