// Stand-in for the LikeButton library (com.like), which is not served: only the members the app calls.
// Working replacement: LikeButton calls it when a click flips its state.
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);
    void unLiked(LikeButton likeButton);
}
