// Stand-in for the host platform: a common filter column of a mobile list.
package kd.bos.filter.mcontrol;

import kd.bos.filter.FilterColumn;

public class MobCommonFilterColumn extends FilterColumn {
}
