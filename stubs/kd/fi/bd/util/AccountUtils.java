/* Stand-in for the basedata module's account helper. */
package kd.fi.bd.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public final class AccountUtils {
    private AccountUtils() {
    }

    /** Ids of the accounts of the table that the org can use and that meet every filter. */
    public static Set<Long> queryAccountIds(long orgId, long accountTableId, List<QFilter> filters) {
        List<QFilter> all = new ArrayList<>(filters);
        all.add(new QFilter("accounttable", "=", accountTableId));
        all.add(BaseDataServiceHelper.getBaseDataFilter("bd_account", orgId));
        return QueryServiceHelper.query("bd_account", "id", all.toArray(new QFilter[0])).stream()
                .map(a -> a.getLong("id")).collect(Collectors.toSet());
    }
}
