package com.fenriro.sdk.veui.data

/** Not enough free space to write the trimmed videos. */
class NoSpaceLeftException : Exception()

/** The trimmed videos are shorter than the editor's minimum. */
class NotEnoughDurationException : Exception()

/** The trimmed videos last less than the minimum or more than the maximum. */
class OutOfRangeDurationException : Exception()

/** The trimmer task was stopped before it finished. */
class StoppedTrimmerTaskException : Exception()

/** The interests for the interest interaction could not be loaded. */
class InterestLoadingException : Exception()
