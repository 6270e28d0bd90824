/*
 * Concrete Cocos2d-x activity. getIntent builds its launch intent from four ids and folders, and
 * onCreate starts the engine setup through initCocosEv. The "cocos" native library is loaded
 * through the loadNativeLibraries hook.
 */
package com.dy.sdk.cocos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Cocos2dActivity extends AbsCocosActivity {

	public static Intent getIntent(Activity ctx, String courseId, String experimentId,String commonFolder, String expFolder) {
		Intent i = null;
		// If any argument is null or "", the method returns null, so callers must check the result
		// before starting the activity.
		if (!(courseId == null || "".equals(courseId) || experimentId == null || "".equals(experimentId) || commonFolder == null || "".equals(commonFolder)|| expFolder == null || "".equals(expFolder))) {
			i = new Intent(ctx, Cocos2dActivity.class);
			i.putExtra("CourseId", courseId);
			i.putExtra("ExperimentId", experimentId);
			i.putExtra("CommonFolder", commonFolder);
			i.putExtra("ExpFolder", expFolder);
		}

		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCocosEv( );
	}

	@Override
	protected boolean loadNativeLibraries() {
		try {
			String libName = "cocos"; //需要加载的本地库
			System.loadLibrary(libName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns true whether loadLibrary succeeds or throws an Exception.
		return true;
	}

}
