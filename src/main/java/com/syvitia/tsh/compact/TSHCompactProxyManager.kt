/*
 * Holds one process-wide TSHCompactProxy. sharedInstance creates the single manager lazily under a
 * lock, and getTSHCompactProxy gives the proxy set last, or null before any is set.
 */
package com.syvitia.tsh.compact

class TSHCompactProxyManager private constructor() {

    companion object {
        private var instance: TSHCompactProxyManager? = null

        @JvmStatic
        @Synchronized
        fun sharedInstance(): TSHCompactProxyManager {
            if (instance == null) {
                instance = TSHCompactProxyManager()
            }
            return instance!!
        }
    }

    private var compactProxy: TSHCompactProxy? = null

    fun setTSHCompactProxy(compactProxy: TSHCompactProxy) {
        this.compactProxy = compactProxy
    }

    fun getTSHCompactProxy(): TSHCompactProxy? {
        return compactProxy
    }
}
