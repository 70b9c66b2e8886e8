package ai.grazie.model.task.library.v2.vcs.mr

import ai.grazie.model.task.exec.TaskAttribute

/** The parameters of the merge-request tasks, shared by all of them. */
object VcsMrTaskSchema {
    val comment = TaskAttribute<String>("comment")
    val code_fragment = TaskAttribute<String>("code_fragment")
    /** The whole text of the commented file. */
    val text = TaskAttribute<String>("text")
    /**
     * Of the tasks shown, only VcsMoveToNewFileTask sets this.
     */
    val output = TaskAttribute<VcsMoveToNewFileTask.Output>("output")
}
