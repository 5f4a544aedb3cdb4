// Stand-in for the host platform: the list control of a list page.
package kd.bos.list;

import kd.bos.form.container.Container;

public class BillList extends Container {
}
