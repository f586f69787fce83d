package com.obreza.video.edit

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.databinding.DataBindingUtil
import app.trimmer.LayoutResources
import app.trimmer.ProgressDialog
import com.obreza.video.edit.databinding.ActivityTrimmerBinding
import java.io.File
import listeners.VideoTrimmingListener
import org.obreza.R

/**
 * The video trimmer screen that trimVideo opens. The video comes as EXTRA_VIDEO_URI, or as the file
 * EXTRA_VIDEO_PATH served under the provider EXTRA_AUTHORITY. Save trims the selected range; the
 * screen then finishes with RESULT_OK and the trimmed file's Uri as its data. Back finishes it
 * without a result.
 */
class TrimmerActivity : AppCompatActivity(), VideoTrimmingListener {

    lateinit var binding: ActivityTrimmerBinding
    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, LayoutResources.activity_trimmer)
        @Suppress("DEPRECATION")
        val videoUri = intent.getParcelableExtra<Uri>("EXTRA_VIDEO_URI")
            ?: FileProvider.getUriForFile(this, intent.getStringExtra("EXTRA_AUTHORITY")!!, File(intent.getStringExtra("EXTRA_VIDEO_PATH")!!))
        binding.videoTrimmer.listener = this
        binding.videoTrimmer.setVideoURI(videoUri)
        binding.backLayout.setOnClickListener { finish() }
        binding.saveText.setOnClickListener { binding.videoTrimmer.trimVideo() }
    }

    override fun onTrimStarted() {
        val dialog = progressDialog ?: ProgressDialog(this).also {
            it.message = getString(R.string.trimmer_trimming)
            progressDialog = it
        }
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    override fun onFinishedTrimming(uri: Uri?) {
        progressDialog?.dismiss()
        if (uri == null) {
            Toast.makeText(this, R.string.trimmer_failed, Toast.LENGTH_SHORT).show()
            return
        }
        setResult(Activity.RESULT_OK, Intent().setData(uri))
        finish()
    }

    override fun onErrorWhileViewingVideo(what: Int, extra: Int) {
        Toast.makeText(this, R.string.trimmer_cannot_play, Toast.LENGTH_SHORT).show()
        finish()
    }
}
