package com.fenriro.sdk.veui.data.captions

import com.fenriro.sdk.veui.captions.CaptionsLanguage
import java.io.File

/**
 * Two-step flow: the location from a successful upload is the input to transcribe.
 */
internal interface CaptionsLoader {

    /**
     * Uploads data [audioSource] with placed [key] to the cloud storage and gets the uploaded file [CaptionsUploadResult.Success.location]
     * @param audioSource Audio file to upload
     * @param language Captions language
     * @param key File key
     */
    suspend fun upload(audioSource: File, language: CaptionsLanguage, key: String): CaptionsUploadResult

    /**
     * Transcribes source [location] and returns generated captions
     * @param location Location of the uploaded file
     */
    suspend fun transcribe(location: String): LoadCaptionsResult
}
