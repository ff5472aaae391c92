package com.syvitia.util.log.format

import android.util.Log
import com.syvitia.util.log.bean.IGGLogEntity

interface IGGLogFormat {
    fun toFormatMessage(entity: IGGLogEntity): String

    fun getStackTraceString(throwable: Throwable?): String = Log.getStackTraceString(throwable)
}
