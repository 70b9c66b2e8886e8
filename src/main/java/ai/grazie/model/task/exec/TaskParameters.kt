/*
 * Maps typed attributes to values; the builder fills a map and build wraps it. Equality compares
 * the maps, and attributes are equal by name, so calls built separately from the same values are
 * equal.
 */
package ai.grazie.model.task.exec

data class TaskParameters(private val values: Map<TaskAttribute<*>, Any?>) {
    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(attribute: TaskAttribute<T>): T = values[attribute] as T

    class Builder {
        internal val values = mutableMapOf<TaskAttribute<*>, Any?>()

        /**
         * Adding the same attribute again replaces its earlier value.
         */
        fun <T> add(attribute: TaskAttribute<T>, value: T) {
            values[attribute] = value
        }
    }

    companion object {
        fun build(block: Builder.() -> Unit) = TaskParameters(Builder().apply(block).values)
    }
}
