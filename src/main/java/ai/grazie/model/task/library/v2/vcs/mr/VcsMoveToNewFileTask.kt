/*
 * Builds the move-to-new-file call from comment, fragment and file text plus an output parameter.
 * That parameter picks which one result a call asks for: the current file's remaining content, the
 * new file's content or the new file's name.
 */
package ai.grazie.model.task.library.v2.vcs.mr

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName

object VcsMoveToNewFileTask {
    val name = TaskName("vcs/mr/move-to-new-file")

    fun default(comment: String, code_fragment: String, text: String, output: Output) = TaskCall(name, TaskParameters.build {
        add(VcsMrTaskSchema.comment, comment)
        add(VcsMrTaskSchema.code_fragment, code_fragment)
        add(VcsMrTaskSchema.text, text)
        add(VcsMrTaskSchema.output, output)
    })

    enum class Output { CURRENT_FILE_CONTENT, NEW_FILE_CONTENT, NEW_FILE_NAME }
}
