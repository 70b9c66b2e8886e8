package ai.grazie.code.features.vcs.mr

import ai.grazie.code.features.vcs.FakeFiles
import ai.grazie.code.features.vcs.FakeMergeRequests
import ai.grazie.code.features.vcs.RecordingTasks
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileMetadata
import ai.grazie.code.vcs.model.GitBranch
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.library.v2.vcs.mr.VcsAnswerMrQuestionTask
import ai.grazie.model.task.library.v2.vcs.mr.VcsDetermineMrCommentTypeTask
import ai.grazie.model.task.library.v2.vcs.mr.VcsDetermineRequestedRefactoringTypeTask
import ai.grazie.model.task.library.v2.vcs.mr.VcsLocalRefactoringTask
import ai.grazie.model.task.library.v2.vcs.mr.VcsMoveToNewFileTask
import ai.grazie.model.task.library.v2.vcs.mr.VcsMoveToNewFileTask.Output
import ai.grazie.model.task.library.v2.vcs.mr.VcsMrTaskSchema
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

class MergeRequestAnswerCommentFeatureTest {
    /**
     * DocumentRange(2, 3) becomes subList(1, 3) of these lines, so the fragment is "fun b() =
     * 2\nfun c() = 3".
     */
    private val text = "fun a() = 1\nfun b() = 2\nfun c() = 3"
    private val files = FakeFiles("src/App.kt" to text)
    private val mergeRequests = FakeMergeRequests(files)

    /**
     * Runs the feature once with comment c1 by alice on mr7 over branch main, and returns the
     * recorder so tests can read the calls; the same FakeFiles fills all four file roles.
     */
    private fun answer(comment: String, file: String = "src/App.kt", tasks: (TaskCall) -> String): RecordingTasks {
        val recording = RecordingTasks(tasks)
        runBlocking {
            MergeRequestAnswerCommentFeature(files, files, files, files, mergeRequests, recording).answerCodeComment(
                "c1", comment, "alice", GitBranch("main"), "mr7", file, DocumentProvider.DocumentRange(2, 3)
            )
        }
        return recording
    }

    /**
     * Answers the two classification tasks by name and passes every other call to other, which
     * answers empty by default.
     */
    private fun classed(type: String, refactoring: String = "", other: (TaskCall) -> String = { "" }): (TaskCall) -> String = {
        when (it.name) {
            VcsDetermineMrCommentTypeTask.name -> type
            VcsDetermineRequestedRefactoringTypeTask.name -> refactoring
            else -> other(it)
        }
    }

    /**
     * Reads the new branch from the first event; first throws when there are no events, and !!
     * throws unless the name is main-automated-fix- followed by digits.
     */
    private fun newBranch() = Regex("branch (main-automated-fix-\\d+) from main").matchEntire(mergeRequests.events.first())!!.groupValues[1]

    @Test
    fun `a question is answered in a reply to the comment`() {
        val tasks = answer("Why?", tasks = classed("QUESTION") { "Because." })
        // The last call must be the question task with the fragment and the whole text.
        assertEquals(VcsAnswerMrQuestionTask.default("Why?", "fun b() = 2\nfun c() = 3", text), tasks.calls.last())
        // The reply must be the only event, so no branch is made for a question.
        assertEquals(listOf("reply to c1 on main mr7: Because."), mergeRequests.events)
    }

    @Test
    fun `a rename rewrites the file in a new branch and opens a merge request to the original`() {
        val tasks = answer("Rename b to d", tasks = classed("REFACTORING", "RENAME") { "renamed" })
        val branch = newBranch()
        assertEquals(VcsLocalRefactoringTask.default("Rename b to d", "fun b() = 2\nfun c() = 3", text), tasks.calls.last())
        // The original must stay untouched and only the new branch's copy must hold the rewritten
        // text.
        assertEquals(mapOf("src/App.kt" to text, "$branch/src/App.kt" to "renamed"), files.files)
        val request = mergeRequests.events[1]
        // The second event is the merge request from the new branch back to main; its title names
        // the original branch.
        assertTrue(request.startsWith("merge request $branch -> main: Apply suggestion from Merge Request review (main)\n"))
        // The description must quote the fragment, the comment and the reviewer as @alice.
        listOf("fun b() = 2\nfun c() = 3", "Rename b to d", "@alice").forEach { assertTrue(it in request, it) }
    }

    /**
     * Answers the move task by its output parameter: the current file keeps "fun a() = 1", the new
     * file gets "moved", and the new name is the one given.
     */
    private fun moving(name: String): (TaskCall) -> String = classed("REFACTORING", "MOVE_TO_ANOTHER_FILE") {
        mapOf(Output.CURRENT_FILE_CONTENT to "fun a() = 1", Output.NEW_FILE_CONTENT to "moved", Output.NEW_FILE_NAME to name)
            .getValue(it.params[VcsMrTaskSchema.output])
    }

    @Test
    fun `a move to another file splits the file in a new branch`() {
        answer("Move this to Util.kt", tasks = moving("Util.kt"))
        val branch = newBranch()
        assertEquals("fun a() = 1", files.files["$branch/src/App.kt"])
        // The new file is created in the commented file's folder within the new branch.
        assertEquals(listOf(Triple("$branch/src", "Util.kt", FileMetadata.FileType.File)), files.created)
        assertEquals("moved", files.files["$branch/src/Util.kt"])
    }

    @Test
    fun `a move to a name outside the file's folder, or to a new file that does not open, changes no file`() {
        // A name that climbs out with .., an absolute path, and a drive-relative name must each
        // leave the branch copy as it was and create nothing; created is never cleared, so no
        // round may create a file.
        for (name in listOf("../Util.kt", "/tmp/Util.kt", "C:Util.kt")) {
            answer("Move this to $name", tasks = moving(name))
            assertEquals(text, files.files["${newBranch()}/src/App.kt"], name)
            assertEquals(emptyList(), files.created)
            // Cleared so that the next round's newBranch reads that round's branch.
            mergeRequests.events.clear()
        }
        // A nested name is also expected to leave the commented file unchanged.
        answer("Move this to lib/Util.kt", tasks = moving("lib/Util.kt"))
        assertEquals(text, files.files["${newBranch()}/src/App.kt"])
    }

    @Test
    fun `a comment that asks nothing known, or on a file that cannot be opened, does nothing`() {
        // When the file does not open, no task is called at all.
        assertEquals(emptyList(), answer("Why?", file = "src/Gone.kt", tasks = classed("QUESTION")).calls)
        answer("Nice", tasks = classed("OTHER"))
        answer("Make it faster", tasks = classed("REFACTORING", "OTHER"))
        // All three runs above are checked together, so none of them may branch, reply or change a
        // file.
        assertEquals(emptyList(), mergeRequests.events)
        assertEquals(mapOf("src/App.kt" to text), files.files)
    }

    @Test
    fun `a classification that names no constant throws`() {
        // Case matters: lowercase answers must throw IllegalArgumentException, and neither may
        // branch or reply first.
        assertFailsWith<IllegalArgumentException> { answer("Why?", tasks = classed("question")) }
        assertFailsWith<IllegalArgumentException> { answer("Rename it", tasks = classed("REFACTORING", "rename")) }
        assertEquals(emptyList(), mergeRequests.events)
    }
}
