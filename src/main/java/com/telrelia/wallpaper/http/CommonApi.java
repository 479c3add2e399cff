/*
 * Declares the wallpaper service's HTTP endpoints as a Retrofit interface, which ApiRetrofit turns
 * into a proxy where each method is one request returning an Observable of ResultBean. Every
 * argument is sent as a URL query parameter under the key in its @Query annotation. The paths have
 * no leading slash, so they resolve under the configured base URL. For endpoints whose payload is
 * declared as JsonObject, the caller parses the data itself.
 */
package com.telrelia.wallpaper.http;

import com.telrelia.wallpaper.entity.RecommendBean;
import com.telrelia.wallpaper.entity.ResultBean;
import com.telrelia.wallpaper.entity.SearchTagListBean;
import com.telrelia.wallpaper.entity.VersionBean;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CommonApi {

    /**
     * A null String argument drops its key from the query entirely, while the int pageSize and
     * page are always sent.
     */
    @GET("v3/list.do")
    Observable<ResultBean<JsonObject>> getImageList(@Query("token") String token,
                                                    @Query("typeId") String typeId,
                                                    @Query("pageSize") int pageSize,
                                                    @Query("page") int page,
                                                    @Query("phoneType") String phoneType,
                                                    @Query("version") String version,
                                                    @Query("dip") String dip,
                                                    @Query("channel") String channel);

    @GET("v3/type.do")
    Observable<ResultBean<JsonObject>> getClass(@Query("token") String token,
                                                @Query("version") String version,
                                                @Query("osType") String osType,
                                                @Query("channel") String channel);

    /**
     * This is the only endpoint whose payload is a typed list, which Gson fills with
     * SearchTagListBean items.
     */
    @GET("v3/tag.do")
    Observable<ResultBean<List<SearchTagListBean>>> getSearchHot(@Query("token") String token);

    /**
     * Takes the same query keys as v3/list.do plus key.
     */
    @GET("v3/search.do")
    Observable<ResultBean<JsonObject>> getSearch(@Query("token") String token,
                                                 @Query("typeId") String typeId,
                                                 @Query("pageSize") int pageSize,
                                                 @Query("page") int page,
                                                 @Query("phoneType") String phoneType,
                                                 @Query("version") String version,
                                                 @Query("dip") String dip,
                                                 @Query("key") String key,
                                                 @Query("channel")String channel);

    @GET("v3/adConfig.do")
    Observable<ResultBean<JsonObject>> getadConfig(@Query("token") String token,
                                                 @Query("version") String version,
                                                 @Query("osType") String osType,
                                                 @Query("channel")String channel);

    /**
     * Although this is declared as POST, it sends no request body: content and every device field
     * travel in the URL query string, so longer content gives a longer URL.
     */
    @POST("image/suggestion.do")
    Observable<ResultBean> postSuggestion(@Query("token") String token,
                                                 @Query("content") String content,
                                                 @Query("Phonetype") String phoneType,
                                                 @Query("iphoneManufacturer") String iphoneManufacturer,
                                                 @Query("phoneVersion") String phoneVersion,
                                                 @Query("appVersion") String appVersion,
                                                 @Query("deviceId") String deviceId);

    /**
     * The appId parameter is filled by ApiRetrofit.getAppUpdate from its appid argument, and the
     * payload maps to VersionBean.
     */
    @GET("image/appUpdate.do")
    Observable<ResultBean<VersionBean>> appUpdate(@Query("token") String token,
                                                  @Query("type") String type,
                                                  @Query("appId") String appId,
                                                  @Query("channel")String channel);
    /**
     * Declared with a raw ResultBean, so no type argument is given for its payload.
     */
    @GET("v3/download.do")
    Observable<ResultBean> download(@Query("token") String token,
                                                  @Query("phoneType") String phoneType,
                                                  @Query("imgId") String imgId,
                                                  @Query("dip")String dip);
    @GET("image/recommend.do")
    Observable<ResultBean<RecommendBean>> recommend(@Query("token") String token);
}
