// Stand-in for the host platform: the filter panel values of a report query.
package kd.bos.entity.report;

public class FilterInfo {
}
