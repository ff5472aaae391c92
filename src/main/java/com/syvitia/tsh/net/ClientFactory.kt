package com.syvitia.tsh.net

/**
 * 客户端工厂
 */
class ClientFactory {

    /**
     * 创建客户端

     * @return Http客户端
     */
    fun createClient(): TshHttpClient {
        // Each call returns a new client, so sample size, quality, user agent and the tracked
        // connection are not shared.
        return TshHttpClient()
    }

}
