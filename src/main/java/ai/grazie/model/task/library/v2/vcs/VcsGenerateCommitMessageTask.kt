/*
 * Names the commit-message task and builds its call from two strings, a diff and a free text,
 * stored under the attributes diff and text.
 */
package ai.grazie.model.task.library.v2.vcs

import ai.grazie.model.task.exec.TaskAttribute
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName

object VcsGenerateCommitMessageTask {
    val name = TaskName("vcs/generate-commit-message")

    fun default(diff: String, text: String) = TaskCall(name, TaskParameters.build {
        add(Schema.diff, diff)
        add(Schema.text, text)
    })

    object Schema {
        val diff = TaskAttribute<String>("diff")
        val text = TaskAttribute<String>("text")
    }
}
