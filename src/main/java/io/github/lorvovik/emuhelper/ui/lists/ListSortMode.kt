package io.github.lorvovik.emuhelper.ui.lists

/** How the list is ordered. */
internal enum class ListSortMode { NEWEST, NAME, LARGEST }
