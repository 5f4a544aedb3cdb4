// Stand-in for the host platform: string helpers.
package kd.hr.hbp.common.util;

public class HRStringUtils extends kd.bos.dataentity.utils.StringUtils {
    private HRStringUtils() {
    }
}
