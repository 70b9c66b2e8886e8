/*
 * A commit's hash, author and message, converted field for field to the task model's VcsCommit by
 * toExport.
 */
package ai.grazie.code.vcs.model

import ai.grazie.model.task.library.vcs.VcsCommit

data class GitCommit(val hash: String, val meta: Meta) {
    data class Meta(val author: String, val message: String) {
        fun toExport() = VcsCommit.Meta(author, message)
    }

    fun toExport() = VcsCommit(hash, meta.toExport())
}
