// Stand-in for the host platform: a common filter column on a date field.
package kd.bos.filter;

public class CommonDateFilterColumn extends FilterColumn {
}
