package ai.grazie.code.files.model

interface DocumentProvider<Path, Document> {
    suspend fun document(path: Path): Document?

    suspend fun text(document: Document): CharSequence

    /** Lines [DocumentRange.startLine] to [DocumentRange.endLine] of the document. */
    suspend fun textFragment(document: Document, range: DocumentRange): String =
        text(document).lines().subList(range.startLine - 1, range.endLine).joinToString("\n")

    /** Lines of a document, 1-based, both ends included. */
    class DocumentRange(val startLine: Int, val endLine: Int)

    interface Edit<Path, Document> {
        suspend fun setText(document: Document, text: String)
    }
}
