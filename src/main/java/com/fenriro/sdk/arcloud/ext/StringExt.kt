package com.fenriro.sdk.arcloud.ext

internal val String.nameWithoutExtension: String
    get() {
        // Takes the text between the last "/" and the last ".": "effects/Foo.zip" and
        // "http://host/effects/Foo.zip" give "Foo". With no "/", it starts at index 0.
        val effectName = substring(
            lastIndexOf("/") + 1,
            lastIndexOf(".")
        )
        return effectName
    }
