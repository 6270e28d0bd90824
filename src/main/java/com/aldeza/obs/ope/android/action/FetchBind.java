/*
 * Copies values from an Android Bundle into an object's fields marked with BundleBind, using
 * reflection. The public bind picks the Bundle from what the target is (intent extras for an
 * Activity, arguments for either Fragment class) and hands it to the private bind. The private
 * bind walks the class chain from the runtime class up to, but not including, Object.
 */
package com.aldeza.obs.ope.android.action;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.aldeza.obs.ope.android.anno.BundleBind;

import java.lang.reflect.Field;

/**
 * 把Bundle中的值赋给带{@link BundleBind}注解的字段（包括父类的字段）。
 * Activity取intent的extras，Fragment（support和系统的）取arguments。
 * Bundle中没有该key，或值的类型与字段不符时，字段保持原值。
 */
public class FetchBind {

	private static final String TAG = "FetchBind";

	private FetchBind() {
	}

	public static void bind(Object target) {
		if (target == null) {
			return;
		}
		Bundle bundle = null;
		if (target instanceof Activity) {
			// An Activity without an intent leaves bundle null, as does any target that is neither
			// an Activity nor a Fragment; the private bind then does nothing.
			if (((Activity) target).getIntent() != null) {
				bundle = ((Activity) target).getIntent().getExtras();
			}
		} else if (target instanceof android.support.v4.app.Fragment) {
			bundle = ((android.support.v4.app.Fragment) target).getArguments();
		} else if (target instanceof android.app.Fragment) {
			bundle = ((android.app.Fragment) target).getArguments();
		}
		bind(target, bundle);
	}

	/**
	 * @param target
	 *            赋值的对象
	 * @param bundle
	 *            取值的Bundle，为null时不赋值
	 */
	private static void bind(Object target, Bundle bundle) {
		if (target == null || bundle == null) {
			return;
		}
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				BundleBind bundleBind = field.getAnnotation(BundleBind.class);
				// containsKey decides, not a null check on get: a key present with a null value
				// still assigns null.
				if (bundleBind == null || !bundle.containsKey(bundleBind.value())) {
					continue;
				}
				Object value = bundle.get(bundleBind.value());
				try {
					// setAccessible lets private fields be written. A type mismatch, such as null
					// into a primitive, throws IllegalArgumentException; it is logged, that field
					// keeps its value and binding goes on with the next field.
					field.setAccessible(true);
					field.set(target, value);
				} catch (IllegalArgumentException | IllegalAccessException e) {
					Log.e(TAG, "can not bind " + bundleBind.value() + " to " + field, e);
				}
			}
		}
	}
}
