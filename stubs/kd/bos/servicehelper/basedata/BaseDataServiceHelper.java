// Stand-in for the host platform's base data service: which base data an organization may use.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    /** The base data the organization may use: that created by it (createorg) and that shared by none (createorg empty). */
    public static QFilter getBaseDataFilter(String entityName, long orgId) {
        return new QFilter("createorg", "=", orgId).or("createorg", "=", 0L);
    }
}
