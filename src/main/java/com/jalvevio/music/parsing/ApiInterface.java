/*
 * Retrofit endpoint: GET schedule, with the page number sent as a string query parameter.
 */
package com.jalvevio.music.parsing;

import com.jalvevio.music.model.BeanSchedule;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiInterface {

    @GET("schedule")
    Call<BeanSchedule> getSchedule(@Query("page") String page);
}
