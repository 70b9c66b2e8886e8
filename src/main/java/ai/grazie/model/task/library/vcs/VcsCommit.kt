package ai.grazie.model.task.library.vcs

/** A commit in the form that tasks take. */
data class VcsCommit(val hash: String, val meta: Meta) {
    /**
     * Same fields as GitCommit.Meta, which converts to this class with toExport.
     */
    data class Meta(val author: String, val message: String)
}
