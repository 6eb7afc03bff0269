package io.github.lorvovik.emuhelper.ui.lists

/** Default content type for lazy `items`: every item maps to `null`. */
val NullContentType: (Any?) -> Nothing? = { null }
