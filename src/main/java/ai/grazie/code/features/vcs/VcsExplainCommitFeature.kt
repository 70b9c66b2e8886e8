package ai.grazie.code.features.vcs

import ai.grazie.code.features.common.completion.AiCodeFeature
import ai.grazie.code.vcs.model.GitDiffProvider
import ai.grazie.code.vcs.model.GitRef
import ai.grazie.model.task.SuspendableTasksService
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.library.v2.vcs.VcsExplainCommitTask
import ai.grazie.model.task.library.vcs.VcsLog
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Public API for generating a description for a git commit.
 *
 * @see SuspendableTasksService.execute
 * @see VcsExplainCommitTask
 */
class VcsExplainCommitFeature<in Path, out Diff>(
    private val diffProvider: GitDiffProvider<Path, Diff>,
    private val executor: SuspendableTasksService,
    private val tag: TaskTag? = null
): AiCodeFeature {

    /**
     * Runs the suspendable task obtained by running [SuspendableTasksService.execute] for [VcsExplainCommitTask]
     * with the provided [refs].
     *
     * @param refs The git references whose commits and diffs are explained together.
     * @return The flow of the generated explanation text
     */
    suspend fun generate(refs: List<GitRef<Path>>): Flow<String> {
        // Entries keep the order of refs, so the log lists commits in the order the caller gave
        // them; an empty list yields an empty log.
        val log = VcsLog(
            *refs.map {
                VcsLog.LogEntry(
                    meta = it.commit.meta.toExport(),
                    diff = "${diffProvider.diff(it)}",
                )
            }.toTypedArray()
        )

        // A tag can't be passed to the default call, so when one is set the call is built by hand
        // with a tagged task id and the same log parameter as the default.
        val task: TaskCall = when (tag) {
            null -> VcsExplainCommitTask.default(log = log)
            else -> TaskCall(
                name = VcsExplainCommitTask.name.tag(tag),
                params = TaskParameters.build {
                    add(VcsExplainCommitTask.Schema.log, log)
                }
            )
        }

        // Only each chunk's content is passed on.
        return executor.execute(call = task).map { it.content }
    }
}
