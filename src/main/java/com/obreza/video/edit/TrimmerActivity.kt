package com.obreza.video.edit

import androidx.appcompat.app.AppCompatActivity

/** The video trimmer screen that trimVideo opens. */
class TrimmerActivity : AppCompatActivity()
