/*
 * Holds one lazily created Retrofit client for the wallpaper service and exposes each CommonApi
 * endpoint through a pass-through method. The first getInstance call builds the proxy from the
 * base URL in Constants, the client from the base class's getClient(), a lenient Gson converter
 * and an RxJava 2 call adapter, and every later call reuses it. Each public method hands its
 * arguments unchanged to the matching CommonApi method and returns the Observable without
 * subscribing.
 */
package com.telrelia.wallpaper.http;

import com.telrelia.wallpaper.entity.RecommendBean;
import com.telrelia.wallpaper.entity.ResultBean;
import com.telrelia.wallpaper.entity.SearchTagListBean;
import com.telrelia.wallpaper.entity.VersionBean;
import com.telrelia.wallpaper.utils.Constants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiRetrofit extends BaseApiRetrofit {
    /**
     * Volatile so that a thread seeing a non-null reference outside the lock also sees a fully
     * constructed instance.
     */
    private static volatile ApiRetrofit apiRet;
    private CommonApi commonApi;


    private ApiRetrofit() {
        // Lenient mode lets Gson accept slightly malformed JSON instead of ending the stream with
        // a parse error.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        // Constants.baseUrl is read only here, so changing it after the first getInstance call
        // does not redirect requests; RxJava2CallAdapterFactory.create() runs each call on the
        // subscribing thread, so callers choose the scheduler.
        commonApi = new Retrofit.Builder()
                .baseUrl(Constants.baseUrl)
                .client(getClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(CommonApi.class);
    }

    public static ApiRetrofit getInstance() {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops a thread that waited on the lock from building a second one.
        if (apiRet == null) {
            synchronized (ApiRetrofit.class) {
                if (apiRet == null) {
                    apiRet = new ApiRetrofit();
                }
            }
        }
        return apiRet;
    }

    public Observable<ResultBean<JsonObject>> getImageList(String token, String typeId, int pageSize, int page, String phoneType, String version, String dip, String channel) {
        return commonApi.getImageList(token, typeId, pageSize, page, phoneType, version, dip, channel);
    }

    public Observable<ResultBean<JsonObject>> getClass(String token, String version, String osType, String channel) {
        return commonApi.getClass(token, version, osType, channel);
    }

    public Observable<ResultBean<List<SearchTagListBean>>> getSearchHot(String token) {
        return commonApi.getSearchHot(token);
    }

    public Observable<ResultBean<JsonObject>> getSearchContent(String token, String typeId, int pageSize, int page, String phoneType, String version, String dip, String key, String channel) {
        return commonApi.getSearch(token, typeId, pageSize, page, phoneType, version, dip, key, channel);
    }

    public Observable<ResultBean<JsonObject>> getadConfig(String token, String version, String osType, String channel) {
        return commonApi.getadConfig(token, version, osType, channel);
    }

    public Observable<ResultBean> postSuggestion(String token, String content, String phoneType, String iphoneManufacturer, String phoneVersion, String appVersion, String deviceId) {
        return commonApi.postSuggestion(token, content, phoneType, iphoneManufacturer, phoneVersion, appVersion, deviceId);
    }


    public Observable<ResultBean<VersionBean>> getAppUpdate(String token, String type, String appid, String channel) {
        return commonApi.appUpdate(token, type, appid, channel);
    }

    public Observable<ResultBean> download(String token, String phoneType, String imgId, String dip){
        return commonApi.download(token, phoneType, imgId, dip);
    }
    public Observable<ResultBean<RecommendBean>> recommend(String token){
        return commonApi.recommend(token);
    }
}
