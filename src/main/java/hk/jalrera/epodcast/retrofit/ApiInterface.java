/*
 * Declares a Retrofit GET call that takes its full URL and Referer header with each request and
 * leaves the response body untyped.
 */
package hk.jalrera.epodcast.retrofit;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

public interface ApiInterface {
    @GET
    Call<Object> getSeriesListData(
            @Url String url,
            @Header("Referer") String refererValue);

}
