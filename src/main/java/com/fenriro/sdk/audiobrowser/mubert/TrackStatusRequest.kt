/*
 * Summarises a status reply as one line. An error takes precedence, null data counts as no tasks,
 * and only requested task IDs are counted.
 */
package com.fenriro.sdk.audiobrowser.mubert

const val REQUEST_TRACK_STATUS = "TrackStatus"

fun TrackStatusResponse.debugInfo(requestedTaskIds: Set<String>): String {
    return if (error == null) {
        val tasks = data?.tasks ?: emptyList()
        val inProgress = tasks
            .filter { requestedTaskIds.contains(it.taskId) && it.statusCode == GenerateStatus.IN_PROGRESS.code }.size
        val done = tasks
            .filter { requestedTaskIds.contains(it.taskId) && it.statusCode == GenerateStatus.DONE.code }.size
        // Tasks with other status codes or unrequested IDs fall in neither count, so a non-empty
        // list can still report 0 and 0.
        if (tasks.isEmpty()) {
            "List of tasks is empty"
        } else {
            "inProgress : $inProgress, done : $done"
        }
    } else {
        "Error: $error"
    }
}
