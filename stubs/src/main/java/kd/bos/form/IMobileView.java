// Stand-in for the host platform: marks a form view opened on the mobile terminal.
package kd.bos.form;

public interface IMobileView extends IFormView {
}
