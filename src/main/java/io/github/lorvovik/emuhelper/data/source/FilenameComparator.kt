/*
 * Orders download tasks ascending by filename, using the filenames' natural ordering via
 * compareValues.
 */
package io.github.lorvovik.emuhelper.data.source

import io.github.lorvovik.emuhelper.data.model.DownloadTask

internal class FilenameComparator : Comparator<DownloadTask> {
    override fun compare(a: DownloadTask, b: DownloadTask): Int = compareValues(a.filename, b.filename)
}
