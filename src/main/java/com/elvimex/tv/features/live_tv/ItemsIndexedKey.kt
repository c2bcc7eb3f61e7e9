/*
 * Builds each item key by passing the index and that index's list element to the supplied
 * function.
 */
package com.elvimex.tv.features.live_tv

class ItemsIndexedKey(
    private val key: (Int, Any) -> Any,
    private val list: List<Any>
): (Int) -> Any {

    override fun invoke(
        index: Int
    ): Any = key(
        index,
        list.get(
            index,
        ),
    )
}
