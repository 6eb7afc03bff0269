package io.github.lorvovik.emuhelper.ui.lists

/** How the list is ordered. */
private enum class ListSortMode { NEWEST, NAME, LARGEST }
