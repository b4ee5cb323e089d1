/*
 * Checks that a trace ID reaches the MDC and travels on to outgoing calls. A Spring web context
 * with the MVC and Feign trace configs serves an endpoint that echoes the MDC ID, and MockMvc
 * drives it. Other tests read the ID back from Feign and Apache HttpClient requests and run the
 * Dubbo filter on provider and consumer sides. The MDC is thread-local, so each test sets or
 * clears it before asserting.
 */
package com.torlera.tracelog;

import com.torlera.tracelog.config.TraceLogFeignConfig;
import com.torlera.tracelog.config.TraceLogWebMvcConfig;
import com.torlera.tracelog.filter.TraceLogDubboFilter;
import com.torlera.tracelog.interceptor.TraceLogHttpClientInterceptor;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import org.apache.dubbo.common.URL;
import org.apache.dubbo.rpc.Filter;
import org.apache.dubbo.rpc.Invoker;
import org.apache.dubbo.rpc.RpcInvocation;
import org.apache.dubbo.rpc.model.ApplicationModel;
import org.apache.http.message.BasicHttpRequest;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.slf4j.MDC;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

import static com.torlera.tracelog.common.constant.TraceLogConstant.TRACE_ID;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

@SpringJUnitWebConfig(TraceLogTest.App.class)
class TraceLogTest {
    @EnableWebMvc
    @Import({TraceLogWebMvcConfig.class, TraceLogFeignConfig.class})
    @RestController
    static class App {
        @GetMapping("/")
        String traceId() {
            // Echoing the MDC value shows exactly which ID the interceptor installed during
            // handling.
            return MDC.get(TRACE_ID);
        }
    }

    @Test
    void keepsIncomingTraceIdWhileRequestIsHandled(WebApplicationContext context) throws Exception {
        var mvc = MockMvcBuilders.webAppContextSetup(context).build();
        assertThat(mvc.perform(get("/").header(TRACE_ID, "abc")).andReturn().getResponse().getContentAsString())
                .isEqualTo("abc");
        // Without the header a generated ID is used, so only non-emptiness can be checked.
        assertThat(mvc.perform(get("/")).andReturn().getResponse().getContentAsString()).isNotEmpty();
        // MockMvc runs the request on the test thread, so null here shows the key was removed
        // after completion.
        assertThat(MDC.get(TRACE_ID)).isNull();
    }

    @Test
    void sendsTraceIdHeader(WebApplicationContext context) {
        // Both the Feign interceptor bean and the HttpClient interceptor must copy this MDC value
        // into a header.
        MDC.put(TRACE_ID, "abc");
        var template = new RequestTemplate();
        context.getBean(RequestInterceptor.class).apply(template);
        assertThat(template.headers().get(TRACE_ID)).containsExactly("abc");
        var request = new BasicHttpRequest("GET", "/");
        new TraceLogHttpClientInterceptor().process(request, null);
        assertThat(request.getFirstHeader(TRACE_ID).getValue()).isEqualTo("abc");
    }

    /**
     * Runs the trace filter for the given side around a mock invoker and returns the attachment as
     * it stands afterwards.
     */
    String invokeDubbo(String side, String attachment) {
        var invoker = Mockito.mock(Invoker.class);
        var invocation = new RpcInvocation();
        invocation.setAttachment(TRACE_ID, attachment);
        // The mock stores the MDC ID in effect during the call as an invocation attribute, so it
        // can be compared with the attachment.
        Mockito.when(invoker.invoke(invocation)).then(call -> invocation.put(TRACE_ID, MDC.get(TRACE_ID)));
        // Looks up the Filter extensions activated for this side ("provider" or "consumer") and
        // picks out the trace filter.
        ApplicationModel.defaultModel().getDefaultModule().getExtensionLoader(Filter.class)
                .getActivateExtension(URL.valueOf("dubbo://localhost"), "", side).stream()
                .filter(TraceLogDubboFilter.class::isInstance).findFirst().orElseThrow().invoke(invoker, invocation);
        assertThat(invocation.get(TRACE_ID)).isEqualTo(invocation.getAttachment(TRACE_ID));
        return invocation.getAttachment(TRACE_ID);
    }

    @Test
    void carriesTraceIdAcrossDubboCall() {
        // Clearing first keeps an ID left by another test out of the consumer check.
        MDC.clear();
        invokeDubbo("provider", "xyz");
        // An empty MDC gets a fresh ID, neither null nor "xyz", which shows the provider call left
        // nothing behind.
        assertThat(invokeDubbo("consumer", null)).isNotIn(null, "xyz");
        MDC.put(TRACE_ID, "abc");
        // When the MDC already holds an ID, the consumer sends that same ID as the attachment.
        assertThat(invokeDubbo("consumer", null)).isEqualTo("abc");
    }
}
