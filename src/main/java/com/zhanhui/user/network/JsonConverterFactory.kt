package com.zhanhui.user.network

import cn.sinata.xldutils.data.ResultData
import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Turns the server's envelope {"code", "msg", "data"} into ResultData<T> with Gson, T being the
 * type the ApiService method names. The code is passed on as it is (0 means success); a "data"
 * that is absent, null or "" gives null.
 */
class JsonConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
        if (getRawType(type) != ResultData::class.java) return null
        val dataType = if (type is ParameterizedType) getParameterUpperBound(0, type) else Any::class.java
        return Converter<ResponseBody, ResultData<Any?>> { body ->
            body.use {
                val json = JsonParser.parseString(it.string()).asJsonObject
                val data = json.get("data")
                val empty = data == null || data.isJsonNull || (data.isJsonPrimitive && data.asString.isEmpty())
                ResultData(json.get("code")?.asInt ?: -1, json.get("msg")?.takeUnless { m -> m.isJsonNull }?.asString,
                        if (empty) null else gson.fromJson<Any?>(data, dataType))
            }
        }
    }

    companion object {
        fun create(): JsonConverterFactory = JsonConverterFactory(Gson())
    }
}
