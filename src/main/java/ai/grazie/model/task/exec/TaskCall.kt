/*
 * One task invocation: the task's name and its parameters.
 */
package ai.grazie.model.task.exec

import ai.grazie.model.task.id.TaskName

data class TaskCall(val name: TaskName, val params: TaskParameters)
