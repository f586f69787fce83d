package ly.img.android.pesdk.backend.text_design.layout.legacy

import ly.img.android.pesdk.backend.text_design.layout.TextDesign

/* The text design layouts as they were in version 3.5.0, kept for settings saved with it. */

class TextDesignBlocksLight_V3_5_0 : TextDesign(ID) {
    companion object {
        const val ID = "brivatix_text_design_blocks_light_v3_5_0"
    }
}

class TextDesignSunshine_V3_5_0 : TextDesign(ID) {
    companion object {
        const val ID = "brivatix_text_design_sunshine_v3_5_0"
    }
}
