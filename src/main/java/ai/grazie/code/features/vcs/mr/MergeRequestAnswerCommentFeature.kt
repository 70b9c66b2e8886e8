/*
 * Routes a reviewer's merge-request comment on a code range either to a written answer or to a
 * refactoring. It loads the commented document and the text in the range, then runs an executor
 * task to classify the comment. A question gets an answer task, run on the fragment plus the whole
 * file, and the answer is posted as a reply. A refactoring request is classified a second time and
 * handed to the local-file or the move refactoring feature. Both features are built from this
 * class's providers, executor and random source.
 */
package ai.grazie.code.features.vcs.mr

import ai.grazie.code.features.common.completion.AiCodeFeature
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.vcs.model.GitBranch
import ai.grazie.code.vcs.model.VcsMergeRequestHelper
import ai.grazie.model.task.SuspendableTasksService
import ai.grazie.model.task.library.v2.vcs.mr.VcsAnswerMrQuestionTask
import ai.grazie.model.task.library.v2.vcs.mr.VcsDetermineMrCommentTypeTask
import ai.grazie.model.task.library.v2.vcs.mr.VcsDetermineRequestedRefactoringTypeTask
import ai.grazie.utils.text
import kotlin.random.Random

@Suppress("LocalVariableName")
internal class MergeRequestAnswerCommentFeature<Path : Any, Document : Any>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val documentEditor: DocumentProvider.Edit<Path, Document>,
    private val filesWriter: FileSystemProvider.Write<Path>,
    private val filesSelector: FileSystemProvider.Select<Path>,
    private val mergeRequestHelper: VcsMergeRequestHelper<Path>,
    private val executor: SuspendableTasksService,
): AiCodeFeature {
    /**
     * One random source is passed to both refactoring features, so they share it.
     */
    private val random = Random.Default

    private val localRefactoringFeature = LocalFileRefactoringFeature(
        documentProvider = documentProvider,
        documentEditor = documentEditor,
        executor = executor,
        mergeRequestHelper = mergeRequestHelper,
        random = random
    )
    /**
     * Unlike the local feature, this one also receives the file writer and selector.
     */
    private val moveFeature = MoveRefactoringFeature(
        documentProvider = documentProvider,
        documentEditor = documentEditor,
        filesCreator = filesWriter,
        filesSelector = filesSelector,
        executor = executor,
        mergeRequestHelper = mergeRequestHelper,
        random = random
    )

    suspend fun answerCodeComment(
        commentId: String,
        commentMessage: String,
        reviewerName: String,
        branch: GitBranch,
        mergeRequestId: String,
        commentedFilePath: Path,
        codeRange: DocumentProvider.DocumentRange
    ) {
        // If the provider has no document for the path, the comment is dropped with no reply and
        // no error.
        val commentedFile = documentProvider.document(commentedFilePath) ?: return

        val code_fragment = documentProvider.textFragment(commentedFile, codeRange)

        // The task's text result must name a ReviewerMessageType constant exactly.
        val mrCommentTypeStr = executor.execute(VcsDetermineMrCommentTypeTask.default(
            comment = commentMessage,
            code_fragment = code_fragment,
        )).text { it.content }

        // valueOf is case-sensitive and throws IllegalArgumentException for any string that is not
        // a constant name, such as "question" or text with trailing whitespace.
        when (ReviewerMessageType.valueOf(mrCommentTypeStr)) {
            ReviewerMessageType.QUESTION -> {
                // The whole file is sent alongside the fragment so the answer can draw on context
                // outside the commented range.
                val text = documentProvider.text(commentedFile).toString()
                val answer = executor.execute(VcsAnswerMrQuestionTask.default(
                    comment = commentMessage,
                    code_fragment = code_fragment,
                    text = text,
                )).text { it.content }

                mergeRequestHelper.replyToComment(commentId, branch, mergeRequestId, answer)
            }
            ReviewerMessageType.REFACTORING -> {
                // This second classification runs only for refactoring comments and works on the
                // same comment and fragment.
                val refactoringTypeStr = executor.execute(VcsDetermineRequestedRefactoringTypeTask.default(
                    comment = commentMessage,
                    code_fragment = code_fragment,
                )).text { it.content }

                when (RefactoringType.valueOf(refactoringTypeStr)) {
                    // These four types are all handled by the same local-file feature, which
                    // receives the raw comment as the request.
                    RefactoringType.MOVE_LOCALLY,
                    RefactoringType.USE_OTHER_METHOD,
                    RefactoringType.DEDUPLICATE,
                    RefactoringType.RENAME ->
                        localRefactoringFeature.perform(
                            branch = branch,
                            filePath = commentedFilePath,
                            codeRangeWithRequest = codeRange,
                            userRequest = commentMessage,
                            reviewerName = reviewerName,
                        )
                    RefactoringType.MOVE_TO_ANOTHER_FILE ->
                        moveFeature.perform(
                            branch = branch,
                            filePath = commentedFilePath,
                            codeRangeWithRequest = codeRange,
                            userRequest = commentMessage,
                            reviewerName = reviewerName,
                        )
                    // A refactoring request that fits no known type is dropped, and nothing is
                    // posted back to the reviewer.
                    RefactoringType.OTHER -> {
                        // ignore
                    }
                }
            }
            else -> {
                // ignore
            }
        }
    }
}
