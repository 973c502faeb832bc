/*
 * Maps a lazy-list index to key applied to items[index].
 */
package com.brimevo.ui.shell

class CardsHomeGridItemsKey(private val key: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return this.key(this.items[index])
    }
}
