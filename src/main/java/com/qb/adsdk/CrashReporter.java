/*
 * Installs itself as the process-wide default uncaught-exception handler. For each crash it logs
 * the message and the stack trace as JSON, posts the trace to the crash endpoint under the
 * configured base URL, and then passes the crash on to the handler that was installed before.
 * install must run first: it stores the request params used to build the post body and saves the
 * previous handler. The hand-off happens inside the HTTP callbacks, so the previous handler runs
 * only after the upload succeeds or fails.
 */
package com.qb.adsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import lib.support.core.http.HttpCallback;
import lib.support.core.http.HttpClient;
import lib.support.core.http.HttpRequest;
import lib.support.core.http.HttpResponse;
import lib.support.core.http.RequestParams;

import com.qb.adsdk.bean.ApiResponse;

import java.util.HashMap;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;
    private AdRequestParams requestParams;

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {
        if (throwable != null) {
            Gson gson = new Gson();
            // Only the stack frames are serialized, as a JSON array; the message is logged but is
            // not part of crashInfo.
            String crashInfo = gson.toJson(throwable.getStackTrace());
            Log.i("AD_SDK", "sdk内部代码发生了未捕获的异常");
            Log.i("AD_SDK", throwable.getMessage() + "\n" + "错误栈信息 = " + crashInfo);
            if (!TextUtils.isEmpty(crashInfo)) {
                Log.i("AD_SDK", "上传异常信息");
                uploadCrash(crashInfo, thread, throwable);
            }
        }
    }

    public void install(Context context, AdRequestParams params) {
        requestParams = params;
        // The current handler is read before this one replaces it, so it can be chained to after
        // the upload.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    private void uploadCrash(final String crashInfo, final Thread thread, final Throwable throwable) {
        HttpClient httpClient = HttpClientHolder.getClient();
        String url = ConfigProvider.getInstance().getBaseUrl() + "/adsdk/api/crash/post";
        RequestParams data = HttpClientHolder.buildParams(requestParams, "");
        HashMap postData = new HashMap<>();
        // The base params map becomes the post body only when buildParams returns a
        // FormParamsResponse; otherwise the body holds only crashInfo.
        if (data != null && data instanceof FormParamsResponse) {
            FormParamsResponse response = (FormParamsResponse) data;
            postData = response.getParams();
        }
        postData.put("crashInfo", "【" + crashInfo + "】");

        if (AdSdkManager.getInstance().isDebugMode()) {
            Log.i("AD_SDK", "crash upload url = " + url);
            Log.i("AD_SDK", "post data = " + new Gson().toJson(data));
            Log.i("AD_SDK", "post map  = " + postData.toString());
        }

        httpClient.post(url, postData, new HttpCallback<ApiResponse>(true) {
            @Override
            public void onFailure(HttpRequest request, Throwable error) {
                if (!request.isCanceled()) {
                    Log.e("AD_SDK", String.valueOf(error.getMessage()));
                }
                // The saved handler is reached on failure as well as on success, so the crash is
                // handed on whatever the upload outcome.
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, throwable);
                }
            }

            @Override
            public void onSuccess(HttpRequest request, HttpResponse<ApiResponse> response) {
                if (AdSdkManager.getInstance().isDebugMode()) {
                    Log.i("AD_SDK", "crash upload response data  = " + new Gson().toJson(response.body()) + " code = " + response.code());
                }
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
