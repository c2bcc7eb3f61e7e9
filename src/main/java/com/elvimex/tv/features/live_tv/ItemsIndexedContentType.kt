/*
 * Gives every list index a null content type; an out-of-range index still throws.
 */
package com.elvimex.tv.features.live_tv

class ItemsIndexedContentType(
    private val list: List<Any>,
): (Int) -> Any? {

    override fun invoke(
        index: Int,
    ): Any? = list.get(
        index,
    ).let { null }
}
