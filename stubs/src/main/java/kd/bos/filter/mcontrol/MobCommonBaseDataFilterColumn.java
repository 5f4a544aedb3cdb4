// Stand-in for the host platform: a mobile common filter column on a base-data field.
package kd.bos.filter.mcontrol;

public class MobCommonBaseDataFilterColumn extends MobCommonFilterColumn {
}
