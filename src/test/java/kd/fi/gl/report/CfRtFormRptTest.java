/*
 * Checks how CfRtFormRpt fills and follows its multi-org field "orgs". Opened with a user org,
 * that org becomes the single entry and the plugin's org. The start period and org type then get
 * defaults, and the "_parentOrg" cache holds the org id as text. Changing "orgs" makes the first
 * picked org the plugin's org and the query's "orgId", and derives the org type again; with user
 * org 0 the field is empty and the org is 0.
 */
package kd.fi.gl.report;

import static kd.fi.gl.report.ReportTestSupport.cache;
import static kd.fi.gl.report.ReportTestSupport.id;
import static kd.fi.gl.report.ReportTestSupport.open;
import static kd.fi.gl.report.ReportTestSupport.orgs;
import static kd.fi.gl.report.ReportTestSupport.pages;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.report.ReportPage;

class CfRtFormRptTest {
    @Test
    void theTemplateKeepsItsOrgInOrgs() {
        CfRtFormRpt plugin = new CfRtFormRpt();
        ReportPage page = open(plugin, 101L);
        assertEquals(List.of(101L), orgs(page));
        assertEquals(101L, plugin.getOrgId());
        assertEquals(202603L, id(page, "startperiod"));
        assertEquals(OrgType.ENTITY.getValue(), page.getModel().getValue("orgtype"));
        assertEquals("101", cache(page, "_parentOrg"));

        page.setValue("orgs", List.of(103L, 107L));
        assertEquals(103L, plugin.getOrgId());
        assertEquals("103", cache(page, "_parentOrg"));
        assertEquals(OrgType.VIRTUAL_M.getValue(), page.getModel().getValue("orgtype"));
        // The org type depends on the whole pick: swapping 107 for 104 keeps org 103 but changes
        // the type.
        page.setValue("orgs", List.of(103L, 104L));
        assertEquals(OrgType.VIRTUAL.getValue(), page.getModel().getValue("orgtype"));

        assertTrue(page.query(pages()));
        assertEquals(103L, page.getQueryParam().getCustomParam().get("orgId"));
    }

    @Test
    void withoutAnOrgTheFieldAndTheQuerysOrgAreEmpty() {
        CfRtFormRpt plugin = new CfRtFormRpt();
        ReportPage page = open(plugin, 0L);
        assertEquals(List.of(), orgs(page));
        assertEquals(0L, plugin.getOrgId());
        assertTrue(page.query(pages()));
        assertEquals(0L, page.getQueryParam().getCustomParam().get("orgId"));
    }
}
