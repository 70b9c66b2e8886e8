/*
 * Names the update-summary task and builds its call from a list of commits in task form, stored as
 * given so their order reaches the task unchanged.
 */
package ai.grazie.model.task.library.v2.vcs

import ai.grazie.model.task.exec.TaskAttribute
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.library.vcs.VcsCommit

object VcsGenerateUpdateSummaryTask {
    val name = TaskName("vcs/generate-update-summary")

    fun default(commits: List<VcsCommit>) = TaskCall(name, TaskParameters.build { add(Schema.commits, commits) })

    object Schema {
        val commits = TaskAttribute<List<VcsCommit>>("commits")
    }
}
