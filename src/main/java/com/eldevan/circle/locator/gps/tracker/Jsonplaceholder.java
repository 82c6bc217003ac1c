package com.eldevan.circle.locator.gps.tracker;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** The location API: create a record, add a location for a user, read a user's locations. */
public interface Jsonplaceholder {

    @POST("locations")
    Call<Post> createposts(@Body Post post);

    /**
     * This is sent with the u_id stored by an earlier create.
     */
    @PUT("locations")
    Call<PutData> putdata(@Body GetLocation location);

    // That user's locations, newest first.
    @GET("locations/{u_id}")
    Call<Example> getposts(@Path("u_id") String uid, @Query("offset") long offset, @Query("limit") long limit);
}
