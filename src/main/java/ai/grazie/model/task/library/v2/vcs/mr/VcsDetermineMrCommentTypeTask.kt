/*
 * Builds the call that classifies a review comment from the comment and its code fragment only;
 * unlike the answering tasks it sends no file text.
 */
package ai.grazie.model.task.library.v2.vcs.mr

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName

object VcsDetermineMrCommentTypeTask {
    val name = TaskName("vcs/mr/determine-comment-type")

    fun default(comment: String, code_fragment: String) = TaskCall(name, TaskParameters.build {
        add(VcsMrTaskSchema.comment, comment)
        add(VcsMrTaskSchema.code_fragment, code_fragment)
    })
}
