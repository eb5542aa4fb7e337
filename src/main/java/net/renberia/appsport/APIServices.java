package net.renberia.appsport;

import java.util.List;
import java.util.Map;

import net.renberia.appsport.models.Match;
import net.renberia.appsport.models.News;
import net.renberia.appsport.models.Team;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Calls of the club's web API; paths are relative to the base URL that MyAPI builds
 * (URLPath + IDSport + "/").
 */
public interface APIServices {

    // News ("notifications" on the server)
    @GET("notifications/{id_club}")
    Call<MyResponse<List<News>>> getListNotifications(@Path("id_club") int idClub, @Query("nb") int nb, @Query("teams") String teams);

    /** seen is 1 when this is the first view of the news on this device. */
    @GET("notification/{id}")
    Call<MyResponse<News>> getNotification(@Path("id") int idNews, @Query("seen") int seen);

    /**
     * Like and notlike are separate calls. Their answer comes back as raw ResponseBody and is not
     * converted into a model.
     */
    @POST("notification/{id}/like")
    Call<ResponseBody> likeNews(@Path("id") int idNews);

    @POST("notification/{id}/notlike")
    Call<ResponseBody> notlikeNews(@Path("id") int idNews);

    // Matches of the teams given as a comma list
    @GET("matchs/home")
    Call<MyResponse<List<Match>>> getMatchsHome(@Query("teams") String teams);

    /**
     * Takes the same comma list of team ids as getMatchsHome. A null teams leaves the parameter
     * out of the URL.
     */
    @GET("matchs/lives")
    Call<MyResponse<List<Match>>> getMatchsLives(@Query("teams") String teams);

    @GET("matchs/history")
    Call<MyResponse<List<Match>>> getMatchsHistory(@Query("teams") String teams);

    @GET("match/{id}")
    Call<MyResponse<Match>> getMatch(@Path("id") int idMatch);

    /**
     * Takes no body: the match id in the path is all that is sent.
     */
    @POST("match/{id}/follow")
    Call<ResponseBody> followMatch(@Path("id") int idMatch);

    // Teams
    @GET("teams/club/{id_club}")
    Call<MyResponse<List<Team>>> getListTeamsClub(@Path("id_club") int idClub);

    // Events of a match
    @POST("event/{id}/like")
    Call<ResponseBody> likeEvents(@Path("id") int idEvent);

    /**
     * This is the undo of likeEvents, as notlikeNews is for likeNews.
     */
    @POST("event/{id}/notlike")
    Call<ResponseBody> notlikeEvents(@Path("id") int idEvent);

    /** The count of taps travels in the "applause" header. */
    @POST("event/{id}/applause")
    Call<ResponseBody> applauseEvents(@Path("id") int idEvent, @HeaderMap Map<String, String> header);

    /** The count of taps travels in the "sweet_words" header. */
    @POST("event/{id}/sweet_words")
    Call<ResponseBody> insultEvents(@Path("id") int idEvent, @HeaderMap Map<String, String> header);

    /**
     * Sends no picture. shareEvent below is the multipart call that carries one, under the club id
     * as well.
     */
    @POST("event/{id}/share")
    Call<ResponseBody> shareEvents(@Path("id") int idEvent);

    /** Uploads the picture of a shared event. */
    @Multipart
    @POST("club/{id_club}/event/{id}/share")
    Call<ResponseBody> shareEvent(@Path("id_club") int idClub, @Path("id") int idEvent, @Part MultipartBody.Part image);
}
