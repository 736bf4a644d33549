/*
 * Sends POST requests through one OkHttp client and reports each outcome to a ResultCallback on
 * the main thread. Public methods build a Request (a JSON body, a multipart body with images or
 * videos, or a multipart body with one file), each after merging CommonParams into the caller's
 * map, then enqueue it. enqueueCall parses the body into the type argument declared by the
 * callback's class, while enqueueSimpleCall passes on the raw JSON string. Both paths save any
 * Set-Cookie value, hand the Date header and result codes to handleResponseHeaders, and turn
 * transport errors, parse errors and non-success codes into onFailure(code, message).
 */
package cn.com.dalteza.manager.net;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import cn.com.dalteza.manager.App;
import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.api.AppEnvironment;
import cn.com.dalteza.manager.client.MainActivity;
import cn.com.dalteza.manager.model.entity.EventBusObject;
import cn.com.dalteza.manager.model.entity.basis.EntityWrapper;
import cn.com.dalteza.manager.prefs.UserInfoPrefs;
import cn.com.dalteza.manager.ui.util.ToastUtil;
import cn.com.dalteza.manager.util.BitmapUtil;
import cn.com.dalteza.manager.util.JsonUtil;
import cn.com.dalteza.manager.util.LogUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import com.obdavex.app.util.FileUtil;
import com.obdavex.app.util.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpManager {

	/**
	 * Both messages are read from resources when the class first initialises, so AppEnvironment
	 * must already hold an application context before HttpManager is first used.
	 */
	private static final String defaultErrorMsg = AppEnvironment.getInstance().getAppContext().getResources().getString(R.string.default_error_msg);
	private static final String timeoutErrorMsg = AppEnvironment.getInstance().getAppContext().getResources().getString(R.string.default_error_msg_timeout);

	/**
	 * Content type of every non-multipart body built below.
	 */
	public static final MediaType JSON_MEDIA_TYPE
			= MediaType.parse("application/json; charset=utf-8");
	/**
	 * Shared instance made lazily by getInstance; create builds separate instances that do not
	 * replace it.
	 */
	private static HttpManager instance;

	private OkHttpClient client;

	/**
	 * Last Set-Cookie value passed to setCookie; the same value is persisted under key_cookie in
	 * UserInfoPrefs.
	 */
	private String cookie;

	/**
	 * The first call builds the shared client with 60-second connect, read and write timeouts;
	 * later calls return that same object.
	 */
	public static HttpManager getInstance() {
		if (null == instance) {
			instance = new HttpManager(60);
		}
		return instance;
	}

	/**
	 * One value sets all three timeouts, so create(15) gives 15 seconds to connect, 15 per read
	 * and 15 per write.
	 */
	HttpManager(long seconds) {
		client = new OkHttpClient();
		client.setConnectTimeout(seconds, TimeUnit.SECONDS);
		client.setReadTimeout(seconds, TimeUnit.SECONDS);
		client.setWriteTimeout(seconds, TimeUnit.SECONDS);
		client.setSslSocketFactory(SslSocketUtil.createSslSocketFactory(null, null, null));
	}

	/**
	 * Each call returns a new manager with its own OkHttpClient, yet it still writes cookies to
	 * the same UserInfoPrefs key as the shared one.
	 */
	public static HttpManager create(long seconds) {
		return new HttpManager(seconds);
	}

	/**
	 * Sends params plus the common fields as a JSON body; the response is parsed into the
	 * callback's declared type.
	 */
	public <T> CallHolder post(String url, Map<String, Object> params, ResultCallback<T> resultCallback, Object tag) {
		return enqueuePost(url, params, resultCallback, tag);
	}

	public <T> CallHolder enqueuePost(String url, Map<String, Object> params, ResultCallback<T> resultCallback, Object tag) {
		return enqueueCall(url, buildRequest(url, params, tag), resultCallback, true);
	}

	/**
	 * Images become multipart parts only when the list is non-empty; otherwise only the content
	 * value of params goes out as JSON.
	 */
	public <T> CallHolder postWithImages(String url, Map<String, Object> params, ArrayList<Object> images, ResultCallback<T> resultCallback, Object tag) {
		return enqueuePostWithImages(url, params, images, resultCallback, tag);
	}

	/**
	 * With simple set to true, the callback receives the raw response string rather than a parsed
	 * entity.
	 */
	public <T> CallHolder postWithImages(String url, Map<String, Object> params, ArrayList<Object> images, ResultCallback<T> resultCallback, Object tag, boolean simple) {
		return enqueuePostWithImages(url, params, images, resultCallback, tag, simple);
	}

	public <T> CallHolder enqueuePostWithImages(String url, Map<String, Object> params, ArrayList<Object> images, ResultCallback<T> resultCallback, Object tag) {
		return enqueueCall(url, buildImageRequest(url, params, images, tag), resultCallback, true);
	}

	public <T> CallHolder enqueuePostWithImages(String url, Map<String, Object> params, ArrayList<Object> images, ResultCallback<T> resultCallback, Object tag, boolean simple) {
		return dispatch(url, buildImageRequest(url, params, images, tag), resultCallback, true, simple);
	}

    /**
     * The file goes out as one image/jpeg part named key, beside a parameters part holding
     * paramsMap plus the common fields as JSON; paramsMap itself gains the common fields.
     */
    public <T> CallHolder uploadFile(String url, HashMap<String,String> paramsMap, String key,  File multipartFilePath, ResultCallback<T> resultCallback, Object tag) {
		return enqueueCall(url, buildMultipartRequest(url,paramsMap, key, multipartFilePath,tag), resultCallback, true);
    }
	/**
	 * Only the postWithImages overloads that take the simple flag reach here; every other entry
	 * point goes straight to enqueueCall.
	 */
	private <T> CallHolder dispatch(String url, RequestHolder requestHolder, ResultCallback<T> resultCallback, boolean storeCookie, boolean simple) {
		return simple
				? enqueueSimpleCall(url, requestHolder, resultCallback, storeCookie) :
				enqueueCall(url, requestHolder, resultCallback, storeCookie);
	}

	/**
	 * resultCallback's class must extend ResultCallback directly, with a concrete type argument
	 * that is EntityWrapper or a subclass, because that class drives the second parse and the cast
	 * to EntityWrapper. With a raw or indirect subclass, parsing yields a plain JSON object, the
	 * cast throws, and the default failure message is sent. The holder is returned as soon as the
	 * call is queued; results arrive later.
	 */
	private <T> CallHolder enqueueCall(final String url, final RequestHolder requestHolder, final ResultCallback<T> resultCallback, final boolean storeCookie) {
		final Call call = client.newCall(requestHolder.getRequest());
		call.enqueue(new Callback() {
					   @Override
					   public void onFailure(Request request, IOException e) {
						   // OkHttp calls back on a background thread, so the toast is posted to
						   // the main handler. It appears only when no network is available, and
						   // the failure below is reported either way.
						   if (!NetworkUtils.isNetworkAvailable(AppEnvironment.getInstance().getAppContext())) {
							   App.getInstance().getMainHandler().post(new Runnable() {
								   @Override
								   public void run() {
									   ToastUtil.showToast(R.string.community_tips_net);
								   }
							   });
						   }
						   LogUtil.logError("rf_request", "=====onFailure=====\n" + request.urlString() + "-----error-----\n" + e.getMessage());
						   // A failure is reported only while call.isCanceled() returns false.
						   if (!call.isCanceled()) {

							   Log.i("eeeee","--------155----------");

							   // Only a socket timeout gets the timeout text; connection refusals
							   // and every other IOException get the default text. In each case
							   // the same string goes out as both code and message.
							   if (e instanceof SocketTimeoutException) {
								   notifyFailure(timeoutErrorMsg, timeoutErrorMsg, resultCallback);
								   Log.i("eeeee","--------159----------");
							   } else if (e instanceof ConnectException) {
								   notifyFailure(defaultErrorMsg, defaultErrorMsg, resultCallback);
								   Log.i("eeeee","--------163----------");
							   } else {
								   notifyFailure(defaultErrorMsg, defaultErrorMsg, resultCallback);
								   Log.i("eeeee","--------166----------");
							   }
						   }
					   }

					   @Override
					   public void onResponse(Response response) {
						   EntityWrapper entityWrapper = null;
						   try {
							   // storeCookie is true from every public entry point, so any
							   // response carrying Set-Cookie replaces the stored cookie, even
							   // when the body later fails to parse.
							   String cookie = response.header("Set-Cookie");
							   LogUtil.logInfo("HttpManager", "onResponse ——cookie:" + (null != cookie ? "***" : null));
							   if (storeCookie && null != cookie) {
								   setCookie(cookie);
							   }
							   // A response body can be read only once, so result is kept and
							   // parsed twice from the same string.
							   final String result = response.body().string();
							   // If the body is not JSON, this first parse throws, entityWrapper
							   // stays null, and the JSONException branch sends an empty code.
							   entityWrapper = JSON.parseObject(result, EntityWrapper.class);
							   // Runs whatever call.isCanceled() returns, so login-failure events fire even
							   // when no callback is notified.
							   handleResponseHeaders(response, entityWrapper);
							   LogUtil.logInfo("rf_request", "=====onResponse=====\n" + requestHolder.getRequest().urlString() + "\n-----result-----\n" + result);
							   if (!call.isCanceled()) {
								   // Example: for new ResultCallback<X>(){} this yields X.class,
								   // so X is what fastjson builds and what onSuccess receives.
								   Class cls = getTypeArgument(resultCallback.getClass(), 0);
								   Object entity = JSON.parseObject(result, cls);
								   EntityWrapper wrapper = (EntityWrapper) entity;
								   if (wrapper.isSuccess()) {
									   notifySuccess(entity, resultCallback);
								   } else if ("222222".equals(wrapper.getCode())) {
									   notifyFailure(wrapper.getCode(), wrapper.getContent(), resultCallback);
								   } else {
									   String failureMessage = wrapper.getContent();
									   // A null or empty content falls back to the default text
									   // for both code and message.
									   if (!TextUtils.isEmpty(failureMessage)) {
										   notifyFailure(result, failureMessage, resultCallback);
									   } else {
										   Log.i("eeeee","--------201----------");
										   notifyFailure(defaultErrorMsg, defaultErrorMsg, resultCallback);
									   }
								   }
							   }
						   } catch (JSONException e) {
							   // Reached when either parse rejects the text. The message is the
							   // service_error string; the code is the content field from the
							   // first parse when that parse succeeded, and empty otherwise.
							   String msg = AppEnvironment.getInstance().getAppContext().getResources().getString(R.string.service_error);
							   String errCode = "";
							   if (null != entityWrapper) {
								   errCode = entityWrapper.getContent();
							   }
							   notifyFailure(errCode, msg, resultCallback);
						   }catch (SocketTimeoutException e) {
							   notifyFailure(timeoutErrorMsg, timeoutErrorMsg, resultCallback);
							   Log.i("eeeee","--------217----------");
						   } catch (Exception e) {
							   // Catches anything else, including a null callback, a failed cast
							   // to EntityWrapper or a null body; notifyFailure then does nothing
							   // if the callback is null. None of these catch branches consults
							   // call.isCanceled().
							   notifyFailure(defaultErrorMsg, defaultErrorMsg, resultCallback);
							   Log.i("eeeee","--------220----------");
						   }
					   }
				   }
		);
		CallHolder callHolder = new CallHolder();
		callHolder.setCall(call);
		return callHolder;
	}

	/**
	 * Same transport, cookie and header handling as enqueueCall, but success hands the raw
	 * response text to onSuccess, so the callback's T should be String; a mismatched type shows up
	 * inside the callback on the main thread. There is no separate branch for 222222 here.
	 */
	private <T> CallHolder enqueueSimpleCall(final String url, final RequestHolder requestHolder, final ResultCallback<T> resultCallback, final boolean storeCookie) {
		final Call call = client.newCall(requestHolder.getRequest());
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				if (!NetworkUtils.isNetworkAvailable(AppEnvironment.getInstance().getAppContext())) {
					App.getInstance().getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showToast(R.string.community_tips_net);
						}
					});
				}
				LogUtil.logError("rf_request", "=====onFailure=====\n" + request.urlString() + "-----error-----\n" + e.getMessage());
				if (!call.isCanceled()) {
					if (e instanceof SocketTimeoutException) {
						notifyFailure(timeoutErrorMsg, timeoutErrorMsg, resultCallback);
						Log.i("eeeee","--------253----------");
					} else if (e instanceof ConnectException) {
						notifyFailure(defaultErrorMsg, defaultErrorMsg, resultCallback);
						Log.i("eeeee","--------257----------");
					} else {
						notifyFailure(defaultErrorMsg, defaultErrorMsg, resultCallback);
						Log.i("eeeee","--------260----------");
					}
				}
			}

			@Override
			public void onResponse(Response response) {
				EntityWrapper entityWrapper = null;
				try {
					String cookie = response.header("Set-Cookie");
					LogUtil.logInfo("HttpManager", "onResponse ——cookie:" + (null != cookie ? "***" : null));
					if (storeCookie && null != cookie) {
						setCookie(cookie);
					}
					final String result = response.body().string();
					entityWrapper = JSON.parseObject(result, EntityWrapper.class);
					handleResponseHeaders(response, entityWrapper);
					LogUtil.logInfo("rf_request", "=====onResponse=====\n" + requestHolder.getRequest().urlString() + "\n-----result-----\n" + result);
					if (!call.isCanceled()) {
						// Parsed as the base EntityWrapper only; the callback's type argument is
						// never read on this path.
						EntityWrapper wrapper = JSON.parseObject(result, EntityWrapper.class);
						if (wrapper.isSuccess()) {
							// The callback receives the unparsed JSON text, not the wrapper.
							notifySuccess(result, resultCallback);
						} else {
							String failureMessage = wrapper.getContent();
							if (!TextUtils.isEmpty(failureMessage)) {
								notifyFailure(result, failureMessage, resultCallback);
							} else {
								notifyFailure(defaultErrorMsg, defaultErrorMsg, resultCallback);
								Log.i("eeeee","--------297----------");
							}
						}
					}
				} catch (JSONException e) {
					String msg = AppEnvironment.getInstance().getAppContext().getResources().getString(R.string.service_error);
					String code = "";
					if (null != entityWrapper) {
						code = entityWrapper.getContent();
					}
					notifyFailure(code, msg, resultCallback);
				}catch (SocketTimeoutException e) {
					notifyFailure(timeoutErrorMsg, timeoutErrorMsg, resultCallback);
					Log.i("eeeee","--------311----------");
				} catch (Exception e) {
					notifyFailure(defaultErrorMsg, defaultErrorMsg, resultCallback);
					Log.i("eeeee","--------314----------");
				}
			}
		});
		CallHolder callHolder = new CallHolder();
		callHolder.setCall(call);
		return callHolder;
	}

	/**
	 * Runs on OkHttp's callback thread for every response that reached parsing. The first date
	 * header value becomes App's sign code. The code checks are exclusive and run in order: 999999
	 * posts a login-failure event, 777777 posts the forced variant, and only when neither matches
	 * does a set outOfDateModPwd flag relaunch login.
	 */
	private void handleResponseHeaders(Response response, EntityWrapper entityWrapper) {
		if (null != response) {
			List<String> signCode = response.headers("date");
			if (null != signCode && signCode.size() > 0) {
				App.getInstance().setSignCode(signCode.get(0));
			}
			if (null != entityWrapper) {
				if ("999999".equals(entityWrapper.getCode())) {
					EventBus.getDefault().post(new EventBusObject("EVENT_STATE_USER_LOGIN_FAILURE"));
				} else if ("777777".equals(entityWrapper.getCode())) {
					EventBus.getDefault().post(new EventBusObject("EVENT_STATE_USER_LOGIN_FAILURE_FORCE"));
				} else if (entityWrapper.outOfDateModPwd) {
					MainActivity.launchRestartLogin(App.getInstance());
				}
			}
		}
	}

	/**
	 * Public, so callers can also set the cookie directly; it updates the in-memory copy and the
	 * persisted key_cookie entry together.
	 */
	public void setCookie(String cookie) {
		this.cookie = cookie;
		LogUtil.logInfo("HttpManager", "setCookie_cookie:" + (null != cookie ? "***" : null));
		UserInfoPrefs.getInstance().putString("key_cookie", cookie);
	}

	/**
	 * Null stays null and anything else becomes its toString; request tags are stored this way.
	 */
	public String stringify(Object o) {
		return null != o ? o.toString() : null;
	}
	//非图片类
	private RequestHolder buildRequest(String url, Map<String, Object> params, Object tag) {
		// The caller's map is modified: common fields are merged into it, or into a fresh map when
		// it is null. A caller key that matches a common field, such as imei, is overwritten by
		// the common value.
		RequestHolder holder = new RequestHolder();
		if (null == params) {
			params = new HashMap<String, Object>();
		}
		//添加公参
		params.putAll(new CommonParams().getParams());
		LogUtil.logDebug("rf_request", "=====post=====\n" + url + "\n-----content-----");
		FormEncodingBuilder bodyBuilder = new FormEncodingBuilder();
		// Each entry with a non-empty key is logged, with null values shown as empty; the request
		// body itself is the JSON of the whole map, built below.
		for (String s : params.keySet()) {
			if (!TextUtils.isEmpty(s)) {
				String content = "";
				if (params.get(s) instanceof String) {
					content = (String) params.get(s);
				} else if (null != params.get(s)) {
					content = params.get(s).toString();
				}
				if (null != content) {
					bodyBuilder.add(s, content);
					LogUtil.logDebug("rf_request", "" + s + ":" + content);
				}
			}
		}
		// The whole merged map, common fields included, is serialised by JsonUtil as the body.
		RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, JsonUtil.toJson(params));
		Request.Builder builder = new Request.Builder();
		builder.url(url).post(body);
		// A tag is attached only when it is non-null and not the empty string; other objects are
		// stored by their toString, so an Integer 5 becomes "5".
		if (!("".equals(tag)) && null != tag) {
			builder.tag(stringify(tag));
		}
		holder.setRequest(builder.build());
		return holder;
	}

	/**
	 * With a file, the body is multipart: a parameters part holding the merged map as JSON, plus
	 * one part whose name and filename are both key, typed image/jpeg whatever the file holds.
	 * With a null file it falls back to the plain JSON body. Example: a file that cannot be opened
	 * reads as an empty array, so an empty part is still sent.
	 */
	private RequestHolder buildMultipartRequest(String url, HashMap<String,String> params, String key,  File multipartFilePath, Object tag) {
		RequestHolder holder = new RequestHolder();
		if (null == params) {
			params = new HashMap<String, String>();
		}
		//添加公参
		params.putAll(new CommonParams().getParams());

		FormEncodingBuilder bodyBuilder = new FormEncodingBuilder();
		for (String s : params.keySet()) {
			if (!TextUtils.isEmpty(s)) {
				String content = "";
				if (params.get(s) instanceof String) {
					content = (String) params.get(s);
				} else if (null != params.get(s)) {
					content = params.get(s).toString();
				}
				if (null != content) {
					bodyBuilder.add(s, content);
					LogUtil.logDebug("rf_request", "" + s + ":" + content);
				}
			}
		}
		RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, JsonUtil.toJson(params));

		Request.Builder builder = new Request.Builder();

		if (multipartFilePath != null) {
			MediaType imgMediaType = MediaType.parse("multipart/form-data; charset=utf-8");

			MultipartBuilder multipartBuilder = new MultipartBuilder().type(imgMediaType);
			//添加 params
			multipartBuilder.addFormDataPart("parameters", JsonUtil.toJson(params));
			//添加文件
			byte[] data = readFileBytes(multipartFilePath);

			if (data != null){
				multipartBuilder.addFormDataPart(key, key,
						RequestBody.create(MediaType.parse("image/jpeg"), data));
			}

			builder.url(url).post(multipartBuilder.build());
		}
		else{
			builder.url(url).post(body);
		}

		if (!("".equals(tag)) && null != tag) {
			builder.tag(stringify(tag));
		}
		holder.setRequest(builder.build());
		return holder;
	}

	/**
	 * Returns null for a null file and an empty array when opening or reading throws. Otherwise it
	 * allocates available() bytes and fills them with one read call. The stream is closed whenever
	 * it was opened.
	 */
	public static byte[] readFileBytes(File src) {
		if (src == null) {
			return null;
		}
		byte[] data = new byte[0];
		InputStream is = null;
		try {
			is = new FileInputStream(src);
			data = new byte[is.available()];
			is.read(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try { is.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
		return data;
	}


	//图片上传
	private RequestHolder buildImageRequest(String url, Map<String, Object> params, ArrayList<Object> images, Object tag) {
		// params must hold a non-null content value: its toString is the JSON body when there are
		// no images and the parameters part when there are. The common fields merged in are logged
		// but placed in neither body.
		RequestHolder holder = new RequestHolder();
		if (null == params) {
			params = new HashMap<String, Object>();
		}
		//添加公参
		params.putAll(new CommonParams().getParams());
		LogUtil.logDebug("rf_request", "=====post=====\n" + url + "\n-----content-----");
		FormEncodingBuilder bodyBuilder = new FormEncodingBuilder();
		for (String s : params.keySet()) {
			if (!TextUtils.isEmpty(s)) {
				String content = "";
				if (params.get(s) instanceof String) {
					content = (String) params.get(s);
				} else if (null != params.get(s)) {
					content = params.get(s).toString();
				}
				if (null != content) {
					bodyBuilder.add(s, content);
					LogUtil.logDebug("rf_request", "" + s + ":" + content);
				}
			}
		}
		// Without a content key this throws NullPointerException on the caller's thread, before
		// anything is enqueued. A null params map always ends here, because the fresh map gets
		// only the common fields.
		RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, params.get("content").toString());
		Request.Builder builder = new Request.Builder();

		// A null or empty list falls back to the JSON body built above.
		if (images != null && images.size() > 0) {
			MediaType imgMediaType = MediaType.parse("multipart/form-data; charset=utf-8");

			MultipartBuilder multipartBuilder = new MultipartBuilder().type(imgMediaType);
			//添加 params
			multipartBuilder.addFormDataPart("parameters", params.get("content").toString());
			//添加图片
			addImageParts(images, multipartBuilder);

			builder.url(url).post(multipartBuilder.build());

			Log.i("vvvv", "587 img_list:"+images.size());
		}
		else{
			builder.url(url).post(body);
		}

		if (!("".equals(tag)) && null != tag) {
			builder.tag(stringify(tag));
		}
		holder.setRequest(builder.build());
		return holder;
	}

	/**
	 * Each element should be a HashMap with name and image entries; any other element is skipped.
	 * Part name and filename both come from name, which defaults to empty.
	 */
	private void addImageParts(ArrayList<Object> images, MultipartBuilder multipartBuilder) {
		for (Object imgMap :images) {
			String fileName = "";
			try {
				HashMap<String,Object> map;
				if (imgMap instanceof HashMap){
					map = (HashMap)imgMap;
				}
				else{
					map = null;
				}

				if (map != null){
					Object oname = map.get("name");
					fileName = oname != null ? String.valueOf(oname) : "";

					Object oimage = map.get("image");

					// A name containing mp4 anywhere marks a video: image then holds a file path,
					// and the file is streamed with the MIME type FileUtil reports.
					if (fileName.contains("mp4")){
						File file = new File(oimage.toString());
						String mediaType = FileUtil.getMimeType(file);

						multipartBuilder.addFormDataPart(fileName, fileName,  RequestBody.create(MediaType.parse(mediaType),file));

						continue;
					}

					// Otherwise image holds Base64 text, which BitmapUtil decodes to bytes.
					String imgBase64 = oimage != null ? String.valueOf(oimage) : "";
					byte[] bytes = BitmapUtil.base64ToBytes(imgBase64);

					try{
						// Above 512000 bytes, the image is decoded and recompressed as JPEG
						// through compressToLimit with 60 and 500; for example, 600000 bytes are
						// recompressed while 400000 go out unchanged. Any Throwable raised during
						// this leaves the original bytes.
						if(bytes.length>512000){
							Bitmap bitmap = BitmapUtil.decodeBytes(bytes);
							bytes = BitmapUtil.compressToLimit(bitmap, Bitmap.CompressFormat.JPEG, 60, 500).toByteArray();
						}
					}
					catch (Throwable t) { t.printStackTrace();}

					//添加图片
					if (bytes != null){
						multipartBuilder.addFormDataPart(fileName, fileName,  RequestBody.create(MediaType.parse("image/jpeg"),bytes));
					}
					else{
						Log.i("vvvv","-----------633 bytes:"+bytes);
					}
				}
			}
			catch (Exception e) {
				// An exception on one element, such as a missing image entry under an mp4 name,
				// logs the name and moves on to the next element, so that element adds no part.
				Log.i("HttpManager", "fileName:" + fileName);
			}
		}
	}

	/**
	 * Reads only clz's direct generic superclass. It returns the index-th argument when that is a
	 * plain Class; a parameterised argument such as List<X>, an out-of-range index, or a
	 * superclass without arguments all give Object.class.
	 */
	private Class getTypeArgument(Class clz, int index) {
		Type superClass = clz.getGenericSuperclass();
		Class cls;
		if (superClass instanceof ParameterizedType) {
			Type[] arr = ((ParameterizedType) superClass).getActualTypeArguments();
			cls = index < arr.length && index >= 0
					? arr[index] instanceof Class
					? (Class) arr[index] : Object.class : Object.class;
		} else {
			cls = Object.class;
		}
		return cls;
	}

	/**
	 * Callbacks are posted to the main handler, so onFailure runs on the UI thread; with a null
	 * callback nothing is reported.
	 */
	private <T> void notifyFailure(final String code, final String msg, final ResultCallback<T> resultCallback) {
		if (resultCallback != null) {
			App.getInstance().getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					resultCallback.onFailure(code, msg);
				}
			});
		}
	}

	/**
	 * The (T) cast is unchecked and erased here, so a wrong type fails only when the callback's
	 * own onSuccess receives it on the main thread.
	 */
	private <T> void notifySuccess(final Object data, final ResultCallback<T> resultCallback) {
		if (resultCallback != null) {
			App.getInstance().getMainHandler().post(new Runnable() {
				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					resultCallback.onSuccess((T) data);
				}
			});
		}
	}

	/**
	 * Mutable box that each builder fills with the finished Request before the request is
	 * enqueued.
	 */
	private static class RequestHolder {

		private Request request;

		public Request getRequest() {
			return request;
		}

		public void setRequest(Request request) {
			this.request = request;
		}
	}
}
