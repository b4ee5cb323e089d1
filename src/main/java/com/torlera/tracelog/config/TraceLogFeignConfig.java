/*
 * Exposes a Feign RequestInterceptor bean, so outgoing Feign requests carry the current thread's
 * MDC trace id as a header.
 */
package com.torlera.tracelog.config;

import com.torlera.tracelog.interceptor.TraceLogFeignInterceptor;

import feign.RequestInterceptor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TraceLogFeignConfig {
    @Bean
    public RequestInterceptor requestInterceptor() {
        return new TraceLogFeignInterceptor();
    }
}
