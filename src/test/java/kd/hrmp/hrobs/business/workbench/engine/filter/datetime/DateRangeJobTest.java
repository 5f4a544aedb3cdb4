/*
 * Parses free text through DateRangeParserHelper.getDateRangeFromString for user 7, whose seeded
 * date format is dd/MM/yyyy in Asia/Shanghai. Each bound is printed with one fixed formatter. A
 * year, quarter, month or day widens to an inclusive range from its first to its last second,
 * while a full timestamp gives the same start and end. The last test checks
 * WbDateTimeUtils.parseDateFlexible on year-month and compact text.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.datetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.Tuple;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.parser.DateRangeParserHelper;
import kd.hrmp.hrobs.testkit.Host;

/** Free-text date ranges, and the lenient day pattern that read "2024-05" as a day. */
public class DateRangeJobTest {

    @Before
    public void seed() {
        // The user's day-first dateFormat is what lets slash text with the year last be read as
        // day, month, year.
        Host.seed("{\"context\":{\"userId\":7,\"timeZone\":\"Asia/Shanghai\"},"
                + "\"inte\":{\"users\":{\"7\":{\"dateFormat\":\"dd/MM/yyyy\",\"timeFormat\":\"HH:mm:ss\"}}}}");
    }

    /**
     * Host.call reaches the parser by name, so anything the parser throws arrives wrapped in
     * InvocationTargetException.
     */
    private static String range(String text) throws Exception {
        Tuple<Date, Date> r = Host.call(DateRangeParserHelper.class, "getDateRangeFromString", text);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return f.format(r.item1) + " / " + f.format(r.item2);
    }

    @Test
    public void eachFormGivesItsInclusiveRange() throws Exception {
        assertEquals("2024-01-01 00:00:00 / 2024-12-31 23:59:59", range("2024"));
        assertEquals("2024-04-01 00:00:00 / 2024-06-30 23:59:59", range("2024-Q2"));
        assertEquals("2024-05-01 00:00:00 / 2024-05-31 23:59:59", range("2024-05"));
        assertEquals("2024-05-01 00:00:00 / 2024-05-01 23:59:59", range("2024-05-01"));
        // one-digit month and day with separators, as the patterns accept them
        assertEquals("2024-05-01 00:00:00 / 2024-05-31 23:59:59", range("2024-5"));
        assertEquals("2024-05-03 00:00:00 / 2024-05-03 23:59:59", range("2024/5/3"));
        assertEquals("2024-05-01 12:00:00 / 2024-05-01 12:00:00", range("2024-05-01 12:00:00"));
        // With the seeded dd/MM/yyyy format, the first number is read as the day and the second as
        // the month.
        assertEquals("2024-05-03 00:00:00 / 2024-05-03 23:59:59", range("03/05/2024"));
    }

    @Test
    public void textNoParserTakesIsRejected() throws Exception {
        // Text that no parser accepts must surface as IllegalArgumentException, found as the cause
        // of the reflective wrapper.
        try {
            range("nonsense");
            fail();
        } catch (java.lang.reflect.InvocationTargetException e) {
            assertEquals(IllegalArgumentException.class, e.getCause().getClass());
        }
    }

    @Test
    public void monthTextIsNotReadAsADay() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        // Year-month text gives the first day of that month, not a misread day. Eight digits are
        // read as year, month and day.
        assertEquals("2024-05-01", f.format(WbDateTimeUtils.parseDateFlexible("2024-05")));
        assertEquals("2024-05-07", f.format(WbDateTimeUtils.parseDateFlexible("20240507")));
    }
}
