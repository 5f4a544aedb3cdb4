// Stand-in for the host platform: parameters of a form opened on the mobile terminal.
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {
}
