package com.dy.rcp.view;

/**
 * 网络恢复监听：点击无网络提示页后重新加载数据
 */
public interface NetRecoverListener {
    /**
     * 重新加载
     */
    void onReload();
}
