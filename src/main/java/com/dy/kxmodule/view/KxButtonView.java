/*
 * Button that paints itself with rounded-rectangle drawables built in code, chosen by pressed and
 * enabled state. The constructor installs the stroked variant. On API 21 and later it also clears
 * the state-list animator, so no press elevation animation runs. Each variant is a
 * StateListDrawable whose pressed, enabled and disabled entries take their colors from theme
 * resources.
 */
package com.dy.kxmodule.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.dy.kxmodule.R;

public class KxButtonView extends AppCompatButton {
    /**
     * 矩形填充
     */
    public static final int STYLE_RECT_FILL = 0x1;
    /**
     * 矩形描边
     */
    public static final int STYLE_RECT_STROKE = 0x2;
    private int mType;
    /**
     * Corner radius in pixels for every shape; it is still unassigned when the constructor builds
     * the background, so the corners are square at that point.
     */
    private int mRadio;

    public KxButtonView(Context context) {
        this(context, null);
    }

    public KxButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundDrawable(getRectStoreDrawable());
        // Clearing the state-list animator removes the material press-elevation animation the
        // default button style attaches from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            setStateListAnimator(null);
        }
    }

    /**
     * Filled variant: sets white text as a side effect, then maps pressed to the trigger color,
     * enabled to the auxiliary color and disabled to the dark color. StateListDrawable uses the
     * first entry whose states all match, so pressed must come before enabled; otherwise an
     * enabled, pressed button would never show the pressed shape.
     */
    private Drawable getRectFillDrawable() {
        setTextColor(Color.WHITE);
        StateListDrawable listDrawable = new StateListDrawable();
        GradientDrawable up = new GradientDrawable();
        up.setColor(getResources().getColor(R.color.kx_theme_auxiliary_trigger));
        up.setCornerRadius(mRadio);

        GradientDrawable mDefaultDrawble = new GradientDrawable();
        mDefaultDrawble.setColor(getResources().getColor(R.color.kx_theme_auxiliary));
        mDefaultDrawble.setCornerRadius(mRadio);

        GradientDrawable mEnableDrawble = new GradientDrawable();
        mEnableDrawble.setColor(getResources().getColor(R.color.kx_theme_dark));
        mEnableDrawble.setCornerRadius(mRadio);

        listDrawable.addState(new int[]{android.R.attr.state_pressed}, up);
        listDrawable.addState(new int[]{android.R.attr.state_enabled}, mDefaultDrawble);
        listDrawable.addState(new int[]{-android.R.attr.state_enabled}, mEnableDrawble);
        return listDrawable;
    }

    /**
     * Stroked variant: pressed shows an auxiliary-colored outline, enabled a dark outline with no
     * fill, and disabled a dark outline filled dark. The stroke width comes from
     * kx_button_store_width, truncated to whole pixels. As in the filled variant, the pressed
     * entry is listed first so it wins over enabled.
     */
    private Drawable getRectStoreDrawable() {
        int[][] mStateArr = new int[3][];
        int[] mColorArr = new int[3];

        StateListDrawable listDrawable = new StateListDrawable();
        GradientDrawable up = new GradientDrawable();
        up.setCornerRadius(mRadio);
        up.setStroke((int) getResources().getDimension(R.dimen.kx_button_store_width), getResources().getColor(R.color.kx_theme_auxiliary));
        //正常
        GradientDrawable mDefaultDrawble = new GradientDrawable();
        mDefaultDrawble.setCornerRadius(mRadio);
        mDefaultDrawble.setStroke((int) getResources().getDimension(R.dimen.kx_button_store_width), getResources().getColor(R.color.kx_theme_dark));
        GradientDrawable mEnableDrawble = new GradientDrawable();
        mEnableDrawble.setCornerRadius(mRadio);
        mEnableDrawble.setStroke((int) getResources().getDimension(R.dimen.kx_button_store_width), getResources().getColor(R.color.kx_theme_dark));
        mEnableDrawble.setColor(getResources().getColor(R.color.kx_theme_dark));

        mStateArr[0] = new int[]{android.R.attr.enabled};
        mColorArr[0] = getResources().getColor(R.color.kx_font_three);

        mStateArr[1] = new int[]{-android.R.attr.enabled};
        mColorArr[1] = getResources().getColor(R.color.kx_white);

        mStateArr[2] = new int[]{android.R.attr.state_pressed};
        mColorArr[2] = getResources().getColor(R.color.kx_theme_auxiliary);

        listDrawable.addState(new int[]{android.R.attr.state_pressed}, up);
        listDrawable.addState(new int[]{android.R.attr.state_enabled}, mDefaultDrawble);
        listDrawable.addState(new int[]{-android.R.attr.state_enabled}, mEnableDrawble);
        return listDrawable;
    }

}
