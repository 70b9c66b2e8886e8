/*
 * Checks the three generation features against FakeGit and RecordingTasks by comparing the exact
 * TaskCall objects sent, which data-class equality allows, plus the streamed chunks for explain.
 * It also covers the order in which working-diff settings are tried and that a tag changes only a
 * call's name.
 */
package ai.grazie.code.features.vcs

import ai.grazie.code.vcs.model.GitCommit
import ai.grazie.code.vcs.model.GitRef
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.library.v2.vcs.VcsExplainCommitTask
import ai.grazie.model.task.library.v2.vcs.VcsGenerateCommitMessageTask
import ai.grazie.model.task.library.v2.vcs.VcsGenerateUpdateSummaryTask
import ai.grazie.model.task.library.vcs.VcsLog
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking

class VcsGenerateFeaturesTest {
    private val commits = listOf(GitCommit("a1", GitCommit.Meta("Ann", "First")), GitCommit("b2", GitCommit.Meta("Bob", "Second")))
    private val refs = commits.map { GitRef("repo", it) }
    /**
     * The expected log keeps the refs' order, pairing each commit's exported metadata with
     * FakeGit's "diff of <hash>".
     */
    private val log = VcsLog(commits.map { VcsLog.LogEntry(it.meta.toExport(), "diff of ${it.hash}") })

    @Test
    fun `explain sends one log of the refs in order and streams the chunks back`() = runBlocking {
        val tasks = RecordingTasks { "explained" }
        val chunks = VcsExplainCommitFeature(FakeGit(), tasks).generate(refs).toList()
        assertEquals(listOf(VcsExplainCommitTask.default(log)), tasks.calls)
        // The service's three-character chunks must come back unchanged and in order.
        assertEquals(listOf("exp", "lai", "ned"), chunks)
    }

    @Test
    fun `commit message sends the repositories' diffs joined and trimmed`() = runBlocking {
        val tasks = RecordingTasks { "Update" }
        VcsGenerateCommitMessageFeature(FakeGit(), tasks).generate(listOf("r1", "r2"))
        // FakeGit gives " diff of r1\n" and " diff of r2\n"; joined by a newline and trimmed, they
        // give "diff of r1\n\n diff of r2", and the inner space stays.
        assertEquals(listOf(VcsGenerateCommitMessageTask.default(diff = "diff of r1\n\n diff of r2", text = "")), tasks.calls)
    }

    @Test
    fun `update summary sends the log's commits in order`() = runBlocking {
        val tasks = RecordingTasks { "2 commits" }
        // FakeGit's log ignores the range, so the expected commits are the configured ones in
        // order.
        VcsGenerateUpdateSummaryFeature(FakeGit(commits), tasks).generate("a0" to "b2", "repo")
        assertEquals(listOf(VcsGenerateUpdateSummaryTask.default(commits.map { it.toExport() })), tasks.calls)
    }

    @Test
    fun `avoidBlankDiff tries the diff settings in order until one is not blank`() = runBlocking {
        // Each row pairs the first setting whose diff is not blank with the settings expected to
        // be asked before it, in order; when (true, true) already works, it is the only one asked.
        for ((firstNotBlank, asked) in listOf(
            (true to true) to listOf(true to true),
            (true to false) to listOf(true to true, false to true, true to false),
        )) {
            // Only the chosen setting gives " change "; every other gives whitespace alone, which
            // counts as blank.
            val git = FakeGit { _, ignoreWhitespace, onlyCached -> if (ignoreWhitespace to onlyCached == firstNotBlank) " change " else " \n" }
            val tasks = RecordingTasks { "" }
            VcsGenerateCommitMessageFeature(git, tasks).generate(listOf("r1"), avoidBlankDiff = true)
            assertEquals(asked, git.asked)
            // single also requires exactly one task call; the diff sent is the trimmed "change".
            assertEquals("change", tasks.calls.single().params[VcsGenerateCommitMessageTask.Schema.diff])
        }
    }

    @Test
    fun `a tag sends the tagged name with the default call's parameters`() = runBlocking {
        val tag = TaskTag("review-bot")
        val tasks = RecordingTasks { "" }
        VcsExplainCommitFeature(FakeGit(), tasks, tag).generate(refs)
        VcsGenerateCommitMessageFeature(FakeGit(), tasks, tag).generate(listOf("r1"))
        VcsGenerateUpdateSummaryFeature(FakeGit(commits), tasks, tag).generate("a0" to "b2", "repo")
        val defaults = listOf(
            VcsExplainCommitTask.default(log),
            VcsGenerateCommitMessageTask.default(diff = "diff of r1", text = ""),
            VcsGenerateUpdateSummaryTask.default(commits.map { it.toExport() }),
        )
        // Rebuilding each default call with a tagged name equal to name.tag(tag) shows that the
        // parameters stay as in the untagged call.
        assertEquals(defaults.map { it.copy(name = TaskName(it.name.value, tag)) }, tasks.calls)
    }
}
