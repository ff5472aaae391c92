package com.syvitia.util.log.bean

import android.util.Log

enum class IGGLogLevel(val levelName: String, val priority: Int) {
    DEBUG("DEBUG", Log.DEBUG),
    INFO("INFO", Log.INFO),
    ERROR("ERROR", Log.ERROR)
}
