/*
 * Declares the single Retrofit endpoint that fetches hadith data for one chapter, sent as the
 * chapter_name query parameter.
 */
package com.dranonor.sahih.al_muslim.q;

import com.dranonor.sahih.al_muslim.entity.HadithDataResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface HadithApi {
    @GET("hadith_by_category.php?")
    Call<HadithDataResponse> getHadithsByChapter(@Query("chapter_name") String chapterName);
}
