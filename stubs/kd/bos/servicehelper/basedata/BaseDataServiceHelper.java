/* Stand-in for the host's base data service: an org may use what it created or what org 0 created. */
package kd.bos.servicehelper.basedata;

import java.util.Arrays;

import kd.bos.orm.query.QFilter;

public final class BaseDataServiceHelper {
    private BaseDataServiceHelper() {
    }

    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        return new QFilter("createorg", "in", Arrays.asList(orgId, 0L));
    }
}
