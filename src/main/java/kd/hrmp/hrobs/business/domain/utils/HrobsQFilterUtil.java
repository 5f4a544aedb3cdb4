/*
 * Builds a filter that matches rows whose isdeleted field is false.
 */
package kd.hrmp.hrobs.business.domain.utils;

import kd.bos.orm.query.QFilter;

public class HrobsQFilterUtil {

    public static QFilter buildNotDeletedQFilter() {
        return new QFilter("isdeleted", "=", Boolean.FALSE);
    }
}
