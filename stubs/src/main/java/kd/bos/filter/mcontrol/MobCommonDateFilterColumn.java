// Stand-in for the host platform: a mobile common filter column on a date field.
package kd.bos.filter.mcontrol;

public class MobCommonDateFilterColumn extends MobCommonFilterColumn {
}
