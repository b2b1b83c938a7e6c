/*
 * Org structure helpers of the accounting system.
 */
package kd.fi.gl.accsys;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class AccSysUtil {
    private AccSysUtil() {
    }

    /**
     * The orgs below the given org in an org view: its children, their children, and so on, in a
     * new mutable set.
     */
    public static Set<Long> getChildOrgsByView(Long orgId, Long viewId, String entity) {
        Set<Long> children = new HashSet<>();
        Deque<Long> parents = new ArrayDeque<>();
        parents.push(orgId);
        while (!parents.isEmpty()) {
            QFilter[] filters = {new QFilter("view", "=", viewId), new QFilter("parent", "=", parents.pop())};
            for (DynamicObject node : QueryServiceHelper.query("bos_org_structure", "org", filters)) {
                if (children.add(node.getLong("org"))) {
                    parents.push(node.getLong("org"));
                }
            }
        }
        return children;
    }
}
