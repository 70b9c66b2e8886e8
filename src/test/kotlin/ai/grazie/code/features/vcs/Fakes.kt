/*
 * Test doubles for the features' collaborators. RecordingTasks records each call and streams a
 * scripted answer, FakeGit names commit diffs by hash and computes working diffs from a lambda,
 * and FakeFiles keeps files in a map. FakeMergeRequests writes into that same FakeFiles map, so a
 * new branch appears as copies under a name prefix beside the originals, and tests inspect both
 * the map and the event list.
 */
package ai.grazie.code.features.vcs

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileMetadata
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.vcs.model.GitBranch
import ai.grazie.code.vcs.model.GitCommit
import ai.grazie.code.vcs.model.GitDiffProvider
import ai.grazie.code.vcs.model.GitLogProvider
import ai.grazie.code.vcs.model.GitRef
import ai.grazie.code.vcs.model.VcsMergeRequestHelper
import ai.grazie.model.task.SuspendableTasksService
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskStreamData
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.map

/** Records each call and streams [answer]'s text in chunks of three characters. */
class RecordingTasks(private val answer: (TaskCall) -> String) : SuspendableTasksService {
    /**
     * Calls in the order execute received them.
     */
    val calls = mutableListOf<TaskCall>()

    /**
     * The call is recorded before the answer is computed; chunked(3) splits "explained" into exp,
     * lai, ned, and an empty answer streams no chunks.
     */
    override suspend fun execute(call: TaskCall) = answer(call.also { calls += it }).chunked(3).asFlow().map(::TaskStreamData)
}

/** Commit diffs are named by hash; working diffs come from [working] (repository, ignoreWhitespace, onlyCached). */
class FakeGit(
    private val commits: List<GitCommit> = emptyList(),
    private val working: (String, Boolean, Boolean) -> String = { repository, _, _ -> " diff of $repository\n" },
) : GitDiffProvider<String, String>, GitLogProvider<String> {
    // One (ignoreWhitespace, onlyCached) pair for each working-diff request, in order, so tests
    // can check which settings were tried.
    val asked = mutableListOf<Pair<Boolean, Boolean>>()

    // Ignores the repository: commit a1 always gives "diff of a1".
    override suspend fun diff(ref: GitRef<String>) = "diff of ${ref.commit.hash}"

    override suspend fun diff(repository: String, paths: List<String>, ignoreWhitespace: Boolean, onlyCached: Boolean): String {
        asked += ignoreWhitespace to onlyCached
        return working(repository, ignoreWhitespace, onlyCached)
    }

    // Ignores both range and repository and returns every configured commit.
    override suspend fun log(range: Pair<String, String>, repositoryRoot: String) = commits
}

/** Files by path; a path is its own document. */
class FakeFiles(vararg files: Pair<String, String>) : DocumentProvider<String, String>, DocumentProvider.Edit<String, String>,
    FileSystemProvider.Select<String>, FileSystemProvider.Write<String> {
    /**
     * Public and mutable, since FakeMergeRequests copies branch files into it and tests compare it
     * whole.
     */
    val files = mutableMapOf(*files)
    /**
     * Every create call, in order, as (parent, name, type).
     */
    val created = mutableListOf<Triple<String, String, FileMetadata.FileType>>()

    /**
     * Only a path present in the map is a document; any other gives null.
     */
    override suspend fun document(path: String) = path.takeIf { it in files }
    /**
     * getValue throws NoSuchElementException for a path not in the map.
     */
    override suspend fun text(document: String) = files.getValue(document)
    override suspend fun setText(document: String, text: String) { files[document] = text }
    /**
     * Text before the last slash, or null when there is none or nothing precedes it: "a/b/C.kt"
     * gives "a/b", "App.kt" and "/x" give null.
     */
    override suspend fun parent(path: String) = path.substringBeforeLast('/', "").ifEmpty { null }
    /**
     * Joins with a slash and does not normalize, so "src" and "../Util.kt" give "src/../Util.kt",
     * which matches no key.
     */
    override suspend fun fromRelativeString(base: String, relative: String) = "$base/$relative"
    override suspend fun create(parent: String, name: String, type: FileMetadata.FileType) {
        created += Triple(parent, name, type)
        // Both files and directories become an empty entry at parent/name.
        files["$parent/$name"] = ""
    }
}

/** A new branch copies every file under its own name; merge requests and replies are recorded. */
class FakeMergeRequests(private val files: FakeFiles) : VcsMergeRequestHelper<String> {
    /**
     * Branches, merge requests and replies, in the order they happened, as strings the tests match
     * literally.
     */
    val events = mutableListOf<String>()

    override suspend fun createBranch(from: GitBranch, name: String): GitBranch {
        // toMap takes a snapshot so entries can be added to the same map while iterating;
        // "src/App.kt" gains a copy at "$name/src/App.kt", and a later branch also copies the
        // earlier branch's copies.
        files.files.toMap().forEach { (path, text) -> files.files["$name/$path"] = text }
        events += "branch $name from ${from.branchName}"
        return GitBranch(name)
    }

    /**
     * Prefixes the branch name, matching where createBranch put the copies.
     */
    override suspend fun calculatePathRelativeToNewBranch(branch: GitBranch, path: String) = "${branch.branchName}/$path"

    override suspend fun makeMergeRequest(source: GitBranch, target: GitBranch, title: String, description: String) {
        events += "merge request ${source.branchName} -> ${target.branchName}: $title\n$description"
    }

    override suspend fun replyToComment(commentId: String, branch: GitBranch, mergeRequestId: String, text: String) {
        events += "reply to $commentId on ${branch.branchName} $mergeRequestId: $text"
    }
}
