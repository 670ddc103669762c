/*
 * Declares the backend's HTTP endpoints as a Retrofit interface: login, account checks, sign-up
 * and profile update, step history, emergency contacts and alerts, user details, events, reminders
 * and watch registration. Every method is a POST; all but two send form-encoded fields, and the
 * sign-up and profile-update methods send multipart parts. ServiceGenerator turns the interface
 * into an implementation, and each method returns a Call that the caller must execute or enqueue.
 * Calls typed String get the raw body through the scalars converter, while JsonElement, JsonObject
 * and JsonArray results are parsed by Gson. Endpoints after sign-up take the complete
 * Authorization header value from the caller.
 */
package com.cydeto.helix_band.network;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Retrofit builds the request from each method's annotations, so field and part names are sent
 * exactly as written and renaming one changes what the server receives.
 */
public interface ApiServices {

    /**
     * Sends credentials with no Authorization header. The result is a JsonElement, so the caller
     * must check whether it received an object or an array before reading it.
     */
    @FormUrlEncoded
    @POST("login")
    Call<JsonElement> executeLogin(@Field("UserName") String name,
                                   @Field("Password") String password,
                                   @Field("grant_type") String grant_type,
                                   @Field("deviceId") String deviceId,
                                   @Field("deviceToken") String deviceToken,
                                   @Field("loginBy") String loginBy);

    /**
     * Returns the response body as an unparsed String through the scalars converter.
     */
    @FormUrlEncoded
    @POST("API/UserMaster/checkUserExists")
    Call<String> executeCheckUserExists(@Field("UserName") String name,
                                        @Field("loginBy") String loginBy);

    /**
     * Every text value must be wrapped in a RequestBody by the caller. The image part has no name
     * in its annotation because a MultipartBody.Part carries its own name and file name. Retrofit
     * leaves out any part whose argument is null.
     */
    @Multipart
    @POST("API/UserMaster/userSignUp")
    Call<JsonElement> executeRegistration(@Part("name") RequestBody name,
                                          @Part("email") RequestBody email,
                                          @Part("password") RequestBody password,
                                          @Part("height") RequestBody height,
                                          @Part("dob") RequestBody dob,
                                          @Part("gender") RequestBody gender,
                                          @Part("anniversaryDate") RequestBody anniversaryDate,
                                          @Part("loginBy") RequestBody loginBy,
                                          @Part("mobileNo") RequestBody mobileNo,
                                          @Part("socialMediaLoginId") RequestBody socialMediaLoginId,
                                          @Part MultipartBody.Part image,
                                          @Part("weight") RequestBody weight,
                                          @Part("bmi") RequestBody bmi);

    /**
     * Unlike sign-up, this sends no email or password and identifies the account by userId. The
     * Authorization header is required here.
     */
    @Multipart
    @POST("API/UserMaster/userUpdateProfile")
    Call<String> executeUpdateProfile(@Part("name") RequestBody name,
                                          @Part("height") RequestBody height,
                                          @Part("dob") RequestBody dob,
                                          @Part("gender") RequestBody gender,
                                          @Part("anniversaryDate") RequestBody anniversaryDate,
                                          @Part("mobileNo") RequestBody mobileNo,
                                          @Part("userId") RequestBody userId,
                                          @Part("weight") RequestBody weight,
                                          @Part("bmi") RequestBody bmi,
                                          @Part MultipartBody.Part image,
                                          @Header("Authorization") String authorization);

    /**
     * Every value goes as a form string, so the caller formats numbers, the date and the time. The
     * sport totals are sent in fields separate from the daily totals.
     */
    @FormUrlEncoded
    @POST("API/UserSteps/saveUserSteps")
    Call<String> executeSaveSteps(@Field("userId") String userId,
                                  @Field("steps") String steps,
                                  @Field("calories") String calories,
                                  @Field("distance") String distance,
                                  @Field("date") String date,
                                  @Field("time") String time,
                                  @Field("sportSteps") String sportSteps,
                                  @Field("sportCalories") String sportCalories,
                                  @Field("sportDistance") String sportDistance,
                                  @Header("Authorization") String authorization);

    /**
     * The parameter named userPrefID is sent as the "userId" field. The type and isSport strings
     * are passed to the server as given.
     */
    @FormUrlEncoded
    @POST("API/UserSteps/getUserSteps")
    Call<JsonObject> executeGetSteps(@Field("type") String type,
                                     @Field("date") String date,
                                     @Field("userId") String userPrefID,
                                     @Field("isSport") String isSport,
                                     @Header("Authorization") String authorization);

