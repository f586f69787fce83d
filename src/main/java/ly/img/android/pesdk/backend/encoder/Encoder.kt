package ly.img.android.pesdk.backend.encoder

import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.FileNotFoundException
import java.io.OutputStream
import ly.img.android.BRIVATIX

class Encoder {
  companion object {
    @JvmStatic
    fun createOutputStream(uri: Uri): OutputStream? = BRIVATIX.getAppContext().contentResolver.openOutputStream(uri)

    /**
     * Opens the file read-write ("rw"); returns null when the resolver gives no descriptor. The
     * caller closes the descriptor once it is done with the file.
     */
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun getFileDescriptor(uri: Uri): ParcelFileDescriptor? = BRIVATIX.getAppContext().contentResolver.openFileDescriptor(uri, "rw")
  }
}
