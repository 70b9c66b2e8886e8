// Stand-in for the remote AI task service, which cannot be had here: every task is answered by plain
// rules computed from the call's parameters and streamed in several chunks; a tag is ignored.
package stubs

import ai.grazie.model.task.SuspendableTasksService
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskStreamData
import ai.grazie.model.task.library.v2.vcs.VcsExplainCommitTask
import ai.grazie.model.task.library.v2.vcs.VcsGenerateCommitMessageTask
import ai.grazie.model.task.library.v2.vcs.VcsGenerateUpdateSummaryTask
import ai.grazie.model.task.library.v2.vcs.mr.VcsAnswerMrQuestionTask
import ai.grazie.model.task.library.v2.vcs.mr.VcsDetermineMrCommentTypeTask
import ai.grazie.model.task.library.v2.vcs.mr.VcsDetermineRequestedRefactoringTypeTask
import ai.grazie.model.task.library.v2.vcs.mr.VcsLocalRefactoringTask
import ai.grazie.model.task.library.v2.vcs.mr.VcsMoveToNewFileTask
import ai.grazie.model.task.library.v2.vcs.mr.VcsMoveToNewFileTask.Output
import ai.grazie.model.task.library.v2.vcs.mr.VcsMrTaskSchema
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.map

class RuleTasksService : SuspendableTasksService {
    override suspend fun execute(call: TaskCall): Flow<TaskStreamData> =
        answer(call).chunked(12).asFlow().map(::TaskStreamData)

    private fun answer(call: TaskCall): String {
        val params = call.params
        val comment by lazy { params[VcsMrTaskSchema.comment] }
        val fragment by lazy { params[VcsMrTaskSchema.code_fragment] }
        val text by lazy { params[VcsMrTaskSchema.text] }
        return when (call.name.value) {
            VcsExplainCommitTask.name.value -> params[VcsExplainCommitTask.Schema.log].entries.joinToString("\n") {
                "${it.meta.message.trim()} (${it.meta.author}): changes ${files(it.diff)}"
            }
            VcsGenerateCommitMessageTask.name.value -> params[VcsGenerateCommitMessageTask.Schema.diff].let {
                if (it.isBlank()) "The diff is blank: nothing to describe" else "Update ${files(it)}"
            }
            VcsGenerateUpdateSummaryTask.name.value -> params[VcsGenerateUpdateSummaryTask.Schema.commits].let { commits ->
                "${commits.size} commits\n" + commits.joinToString("\n") { "- ${it.meta.message.trim()} (${it.meta.author})" }
            }
            VcsDetermineMrCommentTypeTask.name.value -> when {
                comment.trim().endsWith("?") -> "QUESTION"
                refactoringType(comment) != "OTHER" -> "REFACTORING"
                else -> "OTHER"
            }
            VcsDetermineRequestedRefactoringTypeTask.name.value -> refactoringType(comment)
            VcsAnswerMrQuestionTask.name.value ->
                "The fragment has ${fragment.lines().size} lines and starts at line " +
                    "${text.substringBefore(fragment).lines().size} of the file."
            VcsLocalRefactoringTask.name.value -> RENAME.find(comment)?.let {
                text.replace(Regex("\\b${Regex.escape(it.groupValues[1])}\\b"), it.groupValues[2])
            } ?: text
            VcsMoveToNewFileTask.name.value -> when (params[VcsMrTaskSchema.output]) {
                Output.CURRENT_FILE_CONTENT -> text.indexOf(fragment).let {
                    if (it < 0) text else text.removeRange(it, minOf(text.length, it + fragment.length + 1))
                }
                Output.NEW_FILE_CONTENT -> fragment + "\n"
                Output.NEW_FILE_NAME -> fileName(comment) ?: ""
            }
            else -> error("No rule for task ${call.name.value}")
        }
    }

    private fun files(diff: String) =
        diff.lines().filter { it.startsWith("+++ b/") }.joinToString(", ") { it.removePrefix("+++ b/") }

    private fun fileName(comment: String) =
        comment.split(Regex("\\s+")).map { it.trimEnd { c -> !c.isLetterOrDigit() } }.firstOrNull { '.' in it }

    private fun refactoringType(comment: String) = comment.lowercase().let {
        when {
            "rename" in it -> "RENAME"
            "move" in it && fileName(it) != null -> "MOVE_TO_ANOTHER_FILE"
            "move" in it -> "MOVE_LOCALLY"
            "duplicat" in it -> "DEDUPLICATE"
            "use " in it -> "USE_OTHER_METHOD"
            else -> "OTHER"
        }
    }

    private companion object {
        val RENAME = Regex("rename\\s+`?(\\w+)`?\\s+to\\s+`?(\\w+)", RegexOption.IGNORE_CASE)
    }
}
