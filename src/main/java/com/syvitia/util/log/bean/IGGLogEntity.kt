package com.syvitia.util.log.bean

/**
 * One log call: interceptors may rewrite msg before it is formatted.
 */
class IGGLogEntity(
    var msg: String,
    val throwable: Throwable?,
    val threadName: String,
    val logLevel: IGGLogLevel,
    val traceInfo: String
)
