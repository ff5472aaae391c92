/*
 * Returns a logged random integer from a new Random.
 */
@file:JvmName("RandomUtils")

package com.syvitia.tsh.util

import android.util.Log
import java.util.Random

val tag = "RandomUtils"

/**
 * 生成随机整数，取值范围 [0, randomRange)
 */
fun nextRandomInt(randomRange: Int) : Int {
    // nextInt throws IllegalArgumentException when randomRange is zero or negative.
    val randomInt = Random().nextInt(randomRange)
    Log.i(tag, "randomInt:$randomInt")
    return randomInt
}
