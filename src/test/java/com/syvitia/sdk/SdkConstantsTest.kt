/*
 * Checks the SDK's static configuration helpers: environment switching in IGGEnvHelper, URL
 * templates and manifest-driven host maps in IGGURLHelper, and the login-type mapping and game id
 * list in IGGSDKConstant. The helpers hold their state statically, so the tests set the
 * environment and manifest meta-data explicitly and read the resulting private maps back through
 * ReflectionHelpers.
 */
package com.syvitia.sdk

import com.syvitia.sdk.IGGSDKConstant.IGGLoginType
import com.syvitia.sdk.utils.common.IGGURLHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class SdkConstantsTest {

    @Test
    fun envPicksTheClusterUrlAndUrlHelperBuildsTheServiceUrls() {
        // A URLCluster holds one URL per environment; reading url returns the one for the
        // environment most recently set by switchEnv.
        val cluster = IGGEnvHelper.URLCluster("dev", "test", "product")
        // 7 is not an environment constant; its result being "product" rather than the previous
        // "test" shows that an unknown value selects product.
        val urls = listOf(IGGEnvHelper.ENV_DEV, IGGEnvHelper.ENV_TEST, 7, IGGEnvHelper.ENV_PRODUCT)
            .map { IGGEnvHelper.switchEnv(it); cluster.url }
        assertEquals(listOf("dev", "test", "product", "product"), urls)

        // Templates are format strings; the auditing variant takes a third argument, rendered as
        // for_audting=1.
        assertEquals("https://accounts.example/embed/entry?scenario=sign_in&timezone=UTC&for_audting=1",
            String.format(IGGURLHelper.getIGGPassportAuthURLWtihAudting(), "sign_in", "UTC", 1))
        assertEquals("https://accounts.example/embed/entry?scenario=bind&timezone=UTC",
            String.format(IGGURLHelper.getIGGPassportAuthURL(), "bind", "UTC"))
        assertEquals("https://accounts.example/embed/result", IGGURLHelper.getIGGPassportResultURL())
        // The given path is appended to a plain http host.
        assertEquals("http://push.vendor.example/api/register_device.php",
            IGGURLHelper.getDeviceRegisterAPI("/api/register_device.php"))
        // A null middle argument is written as the text "null" in the path.
        assertEquals("https://verify.portal.example/api/v1/get-verify-state/key/null/1051019902",
            IGGURLHelper.getRealNameVerificationURL("key", null, "1051019902"))
    }

    @Test
    fun initMapsReadsTheManifestMetaData() {
        val app = RuntimeEnvironment.getApplication()
        // Mutating this ApplicationInfo changes the meta-data that initMaps will read from the
        // package manager.
        val appInfo = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
        val meta = appInfo.metaData
        meta.putString(IGGURLHelper.IGG_FAMILY_HOST, "other.example")
        meta.remove(IGGURLHelper.EU_IDC)

        // The second call, with no meta-data at all, must neither throw nor clear the host set by
        // the first.
        IGGURLHelper.initMaps(app)
        appInfo.metaData = null
        IGGURLHelper.initMaps(app)

        // The IGG host comes from meta-data, and FP keeps "partner.example" without any meta-data
        // entry.
        assertEquals(mapOf(IGGSDKConstant.IGGFamily.IGG to "other.example", IGGSDKConstant.IGGFamily.FP to "partner.example"),
            ReflectionHelpers.getStaticField<Map<*, *>>(IGGURLHelper::class.java, "hostsMap"))
        // EU still maps to "-eu." even though its meta-data key was removed.
        assertEquals(mapOf(IGGSDKConstant.IGGIDC.TW to "-tw.", IGGSDKConstant.IGGIDC.SG to "-sg.", IGGSDKConstant.IGGIDC.EU to "-eu."),
            ReflectionHelpers.getStaticField<Map<*, *>>(IGGURLHelper::class.java, "idcsMap"))
    }

    @Test
    fun loginTypesMapBothWaysAndConstantsHold() {
        // Each constant after the first must survive the round trip from type to value string and
        // back.
        for (type in IGGLoginType.values().drop(1)) {
            assertEquals(type, IGGLoginType.getInstanceFromTypeName(IGGLoginType.getLoginTypeValue(type)))
        }
        assertEquals("", IGGLoginType.getLoginTypeValue(IGGLoginType.NONE))
        // GOOGLE_PLAY's value string is "googleplus", not the enum name.
        assertEquals("googleplus", IGGLoginType.getLoginTypeValue(IGGLoginType.GOOGLE_PLAY))
        assertEquals("email", IGGLoginType.getLoginTypeValue(IGGLoginType.Email))
        // null, "Facebook" and the ALL_TYPE constant match no value string, and lookup answers
        // NONE instead of throwing.
        for (name in listOf(null, "Facebook", IGGSDKConstant.ThirdAccountPlatformType.ALL_TYPE)) {
            assertEquals(IGGLoginType.NONE, IGGLoginType.getInstanceFromTypeName(name))
        }
        assertEquals("google_play", IGGSDKConstant.PaymentType.GOOGLE_PLAY.getName())
        val ids = IGGSDKConstant.LO_GAME_IDS.split(",")
        // The set size means 40 distinct ids.
        assertEquals(40, ids.toSet().size)
        // Each id is "105" followed by seven digits, and the list includes the id used throughout
        // these tests.
        assertEquals(true, ids.all { it.matches(Regex("105\\d{7}")) } && "1051019902" in ids)
    }
}
