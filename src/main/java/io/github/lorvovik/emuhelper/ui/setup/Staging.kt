package io.github.lorvovik.emuhelper.ui.setup

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.io.IOException
import java.io.InputStream

/** The chosen staging folder as a document tree (a plain file: Uri is taken as a directory). */
internal fun stagingTree(context: Context, folder: Uri): DocumentFile? =
    if (folder.scheme == "file") DocumentFile.fromFile(File(folder.path!!)) else DocumentFile.fromTreeUri(context, folder)

/** Short label of the staging folder for the screens. */
internal fun folderLabel(folder: Uri?): String = folder?.lastPathSegment ?: "not chosen"

/** <staging>/<emulator>/<sub>/, created when missing. */
internal fun stagingDir(context: Context, folder: Uri, emulator: String, sub: String): DocumentFile {
    val root = stagingTree(context, folder) ?: throw IOException("The staging folder cannot be opened")
    val emuDir = root.findFile(emulator) ?: root.createDirectory(emulator)
        ?: throw IOException("Cannot create $emulator in the staging folder")
    return emuDir.findFile(sub) ?: emuDir.createDirectory(sub)
        ?: throw IOException("Cannot create $emulator/$sub in the staging folder")
}

/** The name of a picked document. */
internal fun displayName(context: Context, uri: Uri): String =
    DocumentFile.fromSingleUri(context, uri)?.name ?: uri.lastPathSegment.orEmpty()

/** Writes [input] to [dir]/[name], replacing a file of that name. */
internal fun writeFile(context: Context, dir: DocumentFile, name: String, input: InputStream) {
    dir.findFile(name)?.delete()
    // A plain-file tree would add the MIME type's extension (".bin") to the name, so it is written directly.
    val target = if (dir.uri.scheme == "file") Uri.fromFile(File(dir.uri.path!!, name))
        else dir.createFile("application/octet-stream", name)?.uri ?: throw IOException("Cannot create $name")
    val output = context.contentResolver.openOutputStream(target)
        ?: throw IOException("Cannot write $name")
    output.use { input.copyTo(it) }
}
