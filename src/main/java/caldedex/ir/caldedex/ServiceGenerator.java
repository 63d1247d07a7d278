/*
 * Builds Retrofit service proxies for the server whose base URL comes from the domain string
 * resource, all sharing one OkHttp client with 30-second read, write and connect timeouts. The
 * static fields are set up at class load in declaration order, so the app context must exist
 * before the class is first used.
 */
package caldedex.ir.caldedex;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import ir.caldedex.appbuilder.R;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {


    /**
     * Static initializers run top to bottom, so context must be assigned before API_BASE_URL reads
     * the resource and before builder reads API_BASE_URL.
     */
    static Context context=NovinApp.getAppContext();
    public static String API_BASE_URL =context.getString(R.string.domain);

    private static OkHttpClient httpClient = new OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .build();

    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(ServiceGenerator.API_BASE_URL);


    /**
     * Each call builds a new Retrofit from the shared builder and client, so every proxy uses the
     * same base URL, Gson converter and timeouts.
     */
    public static <S> S createService(Class<S> serviceClass) {
        try {
            Retrofit retrofit = builder
                    .client(httpClient)
                    .build();

            return retrofit.create(serviceClass);
        }
        catch (Exception exc) {
            throw exc;
        }
    }

}
