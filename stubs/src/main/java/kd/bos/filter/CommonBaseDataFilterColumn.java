// Stand-in for the host platform: a common filter column on a base-data field.
package kd.bos.filter;

public class CommonBaseDataFilterColumn extends FilterColumn {
}
