// Stand-in for the host platform: the filter panel of a list, holding common and scheme views.
package kd.bos.filter;

import kd.bos.form.container.Container;

public class FilterContainer extends Container {
}
