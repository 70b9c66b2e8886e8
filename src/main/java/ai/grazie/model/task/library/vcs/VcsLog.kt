/*
 * Ordered entries of commit metadata with each commit's diff; the vararg constructor lists them
 * inline.
 */
package ai.grazie.model.task.library.vcs

data class VcsLog(val entries: List<LogEntry>) {
    constructor(vararg entries: LogEntry) : this(entries.toList())

    data class LogEntry(val meta: VcsCommit.Meta, val diff: String)
}
