package ai.grazie.code.features.vcs.mr

/**
 * Refactoring kinds; OTHER stands for any request not listed.
 */
enum class RefactoringType { MOVE_LOCALLY, USE_OTHER_METHOD, DEDUPLICATE, RENAME, MOVE_TO_ANOTHER_FILE, OTHER }
