/*
 * Outcome of a next-page load, held in NetworkState's status.
 */
package org.daldazo.vision.fenriro.paging

enum class Status { RUNNING, SUCCESS, FAILED }
