/*
 * Unpacks a zip archive into the folder that holds it and returns the top-level folder named after
 * the archive. Every entry's canonical path must stay under that folder, or the whole unpack
 * fails. Entries whose names contain an excluded marker are skipped. Directory entries replace any
 * folder already at their path. The archive must yield a folder with the zip's base name, so
 * Foo.zip must contain Foo/.
 */
package com.fenriro.sdk.arcloud.ext

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipException
import java.util.zip.ZipInputStream

/**
 * Matching is a case-insensitive substring test, so an entry such as "__MACOSX/Foo/x.png" is
 * skipped.
 */
private val EXCLUDE_DIR = HashSet<String>(2).apply {
    add("__MACOSX")
    add("Ds_Store")
}

private fun excludeDir(filename: String): Boolean {
    return EXCLUDE_DIR.any { filename.contains(it, true) }
}

@Suppress("SameParameterValue")
private fun makeDirs(path: String?) {
    if (path != null) {
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }
    }
}

@Suppress("SpellCheckingInspection")
@Throws(IOException::class, UnpackFileException::class, ZipException::class, NullPointerException::class)
internal fun unpackZip(zipFile: File): File {
    val inputStream = FileInputStream(zipFile)
    val bytes = ByteArray(1024)

    // Falls back to the zip's own path when it has no parent.
    val dirPath = File(zipFile.parent ?: zipFile.path).canonicalPath

    val zipInputStream = ZipInputStream(BufferedInputStream(inputStream))
    zipInputStream.use { zis ->
        // Get the first file
        var zipEntry = zis.nextEntry
        var fileName: String
        var newFile: File
        while (zipEntry != null) {
            fileName = zipEntry.name
            newFile = File("$dirPath/$fileName")
            val path = newFile.canonicalPath
            // The trailing separator stops a sibling such as "/data/effects2" from passing as
            // "/data/effects". An entry like "../x" resolves outside and throws before anything is
            // written.
            if (!path.startsWith(dirPath + File.separator)) {
                throw UnpackFileException()
            }
            if (excludeDir(fileName)) {
                // skip entries matching `EXCLUDE_DIR`
                zipEntry = zis.nextEntry
                continue
            }

            if (zipEntry.isDirectory) {
                if (newFile.exists()) {
                    // Clears any existing folder at this path before it is recreated.
                    newFile.deleteRecursively()
                }
                newFile.mkdirs()
            } else {
                // Creates parent folders, because the archive may list a file without its
                // directory entry first.
                makeDirs(newFile.parent)
                val fileOutputStream = FileOutputStream("$dirPath/$fileName")
                try {
                    var len: Int
                    // read returns -1 at the end of the current entry, not the end of the archive.
                    while (zis.read(bytes).also { len = it } != -1) {
                        fileOutputStream.write(bytes, 0, len)
                    }
                } finally {
                    fileOutputStream.close()
                }
                zis.closeEntry()
            }
            zipEntry = zis.nextEntry
        }

        // The archive is expected to contain a folder named after the zip file
        val folderFile = File("$dirPath/${zipFile.nameWithoutExtension}")
        val folderPath = folderFile.canonicalPath
        // The folder must exist after unpacking, or the archive is rejected.
        if (!folderPath.startsWith(dirPath) || !folderFile.exists()) {
            throw UnpackFileException()
        }
        return folderFile
    }
}
