/*
 * Dispatches named messages by reflection to objects registered with bind. handleMark walks a
 * snapshot of the bound objects from newest to oldest, looks up each class's @Mark methods in a
 * per-class cache, and calls every method whose mark equals the message and whose parameters
 * accept the arguments. Each call runs inline or is posted to the main thread according to
 * @SelectThread. The target list and the method cache are static and each is guarded by its own
 * lock, so bind, unbind and handleMark can be called from any thread.
 */
package com.aldeza.handle.action;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.aldeza.handle.anno.Intercept;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息分发：对象bind后，{@link #handleMark(String, Object...)}按mark调用它带{@link Mark}注解、
 * 参数个数和类型都对得上的方法。后绑定的对象先收到；{@link SelectThread}选线程，
 * {@link Intercept}收到后不再往下发。对象不再需要消息时要unbind。
 */
public class HandleMsg {

	private static final String TAG = "HandleMsg";

	/**
	 * Bound objects, oldest first, compared by identity rather than equals; each is referenced
	 * until unbind removes it.
	 */
	private static final List<Object> sTargets = new ArrayList<>();
	private static final Map<Class<?>, List<Method>> sMarkMethods = new HashMap<>();

	private HandleMsg() {
	}

	/**
	 * 绑定，重复绑定无影响
	 */
	public static void bind(Object target) {
		if (target == null) {
			return;
		}
		synchronized (sTargets) {
			if (indexOf(target) < 0) {
				sTargets.add(target);
			}
		}
	}

	/**
	 * 解除绑定，未绑定时无影响
	 */
	public static void unbind(Object target) {
		synchronized (sTargets) {
			int index = indexOf(target);
			if (index >= 0) {
				sTargets.remove(index);
			}
		}
	}

	/**
	 * 发送消息
	 *
	 * @param mark
	 *            标识，与{@link Mark}的值相同
	 * @param args
	 *            参数，依次对应方法参数
	 */
	public static void handleMark(String mark, Object... args) {
		if (mark == null) {
			return;
		}
		// A varargs call with a bare null arrives as a null array and is treated as one null
		// argument, which matches one-parameter methods with a reference type.
		if (args == null) {
			args = new Object[]{null};
		}
		List<Object> targets;
		synchronized (sTargets) {
			// Dispatching from a copy lets handlers bind or unbind during the loop and keeps the
			// lock free while handlers run.
			targets = new ArrayList<>(sTargets);
		}
		// Runs from the end of the list, so the most recently bound object receives the message
		// first.
		for (int i = targets.size() - 1; i >= 0; i--) {
			Object target = targets.get(i);
			boolean isIntercept = false;
			for (Method method : getMarkMethods(target.getClass())) {
				if (!mark.equals(method.getAnnotation(Mark.class).value()) || !isMatch(method.getParameterTypes(), args)) {
					continue;
				}
				dispatch(target, method, args);
				Intercept intercept = method.getAnnotation(Intercept.class);
				if (intercept != null && intercept.value()) {
					isIntercept = true;
				}
			}
			// An intercepting target still gets all of its own matching methods; only older
			// targets are skipped, even when those methods were posted to the main thread.
			if (isIntercept) {
				break;
			}
		}
	}

	private static int indexOf(Object target) {
		for (int i = 0; i < sTargets.size(); i++) {
			if (sTargets.get(i) == target) {
				return i;
			}
		}
		return -1;
	}

	private static boolean isBound(Object target) {
		synchronized (sTargets) {
			return indexOf(target) >= 0;
		}
	}

	private static void dispatch(final Object target, final Method method, final Object[] args) {
		SelectThread selectThread = method.getAnnotation(SelectThread.class);
		// Posts only when the sender is off the main thread; on the main thread the method runs
		// inline.
		if (selectThread != null && selectThread.value() == ThreadMode.MAIN_THREAD
				&& Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// 等待期间解除绑定的对象不再收到
					if (isBound(target)) {
						invoke(target, method, args);
					}
				}
			});
		} else {
			invoke(target, method, args);
		}
	}

	private static void invoke(Object target, Method method, Object[] args) {
		try {
			method.invoke(target, args);
		} catch (InvocationTargetException e) {
			// Exceptions from a handler are logged and swallowed, so the remaining methods and
			// targets still receive the message.
			Log.e(TAG, "mark method " + method + " failed", e.getCause());
		} catch (IllegalAccessException e) {
			Log.e(TAG, "mark method " + method + " not accessible", e);
		}
	}

	/**
	 * 参数个数相同，且每个参数可赋给方法参数（基本类型要求对应的包装类型且不为null）
	 */
	private static boolean isMatch(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			Class<?> type = types[i];
			Object arg = args[i];
			if (type.isPrimitive()) {
				// A primitive parameter needs exactly its wrapper: an int parameter accepts
				// Integer 5 but not Long 5L or null, with no widening.
				if (arg == null || wrap(type) != arg.getClass()) {
					return false;
				}
			} else if (arg != null && !type.isInstance(arg)) {
				return false;
			}
		}
		return true;
	}

	private static Class<?> wrap(Class<?> type) {
		if (type == boolean.class) {
			return Boolean.class;
		} else if (type == int.class) {
			return Integer.class;
		} else if (type == long.class) {
			return Long.class;
		} else if (type == float.class) {
			return Float.class;
		} else if (type == double.class) {
			return Double.class;
		} else if (type == char.class) {
			return Character.class;
		} else if (type == byte.class) {
			return Byte.class;
		} else if (type == short.class) {
			return Short.class;
		}
		return Void.class;
	}

	/**
	 * 类及其父类中带{@link Mark}的方法，子类覆写的只取子类的
	 */
	private static List<Method> getMarkMethods(Class<?> clazz) {
		synchronized (sMarkMethods) {
			List<Method> methods = sMarkMethods.get(clazz);
			if (methods != null) {
				return methods;
			}
			methods = new ArrayList<>();
			List<String> signatures = new ArrayList<>();
			// Walks from the class upward and stops at framework classes, so the subclass version
			// of a name-plus-parameters signature is recorded first and an overridden superclass
			// method is skipped.
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				String name = c.getName();
				if (name.startsWith("android.") || name.startsWith("java.")) {
					break;
				}
				for (Method method : c.getDeclaredMethods()) {
					if (method.isBridge() || method.isSynthetic() || method.getAnnotation(Mark.class) == null) {
						continue;
					}
					String signature = method.getName() + Arrays.toString(method.getParameterTypes());
					if (signatures.contains(signature)) {
						continue;
					}
					signatures.add(signature);
					// Lets private and package-private handlers be invoked.
					method.setAccessible(true);
					methods.add(method);
				}
			}
			// Cached per class, so the reflection scan runs only once for each class.
			sMarkMethods.put(clazz, methods);
			return methods;
		}
	}
}
