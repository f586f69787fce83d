package com.fenriro.sdk.core.ext

/** Returns `this`; used to make a `when` statement exhaustive */
val <T> T.exhaustive: T
    get() = this

/**
 * @return 1 if `this` is `true`, otherwise 0
 */
fun Boolean?.intValue(): Int = if (this == true) 1 else 0
