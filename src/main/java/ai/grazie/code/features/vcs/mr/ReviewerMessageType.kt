package ai.grazie.code.features.vcs.mr

/**
 * Reviewer comment kinds; OTHER covers anything not a question or refactoring.
 */
enum class ReviewerMessageType { QUESTION, REFACTORING, OTHER }
