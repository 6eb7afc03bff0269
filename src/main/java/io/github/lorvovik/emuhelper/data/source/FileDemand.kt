package io.github.lorvovik.emuhelper.data.source

/** A file's live share of the connection budget, as [RemoteSource.downloadFileSegmented] may be told; nothing reports one yet. */
class FileDemand
