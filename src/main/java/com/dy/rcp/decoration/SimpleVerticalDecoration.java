package com.dy.rcp.decoration;

import com.dy.sso.decoration.SSoSimpleVerticalDecoration;

/**
 * A gap of space pixels below each item of a vertical list, and above the first one when
 * withTop is set (the same spacing as the sign-on module's lists).
 */
public class SimpleVerticalDecoration extends SSoSimpleVerticalDecoration {

    public SimpleVerticalDecoration(int space, boolean withTop) {
        super(space, withTop);
    }
}
