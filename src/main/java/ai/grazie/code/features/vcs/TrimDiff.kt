/*
 * Trims leading and trailing whitespace from a diff's text.
 */
package ai.grazie.code.features.vcs

internal fun trimDiff(diff: String): String = diff.trim()
