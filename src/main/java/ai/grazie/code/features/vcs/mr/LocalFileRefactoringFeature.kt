/*
 * Rewrites a file from a requested change to one of its fragments: the file's full text, the
 * fragment and the request go to a refactoring task run by the executor, and the task's text
 * output replaces the document's contents.
 */
package ai.grazie.code.features.vcs.mr

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.vcs.model.VcsMergeRequestHelper
import ai.grazie.model.task.SuspendableTasksService
import ai.grazie.model.task.library.v2.vcs.mr.VcsLocalRefactoringTask
import ai.grazie.utils.text
import kotlin.random.Random

class LocalFileRefactoringFeature<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val documentEditor: DocumentProvider.Edit<Path, Document>,
    private val executor: SuspendableTasksService,
    mergeRequestHelper: VcsMergeRequestHelper<Path>,
    random: Random
) : BaseMRSuggestionFeature<Path, Document>(documentProvider, mergeRequestHelper, random) {
    override suspend fun modifySuggestedBranch(filePath: Path, document: Document, codeFragment: String, userRequest: String) {
        val fullFileText = documentProvider.text(document).toString()

        val taskRemote = VcsLocalRefactoringTask.default(
            userRequest, codeFragment, fullFileText
        )

        // Suspends until the task finishes and then takes its text output.
        val result = executor.execute(taskRemote).text()
        // Replaces the entire document, so the task output must be the whole file's text, not just
        // the edited fragment.
        documentEditor.setText(document, result)
    }
}
