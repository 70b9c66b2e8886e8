package ai.grazie.model.task

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskStreamData
import kotlinx.coroutines.flow.Flow

/** Runs AI tasks; the caller of the library hands in its implementation. */
interface SuspendableTasksService {
    /**
     * The answer comes in chunks. Join them with text() for the whole answer.
     */
    suspend fun execute(call: TaskCall): Flow<TaskStreamData>
}
