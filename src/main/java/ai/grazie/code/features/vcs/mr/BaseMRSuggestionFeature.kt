package ai.grazie.code.features.vcs.mr

import ai.grazie.code.features.common.completion.AiCodeFeature
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.vcs.model.GitBranch
import ai.grazie.code.vcs.model.VcsMergeRequestHelper
import kotlin.random.Random
import kotlin.random.nextUInt

/**
 * Subclasses supply the edit; perform handles branching, reading the fragment and opening the
 * merge request.
 */
abstract class BaseMRSuggestionFeature<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val mergeRequestHelper: VcsMergeRequestHelper<Path>,
    private val random: Random
) : AiCodeFeature {
    abstract suspend fun modifySuggestedBranch(
        filePath: Path,
        document: Document,
        codeFragment: String,
        userRequest: String
    )

    suspend fun perform(
        branch: GitBranch,
        filePath: Path,
        codeRangeWithRequest: DocumentProvider.DocumentRange,
        userRequest: String,
        reviewerName: String
    ) {
        /*
         * We create a new branch that we can then modify with the suggested refactoring.
         * Afterward, we make a Merge Request from this branch to the original one.
         */
        val newBranchName = branch.branchName + "-automated-fix-" + random.nextUInt()

        /* Create a new branch for this suggestion */
        val newBranch = mergeRequestHelper.createBranch(branch, newBranchName)

        /* Calculate path in new branch */
        val newPath = mergeRequestHelper.calculatePathRelativeToNewBranch(newBranch, filePath)

        /* fetch file from new branch and modify */
        val targetDocument = documentProvider.document(newPath) ?: return

        /* Get code fragment to modify */
        val codeFragment = documentProvider.textFragment(targetDocument, codeRangeWithRequest)

        modifySuggestedBranch(newPath, targetDocument, codeFragment, userRequest)

        /* Construct title and body / description */
        val title = "Apply suggestion from Merge Request review (${branch.branchName})"
        // trimIndent strips the shared indentation, but multi-line fragments or requests with less
        // indentation can limit how much is removed.
        val description = """
                In the MR review (branch `${branch.branchName}`) reviewer @$reviewerName commented the following code:
                ```
                $codeFragment
                ```

                The comment / suggestion from the reviewer was:
                ```
                $userRequest
                ```

                This MR is supposed to automatically implement the suggestion made by @$reviewerName. Feel free to close this MR if you don't feel it's necessary.
            """.trimIndent()

        /* Make merge request from this branch to original branch */
        mergeRequestHelper.makeMergeRequest(newBranch, branch, title, description)
    }
}
