package ly.img.android.pesdk.utils

import androidx.annotation.ArrayRes
import ly.img.android.BRIVATIX

/** Reads the editor's configuration resources. */
object ResourceUtils {
    /**
     * The classes a string array names, in order; an item that names another array resource
     * stands for that array's classes. Each class must be the base class or extend it.
     */
    @JvmStatic
    fun <T> recursiveClassArrayLoad(@ArrayRes arrayRes: Int, baseClass: Class<T>): List<Class<out T>> {
        val resources = BRIVATIX.getAppResource()
        val result = ArrayList<Class<out T>>()
        for (item in resources.getStringArray(arrayRes)) {
            val nestedArray = resources.getIdentifier(item, "array", BRIVATIX.getAppContext().packageName)
            if (nestedArray != 0) {
                result.addAll(recursiveClassArrayLoad(nestedArray, baseClass))
            } else {
                result.add(Class.forName(item).asSubclass(baseClass))
            }
        }
        return result
    }
}
