// Stand-in for the host platform: constants of the care and bless records.
package kd.hr.hbp.common.workbench.hr.carebless.constants;

public interface CareBlessRecordConstants {

}
