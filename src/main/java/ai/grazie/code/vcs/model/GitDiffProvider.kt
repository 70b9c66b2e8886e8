package ai.grazie.code.vcs.model

/**
 * The defaults ask for staged changes only, with whitespace ignored.
 */
interface GitDiffProvider<Path, Diff> {
    /** The diff that the commit of [ref] introduces. */
    suspend fun diff(ref: GitRef<Path>): Diff

    /** The working diff of [repository], limited to [paths] when they are given. */
    suspend fun diff(
        repository: Path,
        paths: List<String> = emptyList(),
        ignoreWhitespace: Boolean = true,
        onlyCached: Boolean = true,
    ): Diff
}
