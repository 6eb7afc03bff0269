package io.github.lorvovik.emuhelper.ui.common

/** Region of a game as read from its file name; the picker shows one chip per entry, in this order. */
enum class Region { USA, EUROPE, JAPAN, WORLD, OTHER }
