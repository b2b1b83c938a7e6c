/*
 * The common-assist fields of one common-assist type, from the basedata module's group for it.
 */
package kd.fi.gl.comassist.model;

import java.util.List;

import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.business.service.comassist.CommonAssistGroup;
import kd.fi.bd.interfaces.service.comassist.ICommonAssistService;

/**
 * Holds the group it was built with. Every later call reads only that group.
 */
public class ComAssistTable {
    private final CommonAssistGroup group;

    private ComAssistTable(CommonAssistGroup group) {
        this.group = group;
    }

    /**
     * Asks the basedata service for the group on each call, so each call builds a new table.
     */
    public static ComAssistTable getComAssistTable(String type) {
        ICommonAssistService service = (ICommonAssistService) BDGLServiceFactory.getService(ICommonAssistService.class);
        return new ComAssistTable(service.getGroup(type));
    }

    /**
     * Returns the group's keys, which CommonAssistUtil uses to pick the row fields it hands to a
     * drill-down.
     */
    public List<String> getAllCommonAssistKeys() {
        return group.getKeys();
    }
}
