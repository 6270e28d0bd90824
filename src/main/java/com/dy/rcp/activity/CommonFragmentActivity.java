package com.dy.rcp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dy.rcp.BaseFragmentActivity;

/**
 * Description: 一个公用的加载 Fragment 的 Activity.</br>
 */
public class CommonFragmentActivity extends BaseFragmentActivity {

    /**
     * The extra holds the Fragment Class object itself, which travels as a Serializable.
     */
    public static final String FRAGMENT_CLASS = "fragment_class";
    public static final String FRAGMENT_NAME = "Fragment";

    /**
     * The fragment shown by this activity
     */
    protected Fragment mFragment;

    /**
     * Create a default start intent
     *
     * @param context: The context
     * @param clazz:   the Fragment Class
     * @param <T>:     ignore this just provide you user the method
     * @return: The start intent
     */
    public static <T extends Fragment> Intent getStartIntent(Context context, Class<T> clazz) {
        return getStartIntent(context, clazz, null);
    }

    /**
     * Get the correct start intent
     *
     * @param context:      the context
     * @param clazz:        the fragment class
     * @param fragmentArgs: the args will be passed to the fragment
     * @param <T>:          Generic param
     * @return: The start intent
     */
    public static <T extends Fragment> Intent getStartIntent(Context context, Class<T> clazz, Bundle fragmentArgs) {
        Intent intent = new Intent(context, CommonFragmentActivity.class);
        intent.putExtra(FRAGMENT_CLASS, clazz);
        if (fragmentArgs != null) {
            // Fragment arguments are merged at the same level as FRAGMENT_CLASS, so their keys
            // must not reuse "fragment_class". The fragment's arguments will also contain that
            // class entry.
            intent.putExtras(fragmentArgs);
        }
        return intent;
    }

    /**
     * Make sure mFragment is not null
     */
    protected void ensureFragment() {
        if (mFragment == null) {
            try {
                // Needs a public no-argument constructor. Any exception is swallowed and mFragment
                // stays null.
                mFragment = getFragmentClass().newInstance();
                if (getIntent() != null) {
                    mFragment.setArguments(getIntent().getExtras());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * get the target class from the Intent
     *
     * @return: the target fragment class
     */
    protected Class<? extends Fragment> getFragmentClass() {
        Class<? extends Fragment> clazz = null;
        try {
            getIntent().getStringExtra("haha");
            // 这里用户可以直接取到 Class, 其实并不需要用户重写方法
            clazz = (Class<? extends Fragment>) getIntent().getSerializableExtra(FRAGMENT_CLASS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clazz;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mFragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
        ensureFragment();
        // Added only on first creation; after recreation the FragmentManager restores the fragment
        // itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mFragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the hosted fragment receives results of activities launched through
        // this activity.
        if (mFragment != null) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

}
