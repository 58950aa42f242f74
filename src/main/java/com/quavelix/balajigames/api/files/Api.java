/*
 * Declares the game server's form-encoded POST calls for Retrofit, which sends each method's
 * @Field values as the request body to the path resolved against UrlFile.BASE_URL. Every call
 * answers with AddMoney or a subtype, so callers read status and message the same way.
 */
package com.quavelix.balajigames.api.files;

import com.quavelix.balajigames.api.response.AddMoney;
import com.quavelix.balajigames.api.response.PlayGames;
import com.quavelix.balajigames.api.response.Register;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** The game server's calls. */
public interface Api {
    /**
     * Asks the server to send the phone an OTP, which later calls carry as otp or key.
     */
    @FormUrlEncoded
    @POST("tempOTP")
    Call<AddMoney> tempOTP(@Field("mobile") String mobile);

    /**
     * The tests expect OTPActivity to make this call, followed by registerED, when otype is 0.
     */
    @FormUrlEncoded
    @POST("dcreateKey")
    Call<AddMoney> dcreateKey(@Field("mobile") String mobile, @Field("key") String key);

    @FormUrlEncoded
    @POST("registerED")
    Call<Register> registerED(@Field("device_id") String deviceId, @Field("session_id") String sessionId,
                              @Field("token") String token, @Field("mobile") String mobile);

    /**
     * Carries the same fields as registerED, plus the OTP the user entered.
     */
    @FormUrlEncoded
    @POST("registerOED")
    Call<Register> registerOED(@Field("device_id") String deviceId, @Field("session_id") String sessionId,
                               @Field("token") String token, @Field("mobile") String mobile, @Field("otp") String otp);

    /**
     * Used for sign-up; the tests expect the session id sent here to be the device's ANDROID_ID
     * followed by the messaging token.
     */
    @FormUrlEncoded
    @POST("registerNewUser")
    Call<Register> registerNewUser(@Field("name") String name, @Field("mobile") String mobile,
                                   @Field("password") String password, @Field("device_id") String deviceId,
                                   @Field("email") String email, @Field("token") String token,
                                   @Field("session_id") String sessionId, @Field("otp") String otp);

    /**
     * The tests see choice 2 sent for Bahar, game_id taken from the gmpos extra and type taken
     * from strtype.
     */
    @FormUrlEncoded
    @POST("sendGames")
    Call<PlayGames> sendGames(@Field("mobile") String mobile, @Field("session_id") String sessionId,
                              @Field("points") String points, @Field("game_id") String gameId,
                              @Field("choice") String choice, @Field("type") String type);
}
