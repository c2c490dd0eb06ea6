/*
 * Holds the process-wide license: initialize creates the native license handle from a token,
 * parses its JSON into a License and sends one init analytics event. Feature checks such as
 * supportsVisualEffect read that parsed License and throw until initialize has succeeded. The
 * validity status is fetched once and cached until release. Release clears the handle, license,
 * token and cached status so initialize can run again.
 */
package com.fenriro.sdk.core.license

import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.x_license_utils.Informer
import com.fenriro.sdk.x_license_utils.LicenseManager
import com.fenriro.sdk.x_license_utils.LicenseStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

@Suppress("MemberVisibilityCanBePrivate")
object FenriroLicenseManager : AnalyticsSender {

    const val TAG = "ExamplecorpLicense"
    const val ERR_MESSAGE_LICENSE_INVALID =
        "Your license has been revoked or expired. Please contact Examplecorp https://examplecorp.example/faq/kb-tickets/new"

    @Volatile
    private var licenseManager: LicenseManager? = null
    private var currentLicense: License? = null
    private var sessionLicenseState: LicenseStatus? = null
    /**
     * Reading this before the first initialize throws UninitializedPropertyAccessException;
     * release sets it to an empty string instead.
     */
    lateinit var token: String

    private const val EVENT_INIT = "init"
    private const val EVENT_INIT_PE = "init_pe"

    /**
     * A load failure is only logged, so the object still initializes and errors surface later from
     * the license calls.
     */
    init {
        try {
            System.loadLibrary("bnb_license_utils")
        } catch (t: Throwable) {
            SdkLogger.error(TAG, "Cannot load license library", t)
        }
    }

    /**
     * Asynchronously determine current license status
     */
    @Synchronized
    @JvmStatic
    fun getLicenseState(callback: LicenseStateCallback) {
        // The status is looked up only on the first call after initialize or release; with no
        // handle it stays null, so the callback gets false and the lookup is tried again next
        // time.
        GlobalScope.launch {
            if (sessionLicenseState == null) {
                sessionLicenseState = licenseManager?.isExpired()
            }

            withContext(Dispatchers.IO) {
                callback.onLicenseState(sessionLicenseState ==
                        LicenseStatus.VALID)
            }
        }
    }

    private fun sendSkdInitializedEvent() {
        currentLicense?.run {
            // Only a license with the photo editor and neither the video editor nor playback sends
            // init_pe, gated by collectStats; every other mix sends init, gated by
            // collectVEAnalytics.
            if (supportsPhotoEditor
                && !supportsVeSdk
                && !supportsPlaybackApi
            ) {
                processEvent(
                    collectStats,
                    EVENT_INIT_PE,
                    JSONObject(buildPhotoEditorSdkInfo()).toString()
                )
            } else {
                processEvent(
                    collectVEAnalytics,
                    EVENT_INIT,
                    JSONObject(buildEditorSdkInfo()).toString()
                )
            }
        }
    }

    @JvmStatic
    fun supportsPostProcessingEffect(effectId: Long): Boolean {
        return getLicense().postProcessingEffects.contains(effectId)
    }

    @JvmStatic
    fun supportsVisualEffect(effectId: Long): Boolean {
        // With supportsAutoCut every id passes; otherwise this is the same membership test as
        // supportsPostProcessingEffect.
        return if (getLicense().supportsAutoCut) {
            true
        } else {
            getLicense().postProcessingEffects.contains(effectId)
        }
    }

    fun getLicense(): License = currentLicense ?: throw IllegalArgumentException(
        "SDK License is unknown!\n           Please initialize SDK"
    )

    @get:JvmName("license")
    val license: License get() = getLicense()

    @Synchronized
    fun initialize(token: String): Boolean {
        // A second call returns true without using the new token.
        if (licenseManager != null) {
            return true
        }

        SdkLogger.debug(TAG, "Init license with token")

        val allow = true
        return try {
            licenseManager = LicenseManager.create(token)
            this.token = token

            currentLicense = LicenseJsonParser.parse(licenseManager?.getJson() ?: "")
            sendSkdInitializedEvent()

            allow
        } catch (e: Exception) {
            SdkLogger.error(
                TAG,
                "Cannot create license. Please check your token or contact Examplecorp support",
                e
            )

            !allow
        }
    }

    suspend fun isLicenseValid(): Boolean {
        if (sessionLicenseState == null) {
            sessionLicenseState = licenseManager?.isExpired()
        }

        return sessionLicenseState == LicenseStatus.VALID
    }

    override fun processEvent(productSupportAnalytics: Boolean, key: String, value: String) {
        // The flag comes from the License field chosen in sendSkdInitializedEvent, so a license
        // that turns collection off sends nothing.
        if (productSupportAnalytics) {
            SdkLogger.debug(TAG, "Send event = $key, value = $value")
            Informer.sendEvent(licenseManager, key, value)
        }
    }

    @Synchronized
    fun release() {
        SdkLogger.debug(TAG, "Release license")
        licenseManager = null
        currentLicense = null
        token = ""
        sessionLicenseState = null
    }
}
