/*
 * A branch known only by name; equality compares that name.
 */
package ai.grazie.code.vcs.model

data class GitBranch(val branchName: String)
