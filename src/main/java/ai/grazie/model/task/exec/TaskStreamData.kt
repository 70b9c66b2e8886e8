package ai.grazie.model.task.exec

/** One streamed chunk of a task's answer. */
data class TaskStreamData(val content: String)
