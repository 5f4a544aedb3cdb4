// Stand-in for the host platform: the configuration an HR report gives the workbench.
package kd.hr.hbp.common.workbench.model;

import java.util.List;
import java.util.Map;

public class WorkBenchConfigInfo {
    private String name;
    private String description;
    private String reportType;
    private List<Map<String, Object>> dimensions;
    private List<Map<String, Object>> statistics;
    private List<Map<String, Object>> filters;

    public WorkBenchConfigInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public List<Map<String, Object>> getDimensions() {
        return dimensions;
    }

    public void setDimensions(List<Map<String, Object>> dimensions) {
        this.dimensions = dimensions;
    }

    public List<Map<String, Object>> getStatistics() {
        return statistics;
    }

    public void setStatistics(List<Map<String, Object>> statistics) {
        this.statistics = statistics;
    }

    public List<Map<String, Object>> getFilters() {
        return filters;
    }

    public void setFilters(List<Map<String, Object>> filters) {
        this.filters = filters;
    }
}
