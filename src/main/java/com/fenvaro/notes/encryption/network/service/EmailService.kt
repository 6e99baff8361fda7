/*
 * Declares two form-encoded POST calls for Retrofit: one asks the server to email a captcha for an
 * address in a language, the other checks a code for that address. Each suspends and returns the
 * raw Response.
 */
package com.fenvaro.notes.encryption.network.service

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface EmailService {
    @FormUrlEncoded
    @POST("api/email/sendCaptcha")
    suspend fun sendEmailCaptcha(
        @Field("email") email: String,
        @Field("lang") lang: String
    ): Response<ResponseBody>

    @FormUrlEncoded
    @POST("api/email/validateCaptcha")
    suspend fun validateEmailCaptcha(
        @Field("email") email: String,
        @Field("code") code: String
    ): Response<ResponseBody>
}
