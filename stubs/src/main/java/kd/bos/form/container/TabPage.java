// Stand-in for the host platform: one page of a tab container.
package kd.bos.form.container;

public class TabPage extends Container {
}
