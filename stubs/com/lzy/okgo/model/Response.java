// Stand-in for OkGo's response (com.lzy.okgo.model.Response<T>): the converted body, or the error
// text of a failed request.
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;
    private final String message;

    public Response(T body, String message) {
        this.body = body;
        this.message = message;
    }

    /** The converted body; null when the request failed. */
    public T body() {
        return body;
    }

    /** The error text of a failed request, or the HTTP status text. */
    public String message() {
        return message;
    }
}
