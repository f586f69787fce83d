/*
 * Moves a typed value in and out of an Intent's extras. read chooses the decoding from the
 * requested type, and write chooses the encoding from the runtime value. Enums are stored by name,
 * and Parcelables and Strings as they are.
 */
package ly.img.android.pesdk.kotlin_extension

import android.content.Intent
import android.os.Parcelable
import kotlin.reflect.KClass

/** Reads and writes typed intent extras: enums by name, parcelables as they are. */
object IntentHelper {

    @JvmStatic
    fun read(intent: Intent, key: String, type: KClass<*>): Any? {
        val javaType = type.java
        return when {
            // A name that matches no constant reads as null, as does a missing key.
            javaType.isEnum -> intent.getStringExtra(key)?.let { name -> javaType.enumConstants?.firstOrNull { (it as Enum<*>).name == name } }
            Parcelable::class.java.isAssignableFrom(javaType) -> {
                // Sets the class loader first so the extras can find the parcelable's class.
                intent.setExtrasClassLoader(javaType.classLoader)
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<Parcelable>(key)
            }
            else -> intent.extras?.get(key)
        }
    }

    @JvmStatic
    fun write(intent: Intent, key: String, type: KClass<*>, value: Any?) {
        when (value) {
            // A null value removes the key, so a later read returns null; types other than those
            // listed throw.
            null -> intent.removeExtra(key)
            is Enum<*> -> intent.putExtra(key, value.name)
            is Parcelable -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Can not put a ${type.java.name} into an intent")
        }
    }
}