    /**
     * Adds one contact, made of a name and a mobile number, for the given user.
     */
    @FormUrlEncoded
    @POST("API/UserMaster/addUserEmergencyNumber")
    Call<String> executeAddEmergencyNumber(@Field("userId") String userId,
                                                   @Field("mobileNo") String mobileNo,
                                                   @Field("name") String name,
                                                   @Header("Authorization") String authorization);

    /**
     * Stores the user's alert message text. The send call below takes only the userId, so the
     * server uses what it has saved.
     */
    @FormUrlEncoded
    @POST("API/UserMaster/addUserEmergencyMessage")
    Call<String> executeAddEmergencyMsg(@Field("userId") String userId,
                                               @Field("message") String message,
                                               @Header("Authorization") String authorization);

    /**
     * Triggers an alert for the user. The call carries only userId and the Authorization header.
     */
    @FormUrlEncoded
    @POST("API/UserMaster/sendEmergencyAlert")
    Call<String> executeSendEmergencyAlert(@Field("userId") String userId,
                                               @Header("Authorization") String authorization);

    /**
     * Returns the user's contacts as a JSON array. The id of each entry is what
     * executeRemoveNumber expects.
     */
    @FormUrlEncoded
    @POST("API/UserMaster/getUserEmergencyNumber")
    Call<JsonArray> executeUserEmergencyNumber(@Field("userId") String userId,
                                           @Header("Authorization") String authorization);

    /**
     * Removes one contact, chosen by its server id, from the given user.
     */
    @FormUrlEncoded
    @POST("API/UserMaster/removeUserEmergencyNumber")
    Call<String> executeRemoveNumber(@Field("userId") String userId,
                                             @Field("id") String id,
                                             @Header("Authorization") String authorization);

    /**
     * Returns the user's details as a JSON array rather than as a single object.
     */
    @FormUrlEncoded
    @POST("API/UserMaster/getUserDetails")
    Call<JsonArray> executeGetUserDetails(@Field("userId") String userId,
                                    @Header("Authorization") String authorization);

    /**
     * Path prefixes are sent with their case exactly as written ("API" here, "api" for several
     * calls below).
     */
    @FormUrlEncoded
    @POST("API/UserEvent/getEventType")
    Call<JsonObject> getEventType(@Field("userId") String userId,
                                  @Header("Authorization") String authorization);

    @FormUrlEncoded
    @POST("api/UserEvent/getReminderType")
    Call<JsonObject> getReminderType(@Field("userId") String userId,
                                     @Header("Authorization") String authorization);

    /**
     * eventTypeId is an Integer, so Retrofit sends its string form and leaves out the field when
     * it is null.
     */
    @FormUrlEncoded
    @POST("api/UserEvent/saveUserEvent")
    Call<String> executeSaveUserEvent(@Field("userId") String userId,
                                        @Field("eventTypeId") Integer eventTypeId,
                                        @Field("date") String date,
                                        @Field("time") String time,
                                        @Field("eventName") String eventName,
                                        @Header("Authorization") String authorization);

    /**
     * Registers a watch under the given name for the user.
     */
    @FormUrlEncoded
    @POST("api/Watch/addUserWatch")
    Call<String> addUserWatch(@Field("userId") String userId,
                                      @Field("watchName") String watchName,
                                      @Header("Authorization") String authorization);

    @FormUrlEncoded
    @POST("api/UserEvent/getUserEvent")
    Call<JsonObject> getUserEvent(@Field("userId") String userId,
                                  @Header("Authorization") String authorization);

    /**
     * Same fields as the save call plus userEventId, which selects the event to change.
     */
    @FormUrlEncoded
    @POST("api/UserEvent/updateUserEvent")
    Call<String> updateUserEvent( @Field("userId") String userId,
                                 @Field("eventTypeId") Integer eventTypeId,
                                 @Field("userEventId") Integer userEventId,
                                 @Field("date") String date,
                                 @Field("time") String time,
                                 @Field("eventName") String eventName,
                                 @Header("Authorization") String authorization );

    /**
     * Deletes by userEventId alone and sends no userId field.
     */
    @FormUrlEncoded
    @POST("api/UserEvent/deleteUserEvent")
    Call<String> deleteUserEvent( @Field("userEventId") Integer userEventId,
                                 @Header("Authorization") String authorization );

}
