/*
 * Retrofit interface whose getApps issues a GET for apps.json and parses the body as a list of
 * AppItem.
 */
package com.alvoro.srirama.navami.photo.frames.newapps;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The apps list, relative to the string weburl.
 */
public interface AppsService {
    @GET("apps.json")
    Call<List<AppItem>> getApps();
}
