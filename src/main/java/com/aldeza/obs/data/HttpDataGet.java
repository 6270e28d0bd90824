/*
 * Holds one configured HTTP request (method, address, parameters, optional JSON body, result type)
 * that can be sent repeatedly, turning each response into observer callbacks on the main thread.
 * execute builds a request from the current parameters, records the OkHttp call in mCalls, posts
 * onBegin and enqueues the call. handleResponse reads and parses the response on OkHttp's thread
 * and passes it to finish, which delivers the result only if the call is still recorded and not
 * cancelled. cancel empties mCalls, so pending results for those calls are dropped. Parameters are
 * guarded by the object's monitor and mCalls by its own, so parameters can change while requests
 * are in flight.
 */
package com.aldeza.obs.data;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.util.GsonUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 一个接口方法的请求：保存地址和参数，可反复execute，结果在主线程交给注册的{@link ObserverAdapter}。
 * 响应体按T用Gson解析（T为String时原样给出）；响应为JSON对象且其code不为0时走onError(code, msg)。
 *
 * @param <T> 数据类型，取自接口方法的返回类型
 */
public class HttpDataGet<T> {

	private static final String TAG = "HttpDataGet";

	private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

	/**
	 * 网络、地址或解析失败时的错误码
	 */
	private static final int CODE_FAIL = -1;

	private final OkHttpClient mClient;
	private final boolean mIsPost;
	private final String mUrl;
	/**
	 * Insertion order is kept, so query and form fields go out in the order they were added; the
	 * constructor needs a non-null map to copy.
	 */
	private final Map<String, String> mParams;
	private final String mJsonBody;
	private final Type mType;

	/**
	 * Copy-on-write lets observers register or unregister during a callback; each dispatch loop
	 * iterates a fixed snapshot.
	 */
	private final List<ObserverAdapter<T>> mObservers = new CopyOnWriteArrayList<>();
	/**
	 * Calls started and not yet finished or cancelled; guarded by its own monitor.
	 */
	private final Set<Call> mCalls = new HashSet<>();

	/**
	 * @param client   请求所用的client
	 * @param isPost   是否为POST
	 * @param url      完整地址（可带固定的查询参数）
	 * @param params   参数，GET或有JSON请求体时放在地址上，否则放在表单中
	 * @param jsonBody JSON请求体，没有时为null
	 * @param type     数据类型
	 */
	public HttpDataGet(OkHttpClient client, boolean isPost, String url, Map<String, String> params, String jsonBody, Type type) {
		mClient = client;
		mIsPost = isPost;
		mUrl = url;
		mParams = new LinkedHashMap<>(params);
		mJsonBody = jsonBody;
		mType = type;
	}

