package ai.grazie.utils

import ai.grazie.model.task.exec.TaskStreamData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.fold

/** The chunks' [content] joined in the order they arrive. */
suspend fun Flow<TaskStreamData>.text(content: (TaskStreamData) -> String = { it.content }): String =
    fold(StringBuilder()) { text, chunk -> text.append(content(chunk)) }.toString()
