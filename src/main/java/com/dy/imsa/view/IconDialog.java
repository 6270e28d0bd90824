/*
 * A popup menu pinned to the top-right of the screen that lists icon-and-label rows, each carrying
 * an int type. setupContent inflates one row per Content, adds dividers between rows, gives each
 * row a pressed-state background and records the row in mViews by type. A tap looks the row up
 * again through its tag and passes the type plus the row's icon and label views to
 * OnDialogItemClickListener. refresh replaces the contents and rebuilds the rows.
 */
package com.dy.imsa.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.util.CommonUtil;
import com.dy.imsa.util.ViewUtil;
import com.dy.sdk.utils.SelectorLoader;
import com.dy.sdk.utils.ShapeLoader;

import java.util.ArrayList;

public class IconDialog extends Dialog implements View.OnClickListener {

    SelectorLoader mSelectorLoader = SelectorLoader.getInstance();
    ShapeLoader mShapeLoader = ShapeLoader.getInstance();
    /**
     * Corner radius passed to ShapeLoader for the outer rows' backgrounds.
     */
    float mRoundConnerSize = 10;
    ArrayList<Content> mTypes;
    OnDialogItemClickListener mOnDialogItemClickListener;
    LinearLayout mParent;
    /**
     * Rows keyed by Content type. With a duplicate type, append replaces the entry, so taps on
     * either row report the row added last.
     */
    SparseArray<View> mViews = new SparseArray<>();

    public IconDialog(Context context, ArrayList<Content> types) {
        super(context, R.style.EmptyShadowDialog);
        mTypes = types;
    }

    /**
     * Clearing the decor padding lets the content meet the window edge. TOP|RIGHT gravity with
     * WRAP_CONTENT width makes the menu hug the right edge, and lp.y, from ViewUtil.dip2px(50),
     * moves it down from the top.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.y = ViewUtil.dip2px(getContext(), 50);
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
        getWindow().setWindowAnimations(R.style.animate_dialog_im_right_btn);
        setContentView(R.layout.dialog_im_right_btn);
        // initView must run before setupContent, which writes into mParent.
        initView();
        setupContent();
    }

    private void initView() {
        mParent = (LinearLayout) findViewById(R.id.parent);
    }

    /**
     * Rebuilds from scratch, removing the old rows first, so repeated calls do not stack items. A
     * null or empty list leaves the parent empty. Every row except the last is followed by a
     * divider; for example, three contents give row, divider, row, divider, row. A lone row gets
     * all eight radii, the first row only the first four, the last row only the last four and
     * middle rows none, so only the ends of the list are rounded.
     */
    private void setupContent() {
        mParent.removeAllViewsInLayout();
        if (!CommonUtil.isEmpty(mTypes)) {
            for (int i = 0; i < mTypes.size(); i++) {
                final Content content = mTypes.get(i);
                if (content != null) {
                    View item = getItemLayout(content, mParent);
                    // onClick reads this tag back to find the type.
                    item.setTag(content.getType());
                    item.setOnClickListener(this);
                    mViews.append(content.getType(), item);
                    mParent.addView(item);
                    if (i != mTypes.size() - 1) {
                        mParent.addView(getItemDivider());
                    }
                    if (i == 0 && mTypes.size() == 1) {
                        mSelectorLoader.setBackgroundSelector(item, mShapeLoader.getRectConnerBackground(getContext().getResources().getColor(R.color.white), new float[]{mRoundConnerSize, mRoundConnerSize, mRoundConnerSize, mRoundConnerSize, mRoundConnerSize, mRoundConnerSize, mRoundConnerSize, mRoundConnerSize}), mShapeLoader.getRectConnerBackground(getContext().getResources().getColor(R.color.line_grey), new float[]{mRoundConnerSize, mRoundConnerSize, mRoundConnerSize, mRoundConnerSize, mRoundConnerSize, mRoundConnerSize, mRoundConnerSize, mRoundConnerSize}));
                    } else if (i == 0) {
                        mSelectorLoader.setBackgroundSelector(item, mShapeLoader.getRectConnerBackground(getContext().getResources().getColor(R.color.white), new float[]{mRoundConnerSize, mRoundConnerSize, mRoundConnerSize, mRoundConnerSize, 0, 0, 0, 0}), mShapeLoader.getRectConnerBackground(getContext().getResources().getColor(R.color.line_grey), new float[]{mRoundConnerSize, mRoundConnerSize, mRoundConnerSize, mRoundConnerSize, 0, 0, 0, 0}));
                    } else if (i == mTypes.size() - 1) {
                        mSelectorLoader.setBackgroundSelector(item, mShapeLoader.getRectConnerBackground(getContext().getResources().getColor(R.color.white), new float[]{0, 0, 0, 0, mRoundConnerSize, mRoundConnerSize, mRoundConnerSize, mRoundConnerSize}), mShapeLoader.getRectConnerBackground(getContext().getResources().getColor(R.color.line_grey), new float[]{0, 0, 0, 0, mRoundConnerSize, mRoundConnerSize, mRoundConnerSize, mRoundConnerSize, 0, 0, 0, 0}));
                    } else {
                        mSelectorLoader.setBackgroundSelector(item, mShapeLoader.getRectBackground(getContext().getResources().getColor(R.color.white)), mShapeLoader.getRectBackground(getContext().getResources().getColor(R.color.line_grey)));
                    }
                }
            }
        }
    }

