// Stand-in for the host platform: parameters of a bill page on the mobile terminal.
package kd.bos.bill;

import kd.bos.form.MobileFormShowParameter;

public class MobileBillShowParameter extends MobileFormShowParameter {
}
