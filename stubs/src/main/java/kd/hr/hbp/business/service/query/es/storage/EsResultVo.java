// Stand-in for the host platform: the hits of a search index query.
package kd.hr.hbp.business.service.query.es.storage;

import java.util.List;
import java.util.Map;

public class EsResultVo {
    private final List<Map<String, Object>> resultData;
    private final long total;

    public EsResultVo(List<Map<String, Object>> resultData, long total) {
        this.resultData = resultData;
        this.total = total;
    }

    public List<Map<String, Object>> getResultData() {
        return resultData;
    }

    @Override
    public String toString() {
        return "EsResultVo{total=" + total + ", hits=" + resultData.size() + "}";
    }
}
