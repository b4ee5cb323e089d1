/*
 * Carries a trace id across Dubbo calls on both the provider and consumer sides. An id that
 * arrives as an attachment is put into MDC. Otherwise the thread's MDC id, or a new one from
 * TraceIdUtil, is attached to the invocation for the next hop. After the call, the MDC entry is
 * removed only if none existed before.
 */
package com.torlera.tracelog.filter;

import com.torlera.tracelog.common.constant.TraceLogConstant;
import com.torlera.tracelog.common.util.TraceIdUtil;

import org.apache.dubbo.common.extension.Activate;
import org.apache.dubbo.rpc.Filter;
import org.apache.dubbo.rpc.Invocation;
import org.apache.dubbo.rpc.Invoker;
import org.apache.dubbo.rpc.Result;
import org.apache.dubbo.rpc.RpcException;
import org.slf4j.MDC;
import org.springframework.util.StringUtils;

@Activate(group = {"provider", "consumer"})
public class TraceLogDubboFilter implements Filter {
    @Override
    public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException {
        // This is read before any change, so the finally block can tell whether this filter
        // created the MDC entry.
        String previousTraceId = MDC.get(TraceLogConstant.TRACE_ID);
        String traceId = invocation.getAttachment(TraceLogConstant.TRACE_ID);
        if (StringUtils.isEmpty(traceId)) {
            traceId = previousTraceId;
            if (StringUtils.isEmpty(traceId)) {
                traceId = TraceIdUtil.uuid_timestamp();
                MDC.put(TraceLogConstant.TRACE_ID, traceId);
            }
            invocation.setAttachment(TraceLogConstant.TRACE_ID, traceId);
        } else {
            MDC.put(TraceLogConstant.TRACE_ID, traceId);
        }
        try {
            return invoker.invoke(invocation);
        } finally {
            if (previousTraceId == null) {
                MDC.remove(TraceLogConstant.TRACE_ID);
            }
        }
    }
}
