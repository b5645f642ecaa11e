/*
 * Holds one comment on a post: id, post id, author name, text and date, all strings set once in
 * the constructor. Only the author, text and date have getters.
 */
package com.lorrevel.et_entertainment.oblects;

public class CommentObject {
    private String id;
    private String postId;
    private String userName;
    private String comment;
    private String date;

    public CommentObject(String id, String postId, String userName, String comment, String date) {
        this.id = id;
        this.postId = postId;
        this.userName = userName;
        this.comment = comment;
        this.date = date;
    }

    public String getUserName() {
        return userName;
    }

    public String getCommentBody() {
        return comment;
    }

    /**
     * Returns the date string exactly as it was given. No parsing or formatting happens here.
     */
    public String getCreatedAt() {
        return date;
    }
}
