/*
 * Sends the app's API requests over one shared OkHttp client whose TLS setup presents a client
 * certificate from the native key store and checks servers with the platform trust manager. Each
 * request object is turned into parameters by reflection over its public fields, and device and
 * location values are appended to every API URL. Calls run either synchronously (getData) or
 * through RxJava on an IO thread, with results posted to the main thread (requestAsync).
 * Asynchronous responses are cached by CacheStore under the request tag, so fresh cache can
 * short-circuit a call and stale cache can be shown first. Separate helpers download files and
 * fetch text with a plain client.
 */
package com.solrenor.brother.api;

import android.content.Context;
import android.os.Build;

import com.solrenor.brother.PrefHelper;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.common.cache.CacheStore;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.request.AppLoginRequest;
import com.solrenor.brother.request.LoginRequest;
import com.solrenor.brother.request.RegisterRequest;
import com.solrenor.brother.util2.DeviceInfo;
import com.solrenor.brother.util2.LocationHelper;
import com.solrenor.brother.util2.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.CacheControl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ApiClient {

    /**
     * Used to read the device id, session id, preferences and cache; it is captured for the life
     * of this object.
     */
    private Context context;
    /**
     * Static, so the first ApiClient constructed builds it and every later instance reuses it,
     * including the first instance's trust-manager wrapper. Later instances therefore skip the TLS
     * setup.
     */
    private static OkHttpClient client;
    SSLSocketFactory sslSocketFactory;
    /**
     * Filled lazily by serverTrustManager and then reused for every check.
     */
    private X509TrustManager platformTrustManager;

    /**
     * Delegates every check to the platform trust manager, so server certificates are still
     * validated.
     */
    final X509TrustManager delegatingTrustManager = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            serverTrustManager().checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            serverTrustManager().checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return serverTrustManager().getAcceptedIssuers();
        }
    };

    /**
     * Builds the trust manager once under this object's lock and returns the cached one
     * afterwards. Any setup failure, or a factory that offers no X509TrustManager, surfaces as
     * IllegalStateException.
     */
    private synchronized X509TrustManager serverTrustManager() {
        if (platformTrustManager == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // Below Android N the factory is seeded with the key store from the native
                // library; from N on, null makes it use the system default CA store.
                factory.init(Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? NativeLib.getStore2() : null);
                // The first X509TrustManager the factory lists is kept, and any others are
                // ignored.
                for (TrustManager tm : factory.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        platformTrustManager = (X509TrustManager) tm;
                        break;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            if (platformTrustManager == null) {
                throw new IllegalStateException("No X509TrustManager available");
            }
        }
        return platformTrustManager;
    }
    /**
     * The shared client is built here, so it exists before any request method runs; the first
     * construction also performs the native key store calls.
     */
    public ApiClient(Context context) {
        this.context = context;
        initClient();
    }

    /**
     * A JSON request becomes a single JSON body. Otherwise files and then plain fields become
     * parts of a multipart form.
     */
    private RequestBody buildRequestBody(RequestParams params) {
        if(params.isJson()) {
            return RequestBody.create(MediaType.get("application/json; charset=utf-8"), params.getJsonBody());
        }
        // multipart body for form fields and files
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);
        // build files fields
        for (Map.Entry<String, File> entry : params.getFiles().entrySet()) {
            RequestBody fileBody;
            // Every file is sent as application/octet-stream, with its own file name as the part's
            // filename.
            fileBody = RequestBody.create(entry.getValue(), MediaType.parse("application/octet-stream"));
            multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue().getName(), fileBody);
        }
        // build normal fields
        for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
            multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        // MultipartBody.Builder.build() throws when no part was added, so an empty parameter set
        // is sent as a zero-length body with no content type.
        if (params.getFiles().isEmpty() && params.getParams().isEmpty()) {
            return RequestBody.create(new byte[0], null);
        }
        return multipartBuilder.build();
    }

    /**
     * Turns an ApiRequest into an OkHttp Request: it fills the device id where needed, builds the
     * URL and parameters, picks the query or body form, and adds headers, cache control and a tag.
     */
    private Request buildRequest(ApiRequest apiRequest) {

        // Only these three request types get the device id, written into their public deviceid
        // field before the parameters are collected, so it travels as a parameter.
        if(apiRequest instanceof LoginRequest || apiRequest instanceof RegisterRequest || apiRequest instanceof AppLoginRequest) {
            apiRequest.deviceid = DeviceInfo.getDeviceId(context);
            Logger.info("deviceid = " + apiRequest.deviceid);
        }

        // The URL already carries the common device and location parameters at this point.
        String url = buildUrl(apiRequest);
        RequestParams apiRequestParam = buildFormParams(apiRequest);

        Logger.info(apiRequest.getUrl() + " method = " + apiRequest.getMethod() + " params = " + apiRequestParam.toString());

        RequestBody requestBody = null;
        // getMethod upper-cases the method, so "get" also takes this branch. Any other method gets
        // a body and is sent as POST below.
        if("GET".equals(apiRequest.getMethod())) {
            url = appendParams(url, apiRequestParam);
        } else {
            requestBody = buildRequestBody(apiRequestParam);
        }

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.addHeader("operateSystem", DeviceInfo.getOsVersion());
        requestBuilder.addHeader("sid", UserPrefs.getSid(context));
        requestBuilder.url(url);

        CacheControl.Builder cacheBuilder = new CacheControl.Builder();
        // OkHttp stores max-age in whole seconds, so a save time of 60000 ms gives max-age=60, and
        // 0 gives max-age=0.
        cacheBuilder.maxAge(apiRequest.getSaveTime(), TimeUnit.MILLISECONDS);
        requestBuilder.cacheControl(cacheBuilder.build());

        if (requestBody != null) {
            requestBuilder.post(requestBody);
        }

        // The tag is the API URL without the common parameters, plus the parameters' string form.
        // requestAsync uses it as the cache key, so changing device or location values does not
        // split cache entries, while different request parameters do.
        requestBuilder.tag(apiRequest.getUrl() + apiRequestParam.toString());
        return requestBuilder.build();
    }

    /**
     * Because buildUrl always appends common parameters first, the URL reaching here already
     * contains '?', and the request parameters are joined with '&'.
     */
    private String appendParams(String url, RequestParams apiRequestParams) {
        String result = url;
        if(result.contains("?")) {
            result += "&";
        } else {
            result += "?";
        }
        result += apiRequestParams.toQueryString(true);
        return result;
    }

    private SSLSocketFactory createSslSocketFactory() {
        try {
            NativeLib.setRelease();

            // client certificate from the native key store
            KeyStore keyStore = NativeLib.getStore1();
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The char array from the native library is the password that unlocks the keys in that
            // store for the key manager.
            keyManagerFactory.init(keyStore, NativeLib.getKeyArray1());

            SSLContext sslcontext = SSLContext.getInstance("TLS");
            // This is the same platform trust manager that the delegating wrapper uses, so the
            // socket factory and OkHttp agree on trust.
            TrustManager[] trustManagers = { serverTrustManager() };

            sslcontext.init(keyManagerFactory.getKeyManagers(), trustManagers, new SecureRandom());
            return sslcontext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Creates the shared HTTP client on first use.
     */
    private synchronized void initClient()  {
        if(client == null) {
            if (sslSocketFactory == null) {
                sslSocketFactory = createSslSocketFactory();
            }
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            // OkHttp also uses the trust manager it is given to clean certificate chains; the
            // wrapper resolves to the same platform manager the socket factory was built with.
            builder.sslSocketFactory(sslSocketFactory, delegatingTrustManager);
            client = builder.build();

        }
    }


    /**
     * Runs inside Observable.create on an IO thread and emits exactly one terminal outcome: onNext
     * then onComplete, or onError.
     */
    private void executeAndEmit(Request request, ApiRequest apiRequest, Class responseClass, String key, ObservableEmitter<BaseResponse> subscriber) throws Exception {
        BaseResponse basicResponse;
        String responeString = null;
        // Network and read errors are only logged, which leaves the string null and sends control
        // to the cache fallback below.
        try {
            Response okHttpResponse = client.newCall(request).execute();
            if(okHttpResponse.body() != null) {
                responeString = okHttpResponse.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("okhttpclient execute error = " + e.getMessage());
        }

        Logger.info(apiRequest.getUrl() + " responseString = " + responeString);

        // fromJson returns null for a null, empty or unparsable body, which is what selects the
        // cache branch.
        basicResponse = (BaseResponse) JsonUtils.fromJson(responeString, responseClass);
        if (basicResponse != null) {
            basicResponse.responseString = responeString;
            // The raw body is cached only when the request has a positive save time and error_code
            // is above zero; for example, save time 60000 with error_code 1 stores it, but
            // error_code 0 does not.
            if((apiRequest.getSaveTime() > 0) && (basicResponse.error_code > 0) && (context != null)) {
                CacheStore.put(context, responeString, key);
            }
        } else {//如果返回结果不是json串，则返回缓存结果
            // Integer.MAX_VALUE is the widest limit CacheStore.get can be given, unlike the save
            // time used when requestAsync subscribes.
            basicResponse = (BaseResponse) JsonUtils.fromJson(CacheStore.get(context, key, Integer.MAX_VALUE), responseClass);
        }

        // When neither the network nor the cache yields an object, the error reaches the observer,
        // which reports onFailure(0, "").
        if(basicResponse == null) {
            subscriber.onError(new NullPointerException("basicResponse == null"));
            return;
        }

        subscriber.onNext(basicResponse);
        subscriber.onComplete();
    }

    /**
     * Adds device model, platform, OS version, app version code, user id and, when known, latitude
     * and longitude as query pairs. The pairs come from a HashMap, so their order in the URL is
     * not fixed.
     */
    public String appendCommonParams(String url) {
        String result = url;

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("_d", DeviceInfo.getDeviceModel());
        paramsMap.put("_s", "ANDROID");
        paramsMap.put("_sv", DeviceInfo.getOsVersion());
        paramsMap.put("_cv", "" + DeviceInfo.getVersionCode(context));
        paramsMap.put("_i", "" + UserPrefs.getUid(context));

        // Location is read as JSON from the "location" preference; if it is missing or unparsable,
        // lat and lng are simply left out.
        LocationHelper.LocationInfo locationInfo = (LocationHelper.LocationInfo) JsonUtils.fromJson(PrefHelper.getString(context, "location", ""), LocationHelper.LocationInfo.class);
        if(locationInfo != null) {
            paramsMap.put("lat", "" + locationInfo.latitude);
            paramsMap.put("lng", "" + locationInfo.longitude);
        }

        Iterator<Map.Entry<String, String>> iter = paramsMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();

            String key = entry.getKey();

            String value = null;
            try {
                // URLEncoder uses form encoding, so a space becomes '+'; for example, "Pixel 7" is
                // sent as "Pixel+7".
                value = URLEncoder.encode(entry.getValue(), "UTF-8");
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }

            // The first pair is joined with '?' unless the incoming URL already has a query; every
            // later pair uses '&' because by then the URL contains '?'.
            if (result.contains("?")) {
                result = result + "&" + key + "=" + (value != null ? value : "");
            } else {
                result = result + "?" + key + "=" + (value != null ? value : "");
            }
        }
        // Encoded values contain no spaces, so only spaces from the incoming URL or the keys are
        // turned into %20 here.
        result = result.replaceAll(" ", "%20");
        return result;
    }

    /**
     * Blocks the calling thread and uses a new default client rather than the shared TLS client,
     * copying the body to filePath in 2 KB chunks.
     */
    public File downloadFile(String url, String filePath) {

        int byteread = 0;
        File file = new File(filePath);
        InputStream in = null;
        FileOutputStream fs = null;
        OkHttpClient client = new OkHttpClient.Builder().build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        Request request = requestBuilder.build();
        try {
            Response response = client.newCall(request).execute();
            // A non-2xx status closes the response and throws into the catch below, so it is
            // handled like any other failure.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("HTTP " + response.code());
            }

            byte[] buffer = new byte[2048];
            in = response.body().byteStream();
            response.body().contentLength();
            fs = new FileOutputStream(filePath);
            while ((byteread = in.read(buffer)) != -1) {
                fs.write(buffer, 0, byteread);
            }

            fs.flush();

        } catch (Exception e) {
            // On any failure the partly written file is deleted; the same File for filePath is
            // returned whether or not the download succeeded.
            e.printStackTrace();
            file.delete();
        } finally {
            // Both streams are closed in finally, whether or not the copy finished.
            try {
                if (in != null) {
                    in.close();
                }

                if (fs != null) {
                    fs.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file;
    }
    /**
     * Receives a whole-number percentage once per chunk, on the thread running the download.
     */
    public interface ProgressListener {
        void onProgress(int percentage);
    }
    /**
     * Works like downloadFile but reports progress against the Content-Length after each chunk is
     * written.
     */
    public File downloadFileWithProgress(String url, String filePath, ProgressListener listener) {
        long byteSum = 0;
        int byteread = 0;
        File file = new File(filePath);
        InputStream in = null;
        FileOutputStream fs = null;
        OkHttpClient client = new OkHttpClient.Builder().build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        Request request = requestBuilder.build();
        try {
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("HTTP " + response.code());
            }
            //获取文件大小

            byte[] buffer = new byte[2048];
            in = response.body().byteStream();
            long total = response.body().contentLength();
            float progress = 0;
            fs = new FileOutputStream(filePath);
            while ((byteread = in.read(buffer)) != -1) {
                fs.write(buffer, 0, byteread);
                byteSum += byteread;
                // With a total of 10000 bytes and full 2048-byte reads, the first chunk gives
                // 20.48, reported as 20, and the fifth read of 1808 bytes brings the sum to 10000,
                // reported as 100.
                progress = (float)byteSum * 1f / (float)total * 100f;
                if(listener != null) {
                    listener.onProgress((int)progress);
                }
            }

            fs.flush();

        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }

                if (fs != null) {
                    fs.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file;
    }

    /**
     * Same as getDataWithType with the plain BaseResponse class as the parse target.
     */
    public <T extends BaseResponse> T getData(ApiRequest apiRequest) {
        return getDataWithType(apiRequest, BaseResponse.class);
    }

    /**
     * Runs synchronously on the calling thread with the shared client and never touches the cache.
     * An IOException or an unparsable body yields null; otherwise the result carries the raw text
     * in responseString.
     */
    public <T extends BaseResponse> T getDataWithType(ApiRequest apiRequest, Class<? extends BaseResponse> responseClass) {
        Request request = buildRequest(apiRequest);
        T basicResponse = null;
        try {
            String responeString = client.newCall(request).execute().body().string();
            basicResponse = (T) JsonUtils.fromJson(responeString, responseClass);
            if(basicResponse != null) {
                basicResponse.responseString = responeString;
            }

        } catch (IOException e1) {
            e1.printStackTrace();
        }
        Logger.info(apiRequest.getUrl() + " getData response = " + (basicResponse == null ? "null" : basicResponse.responseString));
        return basicResponse;
    }

    /**
     * Plain GET with a new default client; it returns the body text, or null when the call throws
     * an IOException.
     */
    public String fetchText(String url) {
        OkHttpClient client = new OkHttpClient.Builder().build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        Request request = requestBuilder.build();
        String response = null;
        try {
            response = client.newCall(request).execute().body().string();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return response;
    }

    /**
     * Joins the web base with the stub only; no common parameters are appended.
     */
    public String getWebUrl(String stub) {
        return ApiConstants.WEB_URL + stub;
    }

    /**
     * getFields returns public fields, including inherited ones such as deviceid, so private
     * fields like the method, URL path and save time never become parameters.
     */
    public RequestParams buildFormParams(ApiRequest apiRequest) {
        RequestParams apiRequestParam = new RequestParams();
        if(apiRequest.isJson()) {
            apiRequestParam.setJson(true);
            try {
                Map<String, Object> rootMap = new HashMap<String, Object>();

                // In JSON mode every non-static public field goes into the map, including fields
                // whose value is null.
                Field[] fields = apiRequest.getClass().getFields();
                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    String fieldName = field.getName();
                    Object fieldValue = field.get(apiRequest);

                    // Static fields are skipped only after being read, which works because
                    // Field.get ignores the instance for static fields.
                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    rootMap.put(fieldName, fieldValue);
                }

                apiRequestParam.setJsonBody (JsonUtils.toJson(rootMap));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Field[] fields = apiRequest.getClass().getFields();
                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    String fieldName = field.getName();
                    Object fieldValue = field.get(apiRequest);

                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    if(fieldValue != null && fieldValue instanceof File) {
                        apiRequestParam.addFile(fieldName, (File) fieldValue);
                    } else if(fieldValue != null && fieldValue instanceof String) {
                        String value = (String) fieldValue;
                        // Empty or blank strings, as judged by StringUtils.isEmpty, are left out
                        // of the form entirely.
                        if(StringUtils.isEmpty(value)) {
                            continue;
                        } else {
                            apiRequestParam.addParam(fieldName, value);
                        }
                    } else if(fieldValue != null && fieldValue instanceof File[]) {
                        // Each array element becomes its own file part with an indexed name; a
                        // field "photos" holding two files yields "photos[0]" and "photos[1]".
                        File[] values = (File[])fieldValue;
                        for(int j = 0; j < values.length; j++) {
                            apiRequestParam.addFile(fieldName + "[" + j + "]" , values[j]);
                        }
                    } else if(fieldValue != null){
                        apiRequestParam.addParam(fieldName, fieldValue.toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return apiRequestParam;
    }

    /**
     * The API base comes from ApiRequest.getUrl, and the common device and location parameters are
     * then appended.
     */
    public String buildUrl(ApiRequest apiRequest) {
        String url = apiRequest.getUrl();
        url = appendCommonParams(url);
        return url;
    }

    /**
     * Joins the web API base with the stub only; no common parameters are appended.
     */
    public String getWebApiUrl(String stub) {
        return ApiConstants.WEB_API_URL + stub;
    }

    /**
     * Uses BaseResponse as the parse target for requestAsync.
     */
    public void request(ApiRequest apiRequest, ApiCallback apiCallback) {
        requestAsync(apiRequest, BaseResponse.class, apiCallback);
    }
    /**
     * buildRequest runs on the calling thread; only the HTTP call and parsing move to an IO
     * thread, and callback results arrive on the main thread.
     */
    public void requestAsync(ApiRequest apiRequest, Class<? extends BaseResponse> responseClass, ApiCallback apiCallback) {
        final ApiRequest request = apiRequest;
        Request httpRequest = buildRequest(request);
        // The request tag, API URL plus parameters, is the cache key both for reads here and for
        // writes in executeAndEmit.
        final String key = (String) httpRequest.tag();
        final ApiCallback callback = apiCallback;
        final Class responseType = responseClass;
        Observable.<BaseResponse>create(e -> executeAndEmit(httpRequest, request, responseType, key, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    // Holds a cache hit found within the save time when the observer subscribes.
                    BaseResponse basicResponse = null;
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // The fresh-cache lookup happens only for requests with a positive save
                        // time.
                        if(request.getSaveTime() > 0) {
                            basicResponse = (BaseResponse) JsonUtils.fromJson(CacheStore.get(context, key, request.getSaveTime()), responseType);
                        }
                        if(callback != null) {
                            callback.onStart();
                        }
                        // On a fresh hit the callback gets onStart, onSuccess(200) and onComplete,
                        // and the subscription is disposed so the network result is not delivered.
                        if(callback != null && basicResponse != null) {
                            callback.onSuccess(200, basicResponse);
                            callback.onComplete();
                            disposable.dispose();
                        } else if(callback != null) {
                            BaseResponse response = (BaseResponse) JsonUtils.fromJson(CacheStore.get(context, key, Integer.MAX_VALUE), responseType);
                            if(response != null) {
                                callback.onData(response);
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        if(callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onError(Throwable e1) {
                        e1.printStackTrace();
                        Logger.info("Observer onError e = " + e1.getMessage());
                        if(callback != null) {
                            Logger.info(request.getUrl() + " onFailure e = " + e1.getMessage());
                            // Every failure is reported as status 0 with empty text, whatever the
                            // cause.
                            callback.onFailure(0, "");
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onNext(BaseResponse basicResponse1) {
                        if(callback != null) {
                            Logger.info(request.getUrl() + " onSuccess");
                            // The status is always 200; the server's own outcome is in the
                            // response's error_code.
                            callback.onSuccess(200, basicResponse1);
                        }
                    }

                });

    }
}
