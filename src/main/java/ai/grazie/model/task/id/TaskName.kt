/*
 * Names a task, optionally tagged; tag returns a tagged copy.
 */
package ai.grazie.model.task.id

data class TaskName(val value: String, val tag: TaskTag? = null) {
    fun tag(tag: TaskTag) = copy(tag = tag)
}
