package io.github.lorvovik.emuhelper.data.source

import java.io.IOException

/** Signals a download whose data can't be trusted. */
internal class CorruptDownloadException(message: String) : IOException(message)
