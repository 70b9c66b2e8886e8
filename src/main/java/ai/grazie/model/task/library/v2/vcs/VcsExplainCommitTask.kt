/*
 * Names the explain-commit task and builds its call with one parameter, the log of commit metadata
 * and diffs. The name is untagged; TaskName.tag gives a tagged copy.
 */
package ai.grazie.model.task.library.v2.vcs

import ai.grazie.model.task.exec.TaskAttribute
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.library.vcs.VcsLog

object VcsExplainCommitTask {
    val name = TaskName("vcs/explain-commit")

    fun default(log: VcsLog) = TaskCall(name, TaskParameters.build { add(Schema.log, log) })

    object Schema {
        val log = TaskAttribute<VcsLog>("log")
    }
}
