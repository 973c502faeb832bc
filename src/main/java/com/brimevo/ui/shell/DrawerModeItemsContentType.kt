/*
 * Maps a lazy-list index to contentType applied to items[index].
 */
package com.brimevo.ui.shell

class DrawerModeItemsContentType(private val contentType: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return this.contentType(this.items[index])
    }
}
