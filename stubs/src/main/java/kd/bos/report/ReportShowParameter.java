// Stand-in for the host platform: parameters of a report page with its query.
package kd.bos.report;

import java.util.Map;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;

public class ReportShowParameter extends FormShowParameter {

    private ReportQueryParam queryParam;

    public ReportQueryParam getReportQueryParam() {
        return queryParam;
    }

    public void setQueryParam(ReportQueryParam queryParam) {
        this.queryParam = queryParam;
    }

    @Override
    protected void describe(Map<String, Object> out) {
        if (queryParam != null && queryParam.getCustomFilter() != null) {
            out.put("customFilter", texts(queryParam.getCustomFilter()));
        }
    }
}