    /**
     * Requires onCreate to have run, since mParent is set there.
     */
    public void refresh(ArrayList<IconDialog.Content> types) {
        mTypes = types;
        setupContent();
    }

    /**
     * Inflated without a parent, so the row root's layout_* attributes are not applied and addView
     * gives it default layout parameters.
     */
    public View getItemLayout(IconDialog.Content content, ViewGroup vg) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_im_right_btn_item, null);
        ImageView icon = (ImageView) view.findViewById(R.id.ic_icon);
        TextView description = (TextView) view.findViewById(R.id.tv_desc);
        icon.setImageResource(content.getIconResId());
        description.setText(content.getDescription());
        return view;
    }

    public View getItemDivider() {
        return LayoutInflater.from(getContext()).inflate(R.layout.item_divider_parent, null);
    }

    /**
     * Only Integer tags are handled, and every row from setupContent has one. Dividers have no
     * click listener.
     */
    @Override
    public void onClick(View v) {
        if (getOnDialogItemClickListener() != null) {
            if (v.getTag() instanceof Integer) {
                int type = (int) v.getTag();
                View view = mViews.get(type);
                if (view != null) {
                    ImageView icon = (ImageView) view.findViewById(R.id.ic_icon);
                    TextView desc = (TextView) view.findViewById(R.id.tv_desc);
                    getOnDialogItemClickListener().onClick(type, icon, desc);
                }
            }
        }
    }

    public OnDialogItemClickListener getOnDialogItemClickListener() {
        return mOnDialogItemClickListener;
    }

    public void setOnDialogItemClickListener(OnDialogItemClickListener onDialogItemClickListener) {
        mOnDialogItemClickListener = onDialogItemClickListener;
    }

    /**
     * icon and description are the tapped row's own views, so the listener can change them in
     * place.
     */
    public interface OnDialogItemClickListener {
        void onClick(int type, ImageView icon, TextView description);
    }

    /**
     * One menu row. Its type is reported back on tap and also keys the row in mViews.
     */
    public static class Content {
        private int iconResId;
        private String description;
        private int type;

        public Content() {
        }

        public Content(int type, int iconResId, String description) {
            this.type = type;
            this.iconResId = iconResId;
            this.description = description;
        }

        public int getIconResId() {
            return iconResId;
        }

        public void setIconResId(int iconResId) {
            this.iconResId = iconResId;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
