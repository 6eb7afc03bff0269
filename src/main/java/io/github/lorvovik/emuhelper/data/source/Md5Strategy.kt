package io.github.lorvovik.emuhelper.data.source

/** How a finished file's MD5 is obtained; see [decideMd5Strategy]. */
enum class Md5Strategy { FULL_ONLY, INCREMENTAL_THEN_FULL }
