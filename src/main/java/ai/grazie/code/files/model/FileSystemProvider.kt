/*
 * Two separate capabilities over paths: navigating from a parent or base, and creating a file or
 * folder under a parent.
 */
package ai.grazie.code.files.model

interface FileSystemProvider {
    interface Select<Path> {
        suspend fun parent(path: Path): Path?

        suspend fun fromRelativeString(base: Path, relative: String): Path
    }

    interface Write<Path> {
        suspend fun create(parent: Path, name: String, type: FileMetadata.FileType)
    }
}
