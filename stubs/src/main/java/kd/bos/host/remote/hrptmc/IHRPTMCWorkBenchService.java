// Stand-in for the host platform: the HR report application's workbench service. A report is an
// hrptmc_reportmanage record: its rows are the records of the entity named in "rowentity", its
// fields the rows of "fieldentry" (fieldkey, fieldname, fieldkind dimension/statistic/filter,
// fieldtype, entity). Report data groups the filtered rows by the asked dimensions and sums the
// asked statistics.
package kd.bos.host.remote.hrptmc;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.workbench.model.WorkBenchCfgResultInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchConfigInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchDataInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchDataResultInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchQueryInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchSortInfo;

public final class IHRPTMCWorkBenchService {
    private static final String REPORT = "hrptmc_reportmanage";

    private IHRPTMCWorkBenchService() {
    }

    public static WorkBenchCfgResultInfo getWorkBenchConfigInfo(Long rptManageId, Long version) {
        DynamicObject report = Store.find(REPORT, rptManageId);
        WorkBenchCfgResultInfo result = new WorkBenchCfgResultInfo();
        if (report == null) {
            result.setSuccess(false);
            result.setErrorCode("404");
            result.setMessage("report not found: " + rptManageId);
            return result;
        }
        WorkBenchConfigInfo info = new WorkBenchConfigInfo();
        info.setName(report.getString("name"));
        info.setReportType(report.getString("reporttype"));
        List<Map<String, Object>> dims = new ArrayList<>();
        List<Map<String, Object>> stats = new ArrayList<>();
        List<Map<String, Object>> filters = new ArrayList<>();
        for (DynamicObject f : report.getDynamicObjectCollection("fieldentry")) {
            Map<String, Object> field = new LinkedHashMap<>();
            field.put("key", f.getString("fieldkey"));
            field.put("name", f.getString("fieldname"));
            field.put("fieldType", f.getString("fieldtype"));
            field.put("entity", f.getString("entity"));
            String kind = f.getString("fieldkind");
            ("dimension".equals(kind) ? dims : "statistic".equals(kind) ? stats : filters).add(field);
        }
        info.setDimensions(dims);
        info.setStatistics(stats);
        info.setFilters(filters);
        result.setSuccess(true);
        result.setData(info);
        return result;
    }

    public static WorkBenchDataResultInfo getReportInfo(WorkBenchQueryInfo query) {
        DynamicObject report = Store.find(REPORT, query.getRptManageId());
        Map<String, String> kinds = new LinkedHashMap<>();
        for (DynamicObject f : report.getDynamicObjectCollection("fieldentry")) {
            kinds.put(f.getString("fieldkey"), f.getString("fieldkind"));
        }
        List<String> keys = query.getFieldNumbers();
        Map<List<Object>, Object[][]> groups = new LinkedHashMap<>();
        QFilter[] filters = query.getFilters() == null ? new QFilter[0] : query.getFilters().toArray(new QFilter[0]);
        for (DynamicObject row : Store.query(report.getString("rowentity"), filters)) {
            if (query.getAdminOrgInfo() != null && !inOrgs(row, query)) {
                continue;
            }
            List<Object> groupKey = new ArrayList<>();
            for (String key : keys) {
                if (!"statistic".equals(kinds.get(key))) {
                    groupKey.add(String.valueOf(cell(row, key)[0]));
                }
            }
            Object[][] cells = groups.get(groupKey);
            if (cells == null) {
                cells = new Object[keys.size()][];
                for (int i = 0; i < keys.size(); i++) {
                    cells[i] = "statistic".equals(kinds.get(keys.get(i))) ? new Object[]{BigDecimal.ZERO} : cell(row, keys.get(i));
                }
                groups.put(groupKey, cells);
            }
            for (int i = 0; i < keys.size(); i++) {
                if ("statistic".equals(kinds.get(keys.get(i)))) {
                    Object v = row.get(keys.get(i));
                    cells[i][0] = ((BigDecimal) cells[i][0]).add(v == null ? BigDecimal.ZERO : new BigDecimal(v.toString()));
                }
            }
        }
        List<List<Object[]>> data = new ArrayList<>();
        for (Object[][] cells : groups.values()) {
            List<Object[]> line = new ArrayList<>();
            for (Object[] c : cells) {
                line.add(c);
            }
            data.add(line);
        }
        if (query.getSortFields() != null) {
            for (WorkBenchSortInfo sort : query.getSortFields()) {
                int i = keys.indexOf(sort.getField());
                if (i >= 0) {
                    Comparator<List<Object[]>> c = Comparator.comparing(l -> String.valueOf(l.get(i)[0]));
                    data.sort("desc".equalsIgnoreCase(sort.getOrder()) ? c.reversed() : c);
                }
            }
        }
        if (query.getTopN() != null) {
            int i = keys.indexOf(query.getTopN().getField());
            if (i >= 0) {
                Comparator<List<Object[]>> c = Comparator.comparing(l -> new BigDecimal(String.valueOf(l.get(i)[0])));
                data.sort("asc".equalsIgnoreCase(query.getTopN().getDirection()) ? c : c.reversed());
            }
            data = new ArrayList<>(data.subList(0, Math.min(query.getTopN().getLimit(), data.size())));
        }
        WorkBenchDataInfo info = new WorkBenchDataInfo();
        info.setHeadKeys(keys);
        info.setData(data);
        WorkBenchDataResultInfo result = new WorkBenchDataResultInfo();
        result.setSuccess(true);
        result.setData(info);
        return result;
    }

    /** A reference gives {name, id}, any other value {value}. */
    private static Object[] cell(DynamicObject row, String key) {
        Object v = row.containsProperty(key) ? row.get(key) : null;
        if (v instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) v;
            return new Object[]{ref.getString("name"), ref.getPkValue()};
        }
        return new Object[]{v};
    }

    private static boolean inOrgs(DynamicObject row, WorkBenchQueryInfo query) {
        Object org = row.get(query.getAdminOrgInfo().getAdminOrgFieldAlias());
        Object id = org instanceof DynamicObject ? ((DynamicObject) org).getPkValue() : org;
        for (Long orgId : query.getAdminOrgInfo().getAdminOrgIds()) {
            if (id != null && String.valueOf(orgId).equals(String.valueOf(id))) {
                return true;
            }
        }
        return false;
    }
}
