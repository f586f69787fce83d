/*
 * Fixed integer ids for editor effect kinds. As const vals they are inlined wherever they are
 * used.
 */
package com.fenriro.sdk.veui.domain

const val EDITOR_EFFECT_TYPE_ID_COLOR = 1000
const val EDITOR_EFFECT_TYPE_ID_MASK = 1001
const val EDITOR_EFFECT_TYPE_ID_VISUAL = 2001
const val EDITOR_EFFECT_TYPE_ID_TIME = 2002
const val EDITOR_EFFECT_TYPE_ID_EQUALIZER = 2004
const val EDITOR_EFFECT_TYPE_ID_AUTO_CUT_MUSIC = 2005
const val EDITOR_EFFECT_TYPE_ID_RECOMMENDED_SOUNDS_VOLUME = 2006
