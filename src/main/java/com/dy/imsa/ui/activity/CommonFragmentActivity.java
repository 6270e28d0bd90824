/*
 * Hosts a single Fragment whose class travels in the launching Intent, so one activity can show
 * many different screens. getStartIntent stores the Fragment class as a Serializable extra and
 * merges in any extra arguments. onCreate either recovers the fragment that the FragmentManager
 * restored into the content view, or builds a fresh one through ensureFragment, and commits it
 * with replace only on a first creation. The whole extras bundle, class entry included, becomes
 * the fragment's arguments, and activity results are forwarded to the hosted fragment.
 */
package com.dy.imsa.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dy.imsa.BaseFragmentActivity;

/**
 * 简单基类：封装相同的Fragment切换逻辑
 */
public class CommonFragmentActivity extends BaseFragmentActivity{

    /**
     * Extra key for the Fragment Class object; Class is Serializable, which is what lets
     * getFragmentClass read it back with getSerializableExtra.
     */
    public static final String FRAGMENT_CLASS = "fragment_class";
    public static final String FRAGMENT_NAME = "Fragment";

    protected Fragment mFragment;

    public static <T extends Fragment> Intent getStartIntent(Context context, Class<T> activitytClass) {
        return getStartIntent(context, activitytClass, null);
    }

    public static <T extends Fragment> Intent getStartIntent(Context context, Class<T> activitytClass, Bundle bundle) {
        Intent intent = new Intent(context, CommonFragmentActivity.class);
        intent.putExtra(FRAGMENT_CLASS, activitytClass);
        if(bundle != null){
            // The bundle's entries are copied beside the class entry, so a bundle key equal to
            // FRAGMENT_CLASS would replace the class.
            intent.putExtras(bundle);
        }
        return intent;
    }

    protected void ensureFragment(){
        if(mFragment == null){
            try {
                // newInstance needs a public no-argument constructor; if it throws, or
                // getFragmentClass returned null, the exception is printed and mFragment stays
                // null.
                mFragment = getFragmentClass().newInstance();
                if(getIntent() != null){
                    mFragment.setArguments(getIntent().getExtras());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected Class<? extends Fragment> getFragmentClass(){
        Class<? extends Fragment> clazz = null;
        try {
            clazz = (Class<? extends Fragment>) getIntent().getSerializableExtra(FRAGMENT_CLASS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clazz;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null){
            // After recreation the FragmentManager has already re-added the fragment in the
            // content view, so it is looked up here and not created a second time.
            mFragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
        ensureFragment();
        if(savedInstanceState == null){
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mFragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(mFragment != null){
            mFragment.onActivityResult(requestCode, resultCode, data);
        }
    }


}
