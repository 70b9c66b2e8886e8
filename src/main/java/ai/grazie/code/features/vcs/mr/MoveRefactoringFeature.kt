package ai.grazie.code.features.vcs.mr

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileMetadata
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.vcs.model.VcsMergeRequestHelper
import ai.grazie.model.task.SuspendableTasksService
import ai.grazie.model.task.library.v2.vcs.mr.VcsMoveToNewFileTask
import ai.grazie.utils.text
import kotlin.random.Random

class MoveRefactoringFeature<Path: Any, Document: Any>(
  private val documentProvider: DocumentProvider<Path, Document>,
  private val documentEditor: DocumentProvider.Edit<Path, Document>,
  private val filesCreator: FileSystemProvider.Write<Path>,
  private val filesSelector: FileSystemProvider.Select<Path>,
  private val executor: SuspendableTasksService,

  mergeRequestHelper: VcsMergeRequestHelper<Path>,
  random: Random
) : BaseMRSuggestionFeature<Path, Document>(
  documentProvider,
  mergeRequestHelper,
  random
) {
  override suspend fun modifySuggestedBranch(filePath: Path, document: Document, codeFragment: String, userRequest: String) {
    // With no parent folder, nothing is edited at all.
    val currentFileFolder = filesSelector.parent(filePath) ?: return
    // The text is captured once before editing, so all three tasks see the same original file even
    // after the current document is replaced.
    val fullFileText = documentProvider.text(document).toString()
    val currentFileNewContent = executor.execute(VcsMoveToNewFileTask.default(
      userRequest, codeFragment, fullFileText, VcsMoveToNewFileTask.Output.CURRENT_FILE_CONTENT
    )).text()

    val newFileContent = executor.execute(VcsMoveToNewFileTask.default(
      userRequest, codeFragment, fullFileText, VcsMoveToNewFileTask.Output.NEW_FILE_CONTENT
    )).text()
    val newFileName = executor.execute(VcsMoveToNewFileTask.default(
      userRequest, codeFragment, fullFileText, VcsMoveToNewFileTask.Output.NEW_FILE_NAME
    )).text()
    // A generated name that is absolute or climbs with ".." is rejected, so the new file is only
    // written inside the current file's folder. The current file is rewritten only once the new
    // file is open, so a rejected name or a new file that cannot be made leaves it as it was.
    if (!staysInsideFolder(newFileName)) return
    val newFilePath = filesSelector.fromRelativeString(currentFileFolder, newFileName)
    val newFileLocation = filesSelector.parent(newFilePath) ?: return
    filesCreator.create(newFileLocation, newFileName, FileMetadata.FileType.File)
    val newFile = documentProvider.document(newFilePath) ?: return
    documentEditor.setText(document, currentFileNewContent)
    documentEditor.setText(newFile, newFileContent)
  }

  /**
   * Rejects leading "/" or "\", a drive prefix such as "C:x", and any ".." segment under either
   * separator. "a/b.kt" passes; "a/../b.kt" fails.
   */
  private fun staysInsideFolder(relativePath: String): Boolean {
    if (relativePath.startsWith("/") || relativePath.startsWith("\\")) return false
    if (relativePath.length > 1 && relativePath[1] == ':') return false
    return relativePath.split('/', '\\').none { it == ".." }
  }
}
