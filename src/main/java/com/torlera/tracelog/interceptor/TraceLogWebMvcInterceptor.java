/*
 * Keeps a trace ID in the SLF4J MDC while Spring MVC handles a request. preHandle takes the ID
 * from the request header or generates one. afterCompletion removes it. The MDC is thread-local,
 * so both calls must run on the same thread.
 */
package com.torlera.tracelog.interceptor;

import com.torlera.tracelog.common.constant.TraceLogConstant;
import com.torlera.tracelog.common.util.TraceIdUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.slf4j.MDC;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.HandlerInterceptor;

public class TraceLogWebMvcInterceptor implements HandlerInterceptor {
    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        String traceId = request.getHeader(TraceLogConstant.TRACE_ID);
        // isEmpty treats a missing header (null) and an empty value alike, so both get a generated
        // ID.
        if (StringUtils.isEmpty(traceId)) {
            traceId = TraceIdUtil.uuid_timestamp();
        }
        MDC.put(TraceLogConstant.TRACE_ID, traceId);
        return true;
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        // Without this removal, a pooled thread would carry this ID into a later request's logs.
        MDC.remove(TraceLogConstant.TRACE_ID);
    }
}
