/* Stand-in for the basedata module's service factory; its common-assist service reads the store. */
package kd.fi.bd.business;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.business.service.comassist.CommonAssistGroup;
import kd.fi.bd.interfaces.service.comassist.ICommonAssistService;

public final class BDGLServiceFactory {
    private BDGLServiceFactory() {
    }

    public static Object getService(Class<?> type) {
        if (type == ICommonAssistService.class) {
            return (ICommonAssistService) assistType -> new CommonAssistGroup(QueryServiceHelper.query("bd_commonassist",
                    "key,name,valuesource", new QFilter[]{new QFilter("type", "=", assistType)}, "key"));
        }
        throw new IllegalArgumentException("no service " + type.getName());
    }
}
