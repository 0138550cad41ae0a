package com.pingan.im.imlibrary.api;

import com.fenralia.http.PaHttpException;
import com.fenralia.http.response.PaHttpResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Result of a JSON request to the IM server, on the main thread. A reply {code, msg, data} with
 * code 0 goes to onSuccess with data parsed into T; any other code or a transport error goes to
 * onFailure; onFinal runs after either.
 */
public abstract class PaJsonResponseCallback<T> {

    public abstract void onSuccess(int code, String msg, T data, PaHttpResponse response);

    public abstract void onFailure(int code, String msg, PaHttpException error);

    public void onFinal() {
    }

    /** T as written by the subclass, e.g. IMMobileBean for new PaJsonResponseCallback<IMMobileBean>(){}. */
    Type getDataType() {
        Type type = getClass().getGenericSuperclass();
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
    }
}
