/*
 * Names the question-answering task and builds its call from the comment, the commented code
 * fragment and the whole file text, using the attributes shared by the merge-request tasks.
 */
package ai.grazie.model.task.library.v2.vcs.mr

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName

object VcsAnswerMrQuestionTask {
    val name = TaskName("vcs/mr/answer-question")

    fun default(comment: String, code_fragment: String, text: String) = TaskCall(name, TaskParameters.build {
        add(VcsMrTaskSchema.comment, comment)
        add(VcsMrTaskSchema.code_fragment, code_fragment)
        add(VcsMrTaskSchema.text, text)
    })
}
