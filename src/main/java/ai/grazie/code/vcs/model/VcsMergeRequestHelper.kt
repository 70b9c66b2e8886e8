package ai.grazie.code.vcs.model

interface VcsMergeRequestHelper<Path> {
    /**
     * Returns the new branch. The path mapping and makeMergeRequest then take this branch.
     */
    suspend fun createBranch(from: GitBranch, name: String): GitBranch

    /** Where [path], a file of the original branch, stands in [branch]. */
    suspend fun calculatePathRelativeToNewBranch(branch: GitBranch, path: Path): Path

    suspend fun makeMergeRequest(source: GitBranch, target: GitBranch, title: String, description: String)

    suspend fun replyToComment(commentId: String, branch: GitBranch, mergeRequestId: String, text: String)
}
