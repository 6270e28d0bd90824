package com.dy.imsa.service;

/**
 * 全局变量...
 */
public class Var {

    public static final int SRV_NOTIFY = 101;// 消息通知
    public static final String ULOAD_N  = "file";

    /**
     * Each IT_ value must stay distinct from the others.
     */
    public static final int IT_MY = 1;// 【自己】
    public static final int IT_OTHER = 0;// 【对方】
    public static final int IT_TIME = 2;// 【时间】 显示时间间隔
    public static final int IT_NOTIFY = 3;// 【通知】
}
