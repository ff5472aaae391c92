/*
 * Holds an item's id, file path and image settings; getCompressQuality and getQuality both return
 * the same private quality field.
 */
package com.syvitia.tsh.image

data class Image(
    var itemId: String,
    var path: String,
    private var inSampleSize: Int,
    private var quality: Int,
    var maxSize: Int
) {
    fun getInSampleSize(): Int {
        return inSampleSize
    }

    fun setInSampleSize(inSampleSize: Int) {
        this.inSampleSize = inSampleSize
    }

    fun setQuality(quality: Int) {
        this.quality = quality
    }

    fun getCompressQuality(): Int {
        return quality
    }

    /**
     * Returns maxSize, which is also publicly settable.
     */
    fun getMaxDimension(): Int {
        return maxSize
    }

    fun getQuality(): Int {
        return quality
    }
}
