package com.fenriro.sdk.arcloud.ext

internal val String.nameWithoutExtension: String
    get() {
        // Takes the text between the first "/" and the first ".": "effects/Foo.zip" gives "Foo".
        // With no "/", it starts at index 0.
        val effectName = substring(
            indexOf("/") + 1,
            indexOf(".")
        )
        return effectName
    }
