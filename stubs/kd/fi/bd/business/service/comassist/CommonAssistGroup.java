/* Stand-in for the basedata module's common-assist group: the bd_commonassist records of one type. */
package kd.fi.bd.business.service.comassist;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public class CommonAssistGroup {
    private final List<DynamicObject> assists;

    public CommonAssistGroup(List<DynamicObject> assists) {
        this.assists = assists;
    }

    public boolean isNotEmpty() {
        return !assists.isEmpty();
    }

    public List<String> getKeys() {
        return assists.stream().map(a -> a.getString("key")).collect(Collectors.toList());
    }
}
