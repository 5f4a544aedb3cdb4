/*
 * Checks the attendance data sets 917 to 920 against the seed file. Each request has no dimension
 * and one filter, put under the key the data set reads. The design config of data set 918 is also
 * checked for the name of one item.
 */
package kd.hrmp.hrobs.business.workbench.wtc.carddataset;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetStatisticBO;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.helper.CardDataSetServiceHelper;
import kd.hrmp.hrobs.testkit.Host;

/** The attendance data sets for the current user's employee (501), answered by the attendance services. */
public class AttendanceDataSetJobTest {

    @Before
    public void seed() throws Exception {
        Host.seed("src/test/resources/hrcore/hrcore-seed.json");
    }

    /**
     * With no dimension, each data set answers one row. The "unit" column is typed string and the
     * others number.
     */
    private static String rows(long dataSetId, String key, QFilter filter, String... stats) {
        List<CardDataSetStatisticBO> list = new ArrayList<>();
        for (String s : stats) {
            CardDataSetStatisticBO b = new CardDataSetStatisticBO();
            b.setKey(s);
            b.setDataType("unit".equals(s) ? "string" : "number");
            list.add(b);
        }
        CardDataSetReq req = new CardDataSetReq().setDimensionKeyList(new ArrayList<>()).setStatisticsKeyList(list).setFilter(new HashMap<>());
        req.getFilter().put(key, filter);
        return JSON.toJSONString(CardDataSetServiceHelper.getData(dataSetId, req).getDataBodyList());
    }

    @Test
    public void eachAttendanceDataSetGivesTheEmployeesFigures() throws Exception {
        // Dates are parsed at midnight in the default time zone.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        // annual quota of the year asked for, unit code D shown as days
        assertEquals("[[6,10,\"天\"]]", rows(917, "year", new QFilter("year", ">=", f.parse("2024-01-01")).and(new QFilter("year", "<=", f.parse("2024-12-31"))), "usablevalue", "ownvalue", "unit"));
        // A single date with "=" also picks the quota year, here 2025, as well as a range within
        // one year does.
        assertEquals("[[12,12,\"天\"]]", rows(917, "year", new QFilter("year", "=", f.parse("2025-03-01")), "usablevalue", "ownvalue", "unit"));
        assertEquals("[[1,2.5]]", rows(918, "queryDate", new QFilter("queryDate", "=", f.parse("2024-06-03")), "101", "102"));
        // On 4 June, item 101 comes back as JSON null rather than a number.
        assertEquals("[[null,1]]", rows(918, "queryDate", new QFilter("queryDate", "=", f.parse("2024-06-04")), "101", "102"));
        // Attendance periods are filtered by "in" over a list of period ids.
        assertEquals("[[1,4]]", rows(919, "perAttPeriod", new QFilter("perAttPeriod", "in", Arrays.asList(401L)), "201", "202"));
        assertEquals("[[null,7.5]]", rows(919, "perAttPeriod", new QFilter("perAttPeriod", "in", Arrays.asList(402L)), "201", "202"));
        assertEquals("[[6,20]]", rows(920, "year", new QFilter("year", "=", f.parse("2024-05-01")), "301", "302"));
        // For 2025, item 302 gives 0, not null.
        assertEquals("[[12,0]]", rows(920, "year", new QFilter("year", "=", f.parse("2025-05-01")), "301", "302"));
        // the design config names each item with its unit
        assertEquals("Overtime（小时）", CardDataSetServiceHelper.getDesignConfig(918L, new CardDataSetReq()).getStatisticList().get(1)
                .getStatisticName().getLocaleValue());
    }
}
