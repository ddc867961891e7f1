// Stand-in for xUtils 2's HttpException (see HttpUtils).
package com.lidroid.xutils.exception;

/**
 * A failed request: the HTTP status code, or 0 when the request did not get an answer.
 */
public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode, String msg) {
        super(msg);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
        this.exceptionCode = 0;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
