/*
 * Apache HttpClient interceptor that adds the MDC trace id as a request header.
 */
package com.torlera.tracelog.interceptor;

import com.torlera.tracelog.common.constant.TraceLogConstant;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;
import org.slf4j.MDC;

public class TraceLogHttpClientInterceptor implements HttpRequestInterceptor {
    @Override
    public void process(HttpRequest httpRequest, HttpContext httpContext) {
        // MDC is read on the thread running the request, so the id is present only if that thread
        // set it.
        httpRequest.addHeader(TraceLogConstant.TRACE_ID, MDC.get(TraceLogConstant.TRACE_ID));
    }
}
