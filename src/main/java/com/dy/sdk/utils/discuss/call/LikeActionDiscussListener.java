/*
 * Callbacks for a like or unlike, each given the post's id.
 */
package com.dy.sdk.utils.discuss.call;

/**
 * 点赞Listener
 */
public interface LikeActionDiscussListener {
    void likeSuccess(String pid);

    void likeError(String pid, String message);
}
