package io.github.lorvovik.emuhelper.ui.lists

/** Maps an item index to the content type of the item at that position for lazy `items`. */
class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when index is outside items.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
