// Stand-in for the host platform: parameters of a list page on the mobile terminal.
package kd.bos.list;

public class MobileListShowParameter extends ListShowParameter {
}
