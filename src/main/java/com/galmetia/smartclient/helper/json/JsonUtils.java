/*
 * Static wrappers that take the app's Gson from the DI component on each call; fromJsonType
 * returns Object, so callers must cast the result themselves.
 */
package com.galmetia.smartclient.helper.json;

import com.galmetia.smartclient.App;

import java.lang.reflect.Type;

public class JsonUtils
{
    public static <T> T fromJson(String json, Class<T> classOfT)
    {
        return App.getDIComponent().gson().fromJson(json, classOfT);
    }

    public static Object fromJsonType(String json, Type typeOfT)
    {
        return App.getDIComponent().gson().fromJson(json, typeOfT);
    }

    public static String toJson(Object src)
    {
        return App.getDIComponent().gson().toJson(src);
    }
}
