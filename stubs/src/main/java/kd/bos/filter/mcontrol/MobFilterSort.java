// Stand-in for the host platform: the filter panel of a mobile list.
package kd.bos.filter.mcontrol;

import kd.bos.form.container.Container;

public class MobFilterSort extends Container {
}
