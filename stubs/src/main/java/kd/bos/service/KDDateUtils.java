// Stand-in for the host platform: the system time zone (seed "context.timeZone", else the JVM's).
package kd.bos.service;

import java.util.TimeZone;

import kd.bos.host.Seed;

public final class KDDateUtils {
    private KDDateUtils() {
    }

    public static TimeZone getSysTimeZone() {
        String tz = Seed.section("context").getString("timeZone");
        return tz == null ? TimeZone.getDefault() : TimeZone.getTimeZone(tz);
    }
}
