package com.aldeza.view.grid.select.util;

/**
 * Description：添加按钮onActivityForResult code生成
 * <p>
 */
public class GridSelectViewResultCodeUtil {
    private static int resultCode = 1100;

    /**
     * 在当前号码基础上加1
     * @return 新的code
     */
    public static int getResultCode(){
        return ++resultCode;
    }

}
