package com.aldeza.view.grid.select.entity;

/**
 * Description：添加按钮实体
 * <p>
 */
public class GridAddEntity {
}
