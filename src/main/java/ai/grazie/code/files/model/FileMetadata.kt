/*
 * Holds the type that tells creation a file from a folder.
 */
package ai.grazie.code.files.model

interface FileMetadata {
    enum class FileType { File, Directory }
}
