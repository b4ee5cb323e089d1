/*
 * Copies the calling thread's MDC trace id into a header on each Feign request this interceptor is
 * applied to.
 */
package com.torlera.tracelog.interceptor;

import com.torlera.tracelog.common.constant.TraceLogConstant;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import org.slf4j.MDC;

public class TraceLogFeignInterceptor implements RequestInterceptor {
    @Override
    public void apply(RequestTemplate requestTemplate) {
        requestTemplate.header(TraceLogConstant.TRACE_ID, MDC.get(TraceLogConstant.TRACE_ID));
    }
}
