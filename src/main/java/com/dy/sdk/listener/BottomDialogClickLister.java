package com.dy.sdk.listener;

/**
 * The three choices of a BottomDialog, from top to bottom (the bottom one is usually "取消").
 */
public interface BottomDialogClickLister {

    void onClickTop();

    void onClickCenter();

    void onClickBottom();
}
