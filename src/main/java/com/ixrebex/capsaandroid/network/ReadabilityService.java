package com.ixrebex.capsaandroid.network;

import com.squareup.okhttp.OkHttpClient;

import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

/**
 * Class to do RestApi calls to the Readability content parser
 *
*/
public class ReadabilityService {
    /**
     * The same parser call in three forms: blocking, callback and Rx Observable.
     */
    public interface ReadabilityServiceInterface {
        @GET("/content/v1/parser")
        Map<String, Object> parserSync(@Query("url") String url, @Query("token") String token);

        @GET("/content/v1/parser")
        void parser(@Query("url") String url, @Query("token") String token, Callback<Map<String, Object>> cb);

        @GET("/content/v1/parser")
        Observable<Map<String, Object>> parser(@Query("url") String url, @Query("token") String token);
    }

    private ReadabilityServiceInterface readabilityService;

    /**
     * Constructor from the class. It is the default constructor.
     * @param client OkHttpClient necessary to retrofit construction
     **/
    public ReadabilityService(OkHttpClient client) {
        // Errors go through ReadabilityErrorHandler and requests use the given OkHttp client.
        // The system property capsa.readability.endpoint points it at another server (stubs/).
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("capsa.readability.endpoint", "https://www.readability.com/api"))
                .setErrorHandler(new ReadabilityErrorHandler())
                .setClient(new OkClient(client))
                .build();
        readabilityService = restAdapter.create(ReadabilityServiceInterface.class);
    }

    public Observable<Map<String, Object>> requestUrl(String urlToRequest) {
        // Only the Observable form is used; the parser's JSON arrives decoded into a map.
        return readabilityService.parser(urlToRequest, "YOUR_READABILITY_TOKEN");
    }
}
