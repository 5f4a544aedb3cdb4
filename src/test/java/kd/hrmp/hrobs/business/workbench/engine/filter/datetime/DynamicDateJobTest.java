/*
 * Compares the range each dynamic and quick key gets from DynamicDateHandlerFactory with bounds
 * computed by java.time from today in Asia/Shanghai. Because the expected dates are derived from
 * today, the test holds on any day. Only the local date of each bound is compared, not its time of
 * day.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.datetime;

import static org.junit.Assert.assertEquals;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.Tuple;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.DynamicDateHandlerFactory;
import kd.hrmp.hrobs.testkit.Host;

/** Every dynamic and quick key against today's date. */
public class DynamicDateJobTest {

    @Test
    public void everyKeyCoversItsDays() throws Exception {
        // The seeded time zone must match the test's own zone, or near midnight the handler's
        // today and the test's today could differ.
        Host.seed("{\"context\":{\"userId\":7,\"timeZone\":\"Asia/Shanghai\"}}");
        ZoneId zone = ZoneId.of("Asia/Shanghai");
        LocalDate t = LocalDate.now(zone);
        // The quarter's first month is (quarter − 1) × 3 + 1; for example, quarter 3 gives 7, and
        // the day is set to 1.
        LocalDate q = t.withMonth((t.get(IsoFields.QUARTER_OF_YEAR) - 1) * 3 + 1).withDayOfMonth(1);
        Map<String, LocalDate[]> expected = new LinkedHashMap<>();
        expected.put("today", new LocalDate[]{t, t});
        expected.put("yesterday", new LocalDate[]{t.minusDays(1), t.minusDays(1)});
        expected.put("thisMonth", new LocalDate[]{t.withDayOfMonth(1), t.with(TemporalAdjusters.lastDayOfMonth())});
        LocalDate lm = t.minusMonths(1);
        expected.put("lastMonth", new LocalDate[]{lm.withDayOfMonth(1), lm.with(TemporalAdjusters.lastDayOfMonth())});
        LocalDate nm = t.plusMonths(1);
        expected.put("nextMonth", new LocalDate[]{nm.withDayOfMonth(1), nm.with(TemporalAdjusters.lastDayOfMonth())});
        // A quarter ends the day before the next quarter starts.
        expected.put("thisQuarter", new LocalDate[]{q, q.plusMonths(3).minusDays(1)});
        expected.put("lastQuarter", new LocalDate[]{q.minusMonths(3), q.minusDays(1)});
        expected.put("nextQuarter", new LocalDate[]{q.plusMonths(3), q.plusMonths(6).minusDays(1)});
        expected.put("thisYear", new LocalDate[]{t.withDayOfYear(1), t.with(TemporalAdjusters.lastDayOfYear())});
        LocalDate ly = t.minusYears(1);
        expected.put("lastYear", new LocalDate[]{ly.withDayOfYear(1), ly.with(TemporalAdjusters.lastDayOfYear())});
        expected.put("quick_today", new LocalDate[]{t, t});
        LocalDate monday = t.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        // Weeks start on Monday; previousOrSame keeps today when today is a Monday.
        expected.put("quick_thisWeek", new LocalDate[]{monday, monday.plusDays(6)});
        expected.put("quick_thisMonth", new LocalDate[]{t.withDayOfMonth(1), t.with(TemporalAdjusters.lastDayOfMonth())});
        // Future ranges start tomorrow, not today; future3Days covers t+1 through t+3.
        expected.put("quick_future3Days", new LocalDate[]{t.plusDays(1), t.plusDays(3)});
        expected.put("quick_future7Days", new LocalDate[]{t.plusDays(1), t.plusDays(7)});
        expected.put("quick_future30Days", new LocalDate[]{t.plusDays(1), t.plusDays(30)});
        expected.put("quick_future45Days", new LocalDate[]{t.plusDays(1), t.plusDays(45)});
        for (Map.Entry<String, LocalDate[]> e : expected.entrySet()) {
            Tuple<Date, Date> r = Host.call(DynamicDateHandlerFactory.class, "getHandler.calculateDateRange", e.getKey());
            // Each Date bound is read back as a local date in the same zone the expectations use.
            assertEquals(e.getKey() + " start", e.getValue()[0], r.item1.toInstant().atZone(zone).toLocalDate());
            assertEquals(e.getKey() + " end", e.getValue()[1], r.item2.toInstant().atZone(zone).toLocalDate());
        }
    }
}
