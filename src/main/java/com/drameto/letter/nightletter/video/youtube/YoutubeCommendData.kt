/*
 * Mirrors the nesting of a comment thread (items, snippet, topLevelComment, snippet) and keeps
 * only the comment text and the author's picture address; defaults fill missing members.
 */
package com.drameto.letter.nightletter.video.youtube

/**
 * The commentThreads resource of the YouTube Data API, as far as the comment list reads it.
 */
data class YoutubeCommendData(var items: List<Item> = listOf()) {
    data class Item(var snippet: Snippet = Snippet())

    data class Snippet(var topLevelComment: TopLevelComment = TopLevelComment())

    data class TopLevelComment(var snippet: CommentSnippet = CommentSnippet())

    data class CommentSnippet(var textDisplay: String = "", var authorProfileImageUrl: String = "")
}
