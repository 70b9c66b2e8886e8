/*
 * Reads the commits in a Git range, converts each one, sends them as a single task call and
 * streams back each result's text content.
 */
package ai.grazie.code.features.vcs

import ai.grazie.code.features.common.completion.AiCodeFeature
import ai.grazie.code.vcs.model.GitLogProvider
import ai.grazie.model.task.SuspendableTasksService
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.library.v2.vcs.VcsGenerateUpdateSummaryTask
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class VcsGenerateUpdateSummaryFeature<Path>(
    private val logProvider: GitLogProvider<Path>,
    private val executor: SuspendableTasksService,
    private val tag: TaskTag? = null
) : AiCodeFeature {

    suspend fun generate(range: Pair<String, String>, repositoryRoot: Path): Flow<String> {
        val gitCommits = logProvider.log(range, repositoryRoot)
        val vcsCommits = gitCommits.map { it.toExport() }

        // With a tag, the task name is tagged and the commits are the only parameter; with a null
        // tag, the task's default call is used.
        val call = tag?.let {
            TaskCall(
                name = VcsGenerateUpdateSummaryTask.name.tag(tag),
                params = TaskParameters.build {
                    add(VcsGenerateUpdateSummaryTask.Schema.commits, vcsCommits)
                },
            )
        } ?: VcsGenerateUpdateSummaryTask.default(vcsCommits)
        // Each emitted result is reduced to its content string, so callers get text as it streams.
        return executor
            .execute(call)
            .map { it.content }
    }
}
