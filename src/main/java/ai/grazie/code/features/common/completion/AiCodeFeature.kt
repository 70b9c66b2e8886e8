package ai.grazie.code.features.common.completion

/** Marks a class as one of the AI code features. */
interface AiCodeFeature
