package com.brimevo.ui.shell

/** Default content type of the card grid's lazy items: none. */
object CardsHomeGridItemsDefaultContentType : (Any?) -> Nothing? {
    /**
     * Ignores the item, so every item gets the same null value.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
