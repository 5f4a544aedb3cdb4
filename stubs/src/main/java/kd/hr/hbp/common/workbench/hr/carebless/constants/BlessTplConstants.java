// Stand-in for the host platform: constants of the bless templates.
package kd.hr.hbp.common.workbench.hr.carebless.constants;

public interface BlessTplConstants {

}
