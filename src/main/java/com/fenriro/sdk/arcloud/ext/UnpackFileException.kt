package com.fenriro.sdk.arcloud.ext

/** An effect archive is unsafe (an entry outside its folder) or lacks the folder named after it. */
class UnpackFileException : Exception()
