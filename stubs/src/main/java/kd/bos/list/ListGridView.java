// Stand-in for the host platform: the grid of a list control, holding its columns.
package kd.bos.list;

import kd.bos.form.container.Container;

public class ListGridView extends Container {
}
