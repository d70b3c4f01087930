package com.android.vinstatus.webservices;

import com.android.vinstatus.models.VideoListResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiInterface {

    /**
     * Asks the service for the videos related to the video with this id.
     */
    @GET("related")
    Call<VideoListResponse> getRelatedVideoList(@Query("id") int id);
}
