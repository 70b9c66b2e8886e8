/*
 * Generates a commit message as a stream of text by collecting a diff from every given repository,
 * building a commit-message task call from that diff and running it on the task executor. generate
 * computes the diff first, then the call (tagged only when a tag was supplied), then maps each
 * executor result to its content.
 */
package ai.grazie.code.features.vcs

import ai.grazie.code.features.common.completion.AiCodeFeature
import ai.grazie.code.vcs.model.GitDiffProvider
import ai.grazie.model.task.SuspendableTasksService
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.library.v2.vcs.VcsGenerateCommitMessageTask
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class VcsGenerateCommitMessageFeature<Path, Diff>(
    private val diffProvider: GitDiffProvider<Path, Diff>,
    private val executor: SuspendableTasksService,
    private val tag: TaskTag? = null
) : AiCodeFeature {
    suspend fun generate(
        repositories: List<Path>,
        paths: List<String> = emptyList(),
        avoidBlankDiff: Boolean = false
    ): Flow<String> {
        val diff = generateDiff(repositories, paths, avoidBlankDiff)
        val call = createCallFromDiff(diff)

        // The whole diff is gathered before execution starts, so the returned flow emits only task
        // output, one content string per result.
        return executor.execute(call).map { it.content }
    }

    private suspend fun generateDiff(
        repositories: List<Path>,
        paths: List<String>,
        avoidBlankDiff: Boolean
    ): String {
        // Without avoidBlankDiff, each repository's diff is joined with "\n" (two repos give
        // "d1\nd2") and passed to trimDiff. Otherwise up to three option sets are tried in order,
        // and the third result is returned even if it is blank.
        if (!avoidBlankDiff) return trimDiff(repositories.map { diffProvider.diff(repository = it, paths = paths) }.joinToString("\n"))

        // Fall back to less restrictive diffs while the result stays blank.
        return repositories.getDiff(paths = paths, ignoreWhitespace = true, onlyCached = true)
            .takeIf(String::isNotBlank)
            ?: repositories.getDiff(paths = paths, ignoreWhitespace = false, onlyCached = true).takeIf(String::isNotBlank)
            ?: repositories.getDiff(paths = paths, ignoreWhitespace = true, onlyCached = false)
    }

    private fun createCallFromDiff(diff: String): TaskCall {
        // Both branches send the diff with an empty text parameter. The tagged branch below
        // differs only in the tagged task name.
        if (tag == null)  return VcsGenerateCommitMessageTask.default(diff = diff, text = "") 

        return TaskCall(
            name = VcsGenerateCommitMessageTask.name.tag(tag),
            params = TaskParameters.build {
                add(VcsGenerateCommitMessageTask.Schema.diff, diff)
                add(VcsGenerateCommitMessageTask.Schema.text, "")
            }
        )
    }

    private suspend fun List<Path>.getDiff(
        paths: List<String> = emptyList(),
        ignoreWhitespace: Boolean,
        onlyCached: Boolean,
    ): String {
        // Produces one diff per repository, in list order, all using the same paths and flags.
        val diffs = map {
            diffProvider.diff(
                repository = it,
                paths = paths,
                ignoreWhitespace = ignoreWhitespace,
                onlyCached = onlyCached
            )
        }

        return trimDiff(diffs.joinToString("\n"))
    }
}
