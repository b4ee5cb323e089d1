/*
 * Holds the shared key for the trace id in MDC, headers and Dubbo attachments.
 */
package com.torlera.tracelog.common.constant;

public class TraceLogConstant {
    public static final String TRACE_ID = "traceId";
}
