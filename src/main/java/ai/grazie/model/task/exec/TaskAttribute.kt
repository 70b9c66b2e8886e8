package ai.grazie.model.task.exec

/** One typed parameter of a task's schema. */
data class TaskAttribute<T>(val name: String)
