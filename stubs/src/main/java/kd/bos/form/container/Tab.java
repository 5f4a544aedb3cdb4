// Stand-in for the host platform: a tab container whose items are tab pages.
package kd.bos.form.container;

public class Tab extends Container {
}
