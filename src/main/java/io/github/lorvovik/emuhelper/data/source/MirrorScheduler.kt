package io.github.lorvovik.emuhelper.data.source

/** Cross-file mirror scheduling handle taken by [RemoteSource.downloadFileSegmented]; nothing schedules yet. */
class MirrorScheduler
