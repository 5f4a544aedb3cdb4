// Stand-in for the host platform: rows in memory, read once like a cursor.
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends Iterable<Row>, Iterator<Row>, AutoCloseable {
    int count(String field, boolean distinct);

    GroupbyDataSet groupBy(String[] fields);

    @Override
    void close();

    @Override
    Iterator<Row> iterator();
}
