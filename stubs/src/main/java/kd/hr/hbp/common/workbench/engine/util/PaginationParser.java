// Stand-in for the host platform: reads the paging of a card message.
package kd.hr.hbp.common.workbench.engine.util;

import java.util.Map;
import kd.hr.hbp.common.workbench.engine.bo.PaginationParam;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;

public class PaginationParser {
    private PaginationParser() {
    }

    /** Reads pageNum and pageSize from the content (top level or under "pagination"). */
    public static PaginationParam parse(Map<String, Object> content) {
        PaginationParam param = new PaginationParam();
        if (content == null) {
            return param;
        }
        Map<?, ?> source = content;
        Object nested = content.get("pagination");
        if (nested instanceof Map) {
            source = (Map<?, ?>) nested;
        }
        Integer pageNum = toInt(source.get("pageNum"));
        Integer pageSize = toInt(source.get("pageSize"));
        param.setPageNum(pageNum != null && pageNum > 0 ? pageNum : null);
        param.setPageSize(pageSize != null && pageSize > 0 ? pageSize : null);
        if (param.getPageNum() != null && param.getPageSize() != null) {
            param.setOffset((param.getPageNum() - 1) * param.getPageSize());
        }
        return param;
    }

    /** Writes the parsed page number and size into the request; absent values are left unset. */
    public static void applyToReq(PaginationParam param, CardDataSetReq req) {
        if (param == null || req == null) {
            return;
        }
        if (param.getPageNum() != null) {
            req.setPageNum(param.getPageNum());
        }
        if (param.getPageSize() != null) {
            req.setPageSize(param.getPageSize());
        }
    }

    private static Integer toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                return Integer.valueOf(String.valueOf(value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
