/*
 * Wraps the string that tags a task name.
 */
package ai.grazie.model.task.id

data class TaskTag(val value: String)
