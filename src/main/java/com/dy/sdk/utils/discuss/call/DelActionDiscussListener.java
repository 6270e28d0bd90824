/*
 * Callbacks for a delete, each given the deleted post's id.
 */
package com.dy.sdk.utils.discuss.call;

/**
 * 删除Listener
 */
public interface DelActionDiscussListener {
    void delDiscussSuccess(String pid);

    void delDiscussError(String pid, String message);
}
