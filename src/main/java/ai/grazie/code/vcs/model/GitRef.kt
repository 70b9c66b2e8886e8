/*
 * Pairs a commit with the repository it belongs to.
 */
package ai.grazie.code.vcs.model

data class GitRef<out Path>(val repository: Path, val commit: GitCommit)
