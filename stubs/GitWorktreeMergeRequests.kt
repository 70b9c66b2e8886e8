// Stand-in for the review server, which cannot be had here: a branch is a git worktree beside the
// local repository, a merge request commits the source worktree and is printed, a reply is printed.
package stubs

import ai.grazie.code.vcs.model.GitBranch
import ai.grazie.code.vcs.model.VcsMergeRequestHelper
import java.nio.file.Path

class GitWorktreeMergeRequests(repository: Path) : VcsMergeRequestHelper<Path> {
    private val repository = repository.toAbsolutePath().normalize()
    private val worktrees = mutableMapOf<String, Path>()

    override suspend fun createBranch(from: GitBranch, name: String): GitBranch {
        val worktree = repository.resolveSibling("${repository.fileName}-$name")
        git(repository, "worktree", "add", "-q", "-b", name, "$worktree", from.branchName)
        worktrees[name] = worktree
        return GitBranch(name)
    }

    override suspend fun calculatePathRelativeToNewBranch(branch: GitBranch, path: Path): Path =
        worktrees.getValue(branch.branchName).resolve(repository.relativize(path.toAbsolutePath().normalize()))

    override suspend fun makeMergeRequest(source: GitBranch, target: GitBranch, title: String, description: String) {
        val worktree = worktrees.getValue(source.branchName)
        git(worktree, "add", "-A")
        git(worktree, "commit", "-q", "--allow-empty", "-m", title)
        println("Merge request ${source.branchName} -> ${target.branchName} ($worktree)\n$title\n\n$description")
    }

    override suspend fun replyToComment(commentId: String, branch: GitBranch, mergeRequestId: String, text: String) {
        println("Reply to comment $commentId on merge request $mergeRequestId (${branch.branchName}):\n$text")
    }
}

/** Runs git in [directory] and gives what it printed; fails when git does. */
fun git(directory: Path, vararg args: String): String {
    val process = ProcessBuilder("git", *args).directory(directory.toFile())
        .redirectError(ProcessBuilder.Redirect.INHERIT).start()
    val output = process.inputStream.bufferedReader().readText()
    check(process.waitFor() == 0) { "git ${args.joinToString(" ")} failed" }
    return output
}
