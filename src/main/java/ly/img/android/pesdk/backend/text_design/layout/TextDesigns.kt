/*
 * Defines the text design layouts as assets whose only data is a fixed id, with each subclass
 * passing its own ID constant to the base constructor. Any design can cross a Parcel through the
 * one shared CREATOR. writeToParcel appends the runtime class name after what AbstractAsset
 * writes. The CREATOR skips a string, reads a byte as the temporary flag, then loads the named
 * class by reflection and builds it with its no-argument constructor. So every subclass needs such
 * a constructor, and the read order must match the write order.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.config.AbstractAsset

/** A text design layout: the id by which a text design layer and the text design tool pick it. */
abstract class TextDesign : AbstractAsset {
    constructor(id: String) : super(id)

    constructor(parcel: Parcel) : super(parcel)

    /**
     * Every subclass reports the base class, so all designs share one config type.
     */
    override val configType: Class<out AbstractAsset>
        get() = TextDesign::class.java

    /** The id by which the design's list item finds it (the designs here have no versions). */
    val idWithoutVersion: String
        get() = id

    /** After the id, the design's class: the designs hold nothing else, so the class makes it anew. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Order matters: the CREATOR expects the base fields first and the class name last.
        super.writeToParcel(dest, flags)
        dest.writeString(javaClass.name)
    }

    companion object {
        /** Found by the parcel for every design class (none has a creator of its own). */
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesign> {
            override fun createFromParcel(source: Parcel): TextDesign {
                // The id string is discarded; the subclass constructor supplies the id again.
                source.readString()
                val temporary = source.readByte() != 0.toByte()
                // A name that no longer resolves throws ClassNotFoundException, and a class that
                // isn't a TextDesign fails in asSubclass. A subclass without a no-argument
                // constructor fails in getDeclaredConstructor.
                val design = Class.forName(source.readString()!!).asSubclass(TextDesign::class.java).getDeclaredConstructor().newInstance()
                // The new instance starts from its constructor's defaults, so the flag read from
                // the parcel is applied afterwards.
                if (temporary) design.flagAsTemporary()
                return design
            }

            override fun newArray(size: Int) = arrayOfNulls<TextDesign>(size)
        }
    }
}

/**
 * Each subclass holds nothing but its ID constant, which becomes the asset id; changing the
 * constant changes the id the design is found by.
 */
class TextDesignBlocks : TextDesign(ID) {
    companion object {
        const val ID = "brivatix_text_design_blocks"
    }
}

class TextDesignBlocksCondensed : TextDesign(ID) {
    companion object {
        const val ID = "brivatix_text_design_blocks_condensed"
    }
}

class TextDesignBlocksLight : TextDesign(ID) {
    companion object {
        const val ID = "brivatix_text_design_blocks_light"
    }
}

class TextDesignCelebrate : TextDesign(ID) {
    companion object {
        const val ID = "brivatix_text_design_celebrate"
    }
}

class TextDesignCelebrateSimple : TextDesign(ID) {
    companion object {
        const val ID = "brivatix_text_design_celebrate_simple"
    }
}

class TextDesignEqualWidth : TextDesign(ID) {
    companion object {
        const val ID = "brivatix_text_design_equal_width"
    }
}

class TextDesignEqualWidthFat : TextDesign(ID) {
    companion object {
        const val ID = "brivatix_text_design_equal_width_fat"
    }
}

class TextDesignMasked : TextDesign(ID) {
    companion object {
        const val ID = "brivatix_text_design_masked"
    }
}

class TextDesignMaskedBadge : TextDesign(ID) {
    companion object {
        const val ID = "brivatix_text_design_masked_badge"
    }
}

class TextDesignMaskedSpeechBubble : TextDesign(ID) {
    companion object {
        const val ID = "brivatix_text_design_masked_speech_bubble"
    }
}

class TextDesignMaskedSpeechBubbleComic : TextDesign(ID) {
    companion object {
        const val ID = "brivatix_text_design_masked_speech_bubble_comic"
    }
}

class TextDesignMultiline : TextDesign(ID) {
    companion object {
        const val ID = "brivatix_text_design_multiline"
    }
}

class TextDesignParticles : TextDesign(ID) {
    companion object {
        const val ID = "brivatix_text_design_particles"
    }
}

class TextDesignRotated : TextDesign(ID) {
    companion object {
        const val ID = "brivatix_text_design_rotated"
    }
}

class TextDesignSunshine : TextDesign(ID) {
    companion object {
        const val ID = "brivatix_text_design_sunshine"
    }
}

class TextDesignWatercolor : TextDesign(ID) {
    companion object {
        const val ID = "brivatix_text_design_watercolor"
    }
}
