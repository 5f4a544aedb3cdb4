// Stand-in for the host platform: a grouping of a data set with its aggregates.
package kd.bos.algo;

public interface GroupbyDataSet {
    GroupbyDataSet count();

    GroupbyDataSet count(String alias);

    DataSet finish();
}
