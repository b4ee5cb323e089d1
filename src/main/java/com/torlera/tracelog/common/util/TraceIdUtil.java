/*
 * Builds IDs from a random UUID's 32 hex digits followed by epoch milliseconds.
 */
package com.torlera.tracelog.common.util;

import java.util.UUID;

public class TraceIdUtil {
    public static String uuid_timestamp() {
        return UUID.randomUUID().toString().replace("-", "") + System.currentTimeMillis();
    }
}
