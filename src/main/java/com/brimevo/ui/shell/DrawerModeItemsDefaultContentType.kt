package com.brimevo.ui.shell

/** Default content type of the drawer's lazy items: none. */
object DrawerModeItemsDefaultContentType : (Any?) -> Nothing? {
    /**
     * Ignores the item, so every item gets the same null value.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
