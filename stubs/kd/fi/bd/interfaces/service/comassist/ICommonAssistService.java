/* Stand-in for the basedata module's common-assist service. */
package kd.fi.bd.interfaces.service.comassist;

import kd.fi.bd.business.service.comassist.CommonAssistGroup;

public interface ICommonAssistService {
    CommonAssistGroup getGroup(String type);
}
