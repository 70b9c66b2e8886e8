// Example caller: joins the features to the git command line over java.nio.file.Path and to the
// stand-ins in stubs/, and runs one job a command, printing its result.
package example

import ai.grazie.code.features.vcs.VcsExplainCommitFeature
import ai.grazie.code.features.vcs.VcsGenerateCommitMessageFeature
import ai.grazie.code.features.vcs.VcsGenerateUpdateSummaryFeature
import ai.grazie.code.features.vcs.mr.MergeRequestAnswerCommentFeature
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileMetadata
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.vcs.model.GitBranch
import ai.grazie.code.vcs.model.GitCommit
import ai.grazie.code.vcs.model.GitDiffProvider
import ai.grazie.code.vcs.model.GitLogProvider
import ai.grazie.code.vcs.model.GitRef
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.runBlocking
import stubs.GitWorktreeMergeRequests
import stubs.RuleTasksService
import stubs.git

/**
 * Serves diffs and logs by running git in the repository through the git helper, which returns
 * what git printed and throws IllegalStateException when git exits non-zero.
 */
object GitCommandLine : GitDiffProvider<Path, String>, GitLogProvider<Path> {
    /**
     * The empty --format drops the commit header, so only the patch the commit introduced is
     * printed.
     */
    override suspend fun diff(ref: GitRef<Path>) = git(ref.repository, "show", "--format=", ref.commit.hash)

    /**
     * takeIf turns each false flag into null and listOfNotNull drops it: onlyCached true,
     * ignoreWhitespace false and paths [a.kt] run git diff --cached -- a.kt; with no paths, the
     * whole tree is diffed.
     */
    override suspend fun diff(repository: Path, paths: List<String>, ignoreWhitespace: Boolean, onlyCached: Boolean) =
        git(repository, "diff", *listOfNotNull("--cached".takeIf { onlyCached }, "-w".takeIf { ignoreWhitespace }).toTypedArray(), "--", *paths.toTypedArray())

    /**
     * Git's a..b lists the commits reachable from b but not from a, newest first.
     */
    override suspend fun log(range: Pair<String, String>, repositoryRoot: Path) =
        commits(repositoryRoot, "${range.first}..${range.second}")

    /**
     * Each commit prints as hash, author and raw message split by %x1f and ended by %x1e, so a
     * message of several lines stays in one record; blank pieces, such as the newline after the
     * last record, are dropped.
     */
    fun commits(repository: Path, vararg revisions: String) =
        git(repository, "log", "--format=%H%x1f%an%x1f%B%x1e", *revisions).split('\u001e').filter(String::isNotBlank).map {
            val (hash, author, message) = it.trim().split('\u001f')
            GitCommit(hash, GitCommit.Meta(author, message))
        }
}

/**
 * The local file system, with each path serving as its own document.
 */
object LocalFiles : DocumentProvider<Path, Path>, DocumentProvider.Edit<Path, Path>,
    FileSystemProvider.Select<Path>, FileSystemProvider.Write<Path> {
    /**
     * Only an existing regular file is a document; a directory or missing path gives null.
     */
    override suspend fun document(path: Path) = path.takeIf(Files::isRegularFile)
    override suspend fun text(document: Path): CharSequence = Files.readString(document)
    /**
     * With no options, writeString creates the file or truncates it, replacing all content.
     */
    override suspend fun setText(document: Path, text: String) { Files.writeString(document, text) }
    override suspend fun parent(path: Path): Path? = path.parent
    /**
     * normalize folds . and .. segments, so /r/src with ../lib/U.kt gives /r/lib/U.kt; an absolute
     * relative replaces the base.
     */
    override suspend fun fromRelativeString(base: Path, relative: String): Path = base.resolve(relative).normalize()
    override suspend fun create(parent: Path, name: String, type: FileMetadata.FileType) {
        // createFile throws if the file exists; createDirectories also makes missing parents and
        // accepts an existing folder.
        if (type == FileMetadata.FileType.File) Files.createFile(parent.resolve(name)) else Files.createDirectories(parent.resolve(name))
    }
}

fun main(args: Array<String>) = runBlocking {
    val tasks = RuleTasksService()
    val rest = args.drop(1)
    // Lazy so only commands that use it parse it: commit-message never does, and no arguments
    // reach the usage error instead of an index failure.
    val repository by lazy { Path.of(rest[0]).toAbsolutePath().normalize() }
    // explain resolves each revision after the repository with git log -1 (single throws unless
    // exactly one commit), and update-summary takes rest[1]..rest[2].
    val result: Flow<String>? = when (args.firstOrNull()) {
        "explain" -> VcsExplainCommitFeature(GitCommandLine, tasks)
            .generate(rest.drop(1).map { GitRef(repository, GitCommandLine.commits(repository, "-1", it).single()) })
        "commit-message" -> {
            val words = rest - "--avoid-blank"
            VcsGenerateCommitMessageFeature(GitCommandLine, tasks).generate(
                words.takeWhile { it != "--" }.map(Path::of), words.dropWhile { it != "--" }.drop(1), "--avoid-blank" in rest
            )
        }
        "update-summary" -> VcsGenerateUpdateSummaryFeature(GitCommandLine, tasks).generate(rest[1] to rest[2], repository)
        "answer-comment" -> {
            // Operands in order: repository, branch, merge-request id, comment id, reviewer, file
            // path relative to the repository, first line, last line, message; non-numeric lines
            // throw NumberFormatException.
            MergeRequestAnswerCommentFeature(LocalFiles, LocalFiles, LocalFiles, LocalFiles, GitWorktreeMergeRequests(repository), tasks)
                .answerCodeComment(
                    commentId = rest[3], commentMessage = rest[8], reviewerName = rest[4], branch = GitBranch(rest[1]),
                    mergeRequestId = rest[2], commentedFilePath = repository.resolve(rest[5]),
                    codeRange = DocumentProvider.DocumentRange(rest[6].toInt(), rest[7].toInt()),
                )
            null
        }
        else -> error("Commands: explain, commit-message, update-summary, answer-comment (see README.md)")
    }
    // Chunks print as they arrive, unseparated; println ends the line, and prints only an empty
    // line for answer-comment, whose result is null.
    result?.collect(::print)
    println()
}
