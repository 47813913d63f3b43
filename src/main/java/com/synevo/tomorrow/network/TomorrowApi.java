/*
 * Builds and caches two Retrofit clients for ApiInterface. Each one uses an OkHttp client that
 * adds the given token as an authorization header to every request. getClient uses a strict Gson
 * and getBaseClient a lenient one, and both turn camelCase Java field names into snake_case JSON
 * names. A cached client is rebuilt only when none exists yet or when the token differs from the
 * one it was built with. The client and token fields are static and shared by all callers.
 */
package com.synevo.tomorrow.network;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TomorrowApi {

    // The server's address; the system property tomorrow.api.url points the app at another one.
    public static final String BASE_URL = System.getProperty("tomorrow.api.url", "http://203.0.113.21/");
    private static ApiInterface tomorrowInterface = null;
    private static ApiInterface baseInterface = null;
    // The tokens the two cached clients were built with; a new token builds a new client.
    private static String tomorrowToken = null;
    private static String baseToken = null;

    public static ApiInterface getClient(String authToken){
        // A Gson is built on every call, but it is used only when the client is rebuilt. Under
        // this policy a field named placeId is sent as place_id, and a @SerializedName such as
        // "_id" overrides the policy.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        // authToken must not be null, or equals throws. Example: a first call with "a" builds a
        // client, a second call with "a" returns that same object, and a call with "b" builds a
        // new client that replaces it.
        if (tomorrowInterface == null || !authToken.equals(tomorrowToken)){
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(getHttpClientWithHeader(authToken))
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
            tomorrowInterface = retrofit.create(ApiInterface.class);
            tomorrowToken = authToken;
        }
        return tomorrowInterface;
    }

    public static ApiInterface getBaseClient(String authToken){
        // Lenient mode lets Gson read some JSON that strict parsing rejects. This is the only
        // difference from getClient.
        Gson gson = new GsonBuilder().setLenient().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        if (baseInterface == null || !authToken.equals(baseToken)){
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(getHttpClientWithHeader(authToken))
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
            baseInterface = retrofit.create(ApiInterface.class);
            baseToken = authToken;
        }
        return baseInterface;
    }

    public static class AddHeaderInterceptor implements Interceptor{
        private String authorizationValue;

        AddHeaderInterceptor(String authorizationValue){
            this.authorizationValue = authorizationValue;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            // addHeader appends the raw token as the header value and does not replace an existing
            // authorization header.
            builder.addHeader("authorization", authorizationValue);
            return chain.proceed(builder.build());
        }
    }
    /**
     * Registered as a network interceptor, so the header is added to each request that goes out on
     * the network, including follow-ups after redirects.
     */
    private static OkHttpClient getHttpClientWithHeader(String authorizationValue) {
        return new OkHttpClient.Builder()
                .addNetworkInterceptor(new AddHeaderInterceptor(authorizationValue))
                .build();
    }
}
