/* Stand-in for the basedata module's period helper. */
package kd.fi.bd.util;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class PeriodUtil {
    private PeriodUtil() {
    }

    /** Ids of the periods whose id compares to the given one by the operator. */
    public static List<Long> getPeriodIds(String op, long periodId) {
        return QueryServiceHelper.query("bd_period", "id", new QFilter[]{new QFilter("id", op, periodId)}).stream()
                .map(p -> p.getLong("id")).collect(Collectors.toList());
    }
}
