/*
 * Turns an annotated interface into a dynamic proxy whose non-Object methods each build an
 * HttpDataGet describing one request. Build collects default params, sent with each request, and
 * global params, which fill {key} placeholders in the address. The constructor copies both maps,
 * so later changes to a Build don't reach instances already built. On each call newDataGet picks
 * GET or POST from the method annotation, merges default and per-call params, and takes an
 * optional Url override and JSON body. It then resolves placeholders through fillKeys and the data
 * type through getDataType.
 */
package com.aldeza.obs.retrofit.helper;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.anno.Get;
import com.aldeza.obs.retrofit.anno.JsonBody;
import com.aldeza.obs.retrofit.anno.Param;
import com.aldeza.obs.retrofit.anno.Post;
import com.aldeza.obs.retrofit.anno.Url;
import com.aldeza.obs.retrofit.itf.Construction;
import com.aldeza.util.GsonUtil;
import com.aldeza.util.OkHttpHelper;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

/**
 * 用动态代理实现api接口：每次调用接口方法得到一个{@link HttpDataGet}。
 * <ul>
 * <li>地址：方法的{@link Get}/{@link Post}值，或{@link Url}参数给出的完整地址；其中的{key}用全局参数替换</li>
 * <li>参数：默认参数加上{@link Param}参数（同名时以后者为准），值为null的不发送</li>
 * <li>{@link JsonBody}：String原样、其他对象转为JSON作为POST请求体，此时参数放在地址上</li>
 * </ul>
 */
public class ConstructionImpl implements Construction {

	/**
	 * 地址中的{key}，key只含字母、数字、下划线（地址上的JSON参数不受影响）
	 */
	private static final Pattern PATTERN_KEY = Pattern.compile("\\{(\\w+)\\}");

	private final Map<String, String> mDefaultParams;
	private final Map<String, String> mGlobalParams;
	private final OkHttpClient mClient;

	private ConstructionImpl(Build build) {
		mDefaultParams = new LinkedHashMap<>(build.mDefaultParams);
		mGlobalParams = new HashMap<>(build.mGlobalParams);
		// All instances share the single client held by OkHttpHelper.
		mClient = OkHttpHelper.getClient();
	}

	@Override
	public <T> T create(final Class<T> clazz) {
		if (!clazz.isInterface()) {
			throw new IllegalArgumentException(clazz.getName() + " is not an interface");
		}
		Object proxy = Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[]{clazz}, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				// equals, hashCode and toString are answered from identity, so calling them on the
				// proxy never builds a request.
				if (method.getDeclaringClass() == Object.class) {
					String name = method.getName();
					if ("equals".equals(name)) {
						return proxy == args[0];
					} else if ("hashCode".equals(name)) {
						return System.identityHashCode(proxy);
					}
					return clazz.getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
				}
				return newDataGet(method, args);
			}
		});
		return clazz.cast(proxy);
	}

	private HttpDataGet<Object> newDataGet(Method method, Object[] args) {
		boolean isPost;
		String url;
		Post post = method.getAnnotation(Post.class);
		Get get = method.getAnnotation(Get.class);
		// A method carrying both annotations is treated as POST.
		if (post != null) {
			isPost = true;
			url = post.value();
		} else if (get != null) {
			isPost = false;
			url = get.value();
		} else {
			throw new IllegalStateException(method + " has neither @Get nor @Post");
		}

		Map<String, String> params = new LinkedHashMap<>();
		// Default entries with null values are dropped. The LinkedHashMap keeps insertion order,
		// so defaults come first, in the order they were added.
		for (Map.Entry<String, String> entry : mDefaultParams.entrySet()) {
			if (entry.getValue() != null) {
				params.put(entry.getKey(), entry.getValue());
			}
		}
		String jsonBody = null;
		Annotation[][] annotations = method.getParameterAnnotations();
		// args is indexed by parameter position, and a parameter with none of the three
		// annotations is ignored. A later Param with the same key overwrites an earlier one, and a
		// null Param argument removes the key, including a default one.
		for (int i = 0; i < annotations.length; i++) {
			Object arg = args[i];
			for (Annotation annotation : annotations[i]) {
				if (annotation instanceof Param) {
					String key = ((Param) annotation).value();
					if (arg != null) {
						params.put(key, String.valueOf(arg));
					} else {
						params.remove(key);
					}
				} else if (annotation instanceof Url) {
					// A non-null argument replaces the address taken from Get or Post; a null
					// argument falls back to the Url annotation's url() value.
					url = arg != null ? String.valueOf(arg) : ((Url) annotation).url();
				} else if (annotation instanceof JsonBody) {
					if (!isPost) {
						throw new IllegalStateException(method + ": @JsonBody needs @Post");
					}
					// A String is sent unchanged; any other argument goes through GsonUtil.toJson.
					jsonBody = arg instanceof String ? (String) arg : GsonUtil.toJson(arg);
				}
			}
		}
		return new HttpDataGet<>(mClient, isPost, fillKeys(url), params, jsonBody, getDataType(method));
	}

	/**
	 * 把地址中的{key}换成全局参数，没有该参数的保持原样
	 */
	private String fillKeys(String url) {
		if (url == null) {
			return null;
		}
		Matcher matcher = PATTERN_KEY.matcher(url);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String value = mGlobalParams.get(matcher.group(1));
			// quoteReplacement keeps $ and \ in values literal. Example: with the global param
			// host=h1, "{host}/list/{page}" becomes "h1/list/{page}" when page is not a global
			// param.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : matcher.group()));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * HttpDataGet&lt;T&gt;的T，没有写时为String
	 */
	private static Type getDataType(Method method) {
		// For a method returning HttpDataGet<User> the result is User. A raw return type yields
		// String, and only the first type argument is used.
		Type returnType = method.getGenericReturnType();
		if (returnType instanceof ParameterizedType) {
			return ((ParameterizedType) returnType).getActualTypeArguments()[0];
		}
		return String.class;
	}

	public static class Build {
		private final Map<String, String> mDefaultParams = new LinkedHashMap<>();
		private final Map<String, String> mGlobalParams = new HashMap<>();

		/**
		 * 每个请求都带的参数
		 */
		public Build addDefaultParams(String key, String value) {
			mDefaultParams.put(key, value);
			return this;
		}

		/**
		 * 替换地址中{key}的值
		 */
		public Build addGlobalParams(String key, String value) {
			mGlobalParams.put(key, value);
			return this;
		}

		public Construction build() {
			return new ConstructionImpl(this);
		}
	}
}
