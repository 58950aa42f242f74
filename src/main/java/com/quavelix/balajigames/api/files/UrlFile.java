package com.quavelix.balajigames.api.files;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Holds the one Retrofit client of the game server. */
public class UrlFile {
    /** The game server's address: the system property balaji.api.url, else the server on this machine. */
    public static final String BASE_URL = System.getProperty("balaji.api.url", "http://127.0.0.1:8080/");

    private static UrlFile instance1;
    private final Api myApi1;

    private UrlFile() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        myApi1 = retrofit.create(Api.class);
    }

    public static synchronized UrlFile getInstance1() {
        if (instance1 == null) {
            instance1 = new UrlFile();
        }
        return instance1;
    }

    public Api getMyApi1() {
        return myApi1;
    }
}
