/*
 * Parses a map of version parts into a semantic version and renders it in several display forms.
 * major, minor and patch must be present and numeric, pre_release and build are optional, and a
 * missing update leaves the update level at 0. versionNameWithUpdate and displayName build on
 * coreVersion, while releaseLabel builds on the pre-release text; each adds update wording when
 * the level is above zero.
 */
package com.syvitia.tsh.version

import android.text.TextUtils
import java.util.Locale

class SemanticVersion(val fields: Map<String, String>) {
    private var major  = 0
    private var minor = 0
    private var patch = 0

    private var preRelease: String? = null
    private var build: String? = null
    private var updateLevel = 0

    private var preReleaseLabel: String? = null

    init {
        // A missing key fails the non-null assertion, and non-numeric text makes toInt throw, so
        // either one stops construction.
        major = fields["major"]!!.toInt()
        minor = fields["minor"]!!.toInt()
        patch = fields["patch"]!!.toInt()

        preRelease = fields["pre_release"]
        build = fields["build"]

        if (fields["update"] != null) {
            updateLevel = fields["update"]!!.toInt()
        }
        preRelease?.let {
            preReleaseLabel = formatPreRelease(it)
        }
    }

    // 格式化,方便理解
    private fun formatPreRelease(label: String): String {
        // Only a label with exactly one space is rewritten: "Beta 2" becomes "beta.2", while
        // "beta.1.0" has no space and comes back unchanged.
        val components = label.split(' ')
        return if (components.size == 2) {
            "${components[0].lowercase(Locale.getDefault())}.${components[1]}"
        } else {
            label
        }
    }

    /*
    Class public method
    */
    val versionNameWithUpdate: String
        get() {
            val coreVersion = coreVersion
            // With update 0 the core version is returned alone; with update 2 it would read
            // 1.2.0-beta.1.0 with SU2.
            return if (updateLevel > 0) {
                "$coreVersion with SU$updateLevel"
            } else {
                coreVersion
            }
        }

    val releaseLabel: String?
        get() {
            // Uses the raw pre-release text, not the formatted label, when present; otherwise the
            // base depends on the update level, so no pre-release and update 0 gives Original
            // Release.
            val base = "${preRelease ?: if (updateLevel > 0) {
                "Release"
            } else {
                "Original Release"
            }}"
            return if (updateLevel > 0) {
                "$base with Supplemental Update $updateLevel"
            } else {
                base
            }
        }

    val displayName: String
        get() {
            val coreVersion = coreVersion
            // Unlike releaseLabel, this adds no pre-release wording beyond coreVersion and always
            // ends with either the update number or Original Release.
            return if (updateLevel > 0) {
                "$coreVersion with Supplemental Update $updateLevel"
            } else {
                "$coreVersion Original Release"
            }
        }

    val coreVersion: String
        get() {
            val base =
                "$major.$minor.$patch"
            val versionBuilder = StringBuilder(base)

            // isEmpty treats null and empty alike, so the empty build string adds no + suffix.
            if (!TextUtils.isEmpty(preRelease)) {
                versionBuilder.append("-$preReleaseLabel")
            }
            if (!TextUtils.isEmpty(build)) {
                versionBuilder.append("+$build")
            }
            return versionBuilder.toString()
        }
}
