package org.evrania.business.main.models.service;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Создание клиента Retrofit для RetrofitService: the service's baseUrl, JSON bodies read and
 * written with Gson (the response classes name their fields with @SerializedName).
 */

public class ServiceInit {

    public static RetrofitService create() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(RetrofitService.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(RetrofitService.class);
    }

}
