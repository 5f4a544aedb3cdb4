// Stand-in for the host platform: a scheme filter column on a base-data field.
package kd.bos.filter;

public class SchemeBaseDataFilterColumn extends FilterColumn {
}
