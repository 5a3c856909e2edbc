/*
 * Declares the news endpoints as RxJava2 Observables, which Retrofit's adapter leaves unsent until
 * something subscribes. Each response type is parsed by Gson from the JSON body.
 */
package com.renrafen.newslib.api;

import com.renrafen.newslib.model.entity.NewsDetail;
import com.renrafen.newslib.model.response.ChannelResponse;
import com.renrafen.newslib.model.response.CommentResponse;
import com.renrafen.newslib.model.response.NewsResponse;
import com.renrafen.newslib.model.response.TokenResponse;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The news API. Paths are relative to the base address the location answer gave; ApiRetrofit adds
 * the token, region and language to every request.
 */
public interface ApiService {

    /** The next page of a channel's feed. */
    @GET("v1/feed")
    Observable<NewsResponse> getNewsList(@Query("category") String category, @Query("partner") String partner);

    /**
     * The same feed path, with a mode parameter added to the query.
     */
    @GET("v1/feed")
    Observable<NewsResponse> getNewsList(@Query("category") String category, @Query("partner") String partner, @Query("mode") int mode);

    @GET("v1/category")
    Observable<ChannelResponse> getChannelList(@Query("partner") String partner);

    /**
     * FormUrlEncoded is required for the Field parameters, which are sent as a form body of the
     * POST and not in the query.
     */
    @FormUrlEncoded
    @POST("v1/token")
    Observable<TokenResponse> getToken(@Field("udid") String udid, @Field("openudid") String openudid,
                                       @Field("version") String version, @Field("device_model") String deviceModel,
                                       @Field("resolution") String resolution, @Field("dpi") String dpi);

    /**
     * offset and count are declared as strings, so callers turn their numbers into text before the
     * call.
     */
    @GET("v1/comment")
    Observable<CommentResponse> getComment(@Query("group_id") String groupId, @Query("item_id") String itemId,
                                           @Query("offset") String offset, @Query("count") String count);

    /**
     * Parses the body straight into NewsDetail, with no response wrapper as the other calls have.
     */
    @GET("v1/detail")
    Observable<NewsDetail> getNewsDetail(@Query("group_id") String groupId);
}
