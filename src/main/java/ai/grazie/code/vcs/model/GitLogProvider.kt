package ai.grazie.code.vcs.model

/**
 * GitCommandLine passes "first..second", so the first revision itself is excluded.
 */
interface GitLogProvider<Path> {
    /** The commits after [range]'s first revision up to its second. */
    suspend fun log(range: Pair<String, String>, repositoryRoot: Path): List<GitCommit>
}