	public void register(ObserverAdapter<T> observer) {
		// Duplicates, judged by equals, are ignored.
		if (observer != null && !mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}

	public void unRegister(ObserverAdapter<T> observer) {
		mObservers.remove(observer);
	}

	/**
	 * 添加参数，值为null时忽略
	 */
	public synchronized void addParams(String key, String value) {
		if (value != null) {
			mParams.put(key, value);
		}
	}

	/**
	 * 修改（没有时添加）参数，值为null时去掉该参数
	 */
	public synchronized void updateParams(String key, String value) {
		if (value == null) {
			mParams.remove(key);
		} else {
			mParams.put(key, value);
		}
	}

	/**
	 * 修改参数后请求
	 */
	public void execute(Map<String, String> params) {
		// A null map sends with the current parameters; an entry with a null value removes that
		// key.
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				updateParams(entry.getKey(), entry.getValue());
			}
		}
		execute();
	}

	/**
	 * 用当前参数请求一次
	 */
	public void execute() {
		Request request;
		try {
			request = buildRequest();
		} catch (IllegalArgumentException e) {
			// 地址不可用：不发请求，照常回调开始、失败、结束
			final String msg = e.getMessage();
			// Observers still see begin followed by an error on the main thread, the same sequence
			// as for a network failure.
			runOnMain(new Runnable() {
				@Override
				public void run() {
					dispatchBegin();
					dispatchResult(false, null, CODE_FAIL, msg);
				}
			});
			return;
		}
		final Call call = mClient.newCall(request);
		// Recorded before begin is posted, so isActive finds it, and a cancel before the posted
		// code runs suppresses onBegin.
		synchronized (mCalls) {
			mCalls.add(call);
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// From a background caller, begin is posted before the call is enqueued, and
				// finish later posts to the same main looper, so onBegin comes before the result.
				if (isActive(call)) {
					dispatchBegin();
				}
			}
		});
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call c, IOException e) {
				// An IOException without a message is described by its toString instead.
				finish(call, false, null, CODE_FAIL, e.getMessage() == null ? e.toString() : e.getMessage());
			}

			@Override
			public void onResponse(Call c, Response response) {
				handleResponse(call, response);
			}
		});
	}

	/**
	 * 取消所有未完成的请求，它们不再回调
	 */
	public void cancel() {
		List<Call> calls;
		synchronized (mCalls) {
			// Copied and cleared under the lock, with the calls cancelled outside it; with the
			// entries gone, finish drops results even for calls that already have a response.
			calls = new ArrayList<>(mCalls);
			mCalls.clear();
		}
		for (Call call : calls) {
			call.cancel();
		}
	}

	private synchronized Request buildRequest() {
		// An empty or unparseable address throws IllegalArgumentException, which execute turns
		// into an error callback.
		HttpUrl httpUrl = TextUtils.isEmpty(mUrl) ? null : HttpUrl.parse(mUrl);
		if (httpUrl == null) {
			throw new IllegalArgumentException("unusable url: " + mUrl);
		}
		// 地址上写好的参数重新编码（其中可能有JSON的{}"等字符）
		HttpUrl.Builder urlBuilder = httpUrl.newBuilder().query(null);
		// With a fixed "?a=1" and params {b: 2} on a GET, the final query is "?a=1&b=2".
		for (int i = 0; i < httpUrl.querySize(); i++) {
			urlBuilder.addQueryParameter(httpUrl.queryParameterName(i), httpUrl.queryParameterValue(i));
		}
		Request.Builder builder = new Request.Builder();
		// POST without JSON sends the parameters as a form body, and the address keeps only its
		// fixed query.
		if (mIsPost && mJsonBody == null) {
			FormBody.Builder form = new FormBody.Builder();
			for (Map.Entry<String, String> entry : mParams.entrySet()) {
				form.add(entry.getKey(), entry.getValue());
			}
			builder.url(urlBuilder.build()).post(form.build());
		} else {
			// GET, or POST with a JSON body, puts the parameters on the address; GET never sends
			// mJsonBody.
			for (Map.Entry<String, String> entry : mParams.entrySet()) {
				urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
			}
			builder.url(urlBuilder.build());
			if (mIsPost) {
				builder.post(RequestBody.create(MEDIA_TYPE_JSON, mJsonBody));
			}
		}
		return builder.build();
	}

	/**
	 * 在请求线程解析，结果交给主线程
	 */
	@SuppressWarnings("unchecked")
	private void handleResponse(Call call, Response response) {
		String body;
		try {
			ResponseBody responseBody = response.body();
			// The body is read fully before the finally block closes the response, including when
			// reading fails.
			body = responseBody == null ? "" : responseBody.string();
		} catch (IOException e) {
			finish(call, false, null, CODE_FAIL, e.getMessage() == null ? e.toString() : e.getMessage());
			return;
		} finally {
			response.close();
		}

		if (!response.isSuccessful()) {
			// The error text is the server's JSON "msg" if present, else the HTTP reason phrase,
			// else text such as "HTTP 404"; the error code is the HTTP status.
			String msg = getServerMsg(parseOrNull(body));
			if (TextUtils.isEmpty(msg)) {
				msg = TextUtils.isEmpty(response.message()) ? "HTTP " + response.code() : response.message();
			}
			finish(call, false, null, response.code(), msg);
			return;
		}

		// A String result gets the raw body without the code check, so business error codes reach
		// onNext as text.
		if (mType == String.class) {
			finish(call, true, (T) body, 0, null);
			return;
		}

		JsonElement element = parseOrNull(body);
		// Covers both a body that failed to parse and one that parsed to JSON null.
		if (element == null || element.isJsonNull()) {
			finish(call, false, null, CODE_FAIL, "unreadable response: " + body);
			return;
		}
		// 服务器用code表示业务结果，0为成功
		if (element.isJsonObject()) {
			JsonElement codeElement = element.getAsJsonObject().get("code");
			// Only a numeric, non-zero code fails: {"code":401,"msg":"login"} gives onError(401,
			// "login"), while a missing code or a string "1" goes on to parsing.
			if (codeElement != null && codeElement.isJsonPrimitive() && ((JsonPrimitive) codeElement).isNumber()
					&& codeElement.getAsInt() != 0) {
				finish(call, false, null, codeElement.getAsInt(), getServerMsg(element));
				return;
			}
		}
		T data;
		try {
			// Gson parses the whole element, envelope included, into mType.
			data = GsonUtil.getInstance().fromJson(element, mType);
		} catch (RuntimeException e) {
			finish(call, false, null, CODE_FAIL, "data parse error: " + e.getMessage());
			return;
		}
		finish(call, true, data, 0, null);
	}

	private static JsonElement parseOrNull(String body) {
		try {
			return new JsonParser().parse(body);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String getServerMsg(JsonElement element) {
		if (element != null && element.isJsonObject()) {
			JsonObject object = element.getAsJsonObject();
			JsonElement msg = object.get("msg");
			if (msg != null && msg.isJsonPrimitive()) {
				// Any primitive is read as a string, so a number 5 gives "5"; objects and arrays
				// give no message.
				return msg.getAsString();
			}
		}
		return null;
	}

	private boolean isActive(Call call) {
		synchronized (mCalls) {
			return mCalls.contains(call) && !call.isCanceled();
		}
	}

	private void finish(final Call call, final boolean isSuccess, final T data, final int code, final String msg) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// 已被cancel的请求不再回调
				synchronized (mCalls) {
					// remove returns false once cancel has cleared the call, so cancelled calls
					// produce no callbacks.
					if (!mCalls.remove(call) || call.isCanceled()) {
						return;
					}
				}
				dispatchResult(isSuccess, data, code, msg);
			}
		});
	}

	private void dispatchBegin() {
		for (ObserverAdapter<T> observer : mObservers) {
			try {
				observer.onBegin();
			} catch (RuntimeException e) {
				Log.e(TAG, "onBegin of " + observer.getClass().getName(), e);
			}
		}
	}

	private void dispatchResult(boolean isSuccess, T data, int code, String msg) {
		// Every observer gets onNext or onError before any gets onComplete; each call is guarded
		// so a throwing observer does not stop the others.
		for (ObserverAdapter<T> observer : mObservers) {
			try {
				if (isSuccess) {
					observer.onNext(data);
				} else {
					observer.onError(code, msg);
				}
			} catch (RuntimeException e) {
				Log.e(TAG, (isSuccess ? "onNext of " : "onError of ") + observer.getClass().getName(), e);
			}
		}
		for (ObserverAdapter<T> observer : mObservers) {
			try {
				observer.onComplete();
			} catch (RuntimeException e) {
				Log.e(TAG, "onComplete of " + observer.getClass().getName(), e);
			}
		}
	}

	private static void runOnMain(Runnable runnable) {
		// Runs inline on the main thread, so a main-thread execute calls onBegin before it
		// returns.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
			return;
		}
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
