/*
 * Checks the cash flow filter panel on a page opened through ReportTestSupport. One test checks
 * what opening derives from org 101 and its book. Others check how edits drag dependent fields
 * along, how the period and date labels swap the query mode, what a saved scheme restores, and
 * which value types the dimension picker offers. The rest check how the org type and earliest
 * period follow the member books, and that dates stay ordered while the two internal cash flow
 * boxes exclude each other. Every test starts from a new page, so no test depends on another's
 * edits.
 */
package kd.fi.gl.report;

import static kd.fi.gl.report.ReportTestSupport.cache;
import static kd.fi.gl.report.ReportTestSupport.day;
import static kd.fi.gl.report.ReportTestSupport.id;
import static kd.fi.gl.report.ReportTestSupport.open;
import static kd.fi.gl.report.ReportTestSupport.orgs;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.report.ReportPage;

class CashFlowFilterPanelTest {
    /**
     * Returns the combo's item values in their shown order.
     */
    private static List<String> items(ReportPage page, String key) {
        return page.<ComboEdit>getControl(key).getComboItems().stream().map(ComboItem::getValue).collect(Collectors.toList());
    }

    /**
     * Returns the earliest date the date range accepts, as a day string.
     */
    private static String minDate(ReportPage page) {
        return day(page.<DateRangeEdit>getControl("daterange").getMinDate());
    }

    @Test
    void openingFillsThePanelFromTheUsersOrgAndBook() {
        ReportPage page = open();
        assertEquals(101L, id(page, "org"));
        assertEquals(List.of(101L), orgs(page));
        assertEquals(1L, id(page, "booktype"));
        assertEquals(1L, id(page, "periodtype"));
        assertEquals(1L, id(page, "accounttable"));
        // Start and end period both open on the book's current period, which setBookDefaults
        // copies into startperiod.
        assertEquals(202603L, id(page, "startperiod"));
        assertEquals(202603L, id(page, "endperiod"));
        assertEquals("2026-03-01", day(page.getModel().getValue("datebegin")));
        assertEquals("2026-03-31", day(page.getModel().getValue("dateend")));
        // Item levels run from 1 to the org's deepest cash flow item level, 3 for org 101, and
        // default to the deepest.
        assertEquals(List.of("1", "2", "3"), items(page, "itemlevel"));
        assertEquals("3", page.getModel().getValue("itemlevel"));
        // The date range's floor follows the member books' earliest start period, which
        // refreshOrgState caches as _minPeirodId.
        assertEquals("2025-01-01", minDate(page));
        // The common-assist group shows fields 1 and 2. CommonAssistHelper hides every other field
        // whose name starts with comassist.
        assertTrue(page.isVisible("comassist1") && page.isVisible("comassist2"));
        assertFalse(page.isVisible("comassist3"));
        // The text input stays hidden until an entry row picks a dimension that takes manual text.
        assertFalse(page.isVisible("textinput"));
        assertEquals(true, page.getModel().getValue("isquerybyperiod"));
        assertTrue(page.isVisible("startperiod"));
        assertFalse(page.isVisible("daterange"));
        // Items follow the fixed order of CashFlowFormRptCurrencyHandler, with sample currencies 1
        // and 2 after the two fixed entries.
        assertEquals(List.of("basecurrency", "allcurrency", "1", "2"), items(page, "currency"));
        assertEquals("综合本位币", page.<ComboEdit>getControl("currency").getComboItems().get(0).getCaption());
        assertEquals("basecurrency", page.getModel().getValue("currency"));
        // Currency is hidden because the original-currency switch starts off.
        assertFalse(page.isVisible("currency"));
        // ENTITY, because org 101 is the only chosen org and keeps its own book.
        assertEquals(OrgType.ENTITY.getValue(), page.getModel().getValue("orgtype"));
        assertEquals("101", cache(page, "_parentOrg"));
    }

    @Test
    void editingKeepsThePanelConsistent() {
        ReportPage page = open();
        // Moving the start period drags the end period to the same period, and the dates to that
        // period's first and last day.
        page.setValue("startperiod", 202602L);
        assertEquals(202602L, id(page, "endperiod"));
        assertEquals("2026-02-01", day(page.getModel().getValue("datebegin")));
        assertEquals("2026-02-28", day(page.getModel().getValue("dateend")));

        // Books of type 2 start earlier, so the date range's floor moves back.
        page.setValue("booktype", 2L);
        assertEquals("2026-01-01", minDate(page));

        page.setValue("booktype", 1L);
        // Changing the org copies it into orgs and recomputes the item levels (4 for org 102), the
        // date floor and the cached parent org.
        page.setValue("org", 102L);
        assertEquals(List.of(102L), orgs(page));
        assertEquals(List.of("1", "2", "3", "4"), items(page, "itemlevel"));
        assertEquals("4", page.getModel().getValue("itemlevel"));
        assertEquals("2025-02-01", minDate(page));
        assertEquals("102", cache(page, "_parentOrg"));

        // Emptying orgs leaves the values derived from org as they were.
        page.setValue("orgs", List.of());
        assertEquals("4", page.getModel().getValue("itemlevel"));
        assertEquals("2025-02-01", minDate(page));

        // Changing the account table clears the chosen common-assist values.
        page.setValue("comassist1", List.of(201L));
        page.setValue("accounttable", 2L);
        assertTrue(((DynamicObjectCollection) page.getModel().getValue("comassist1")).isEmpty());

        // Dimension 5 takes manual text, so the text input appears and is enabled on row 0, while
        // the value picker there is disabled.
        page.addEntryRow("entryentity");
        page.setValue("fieldname", 5L, 0);
        assertTrue(page.isVisible("textinput"));
        assertEquals(true, page.isEnabled("textinput", 0));
        assertEquals(false, page.isEnabled("value", 0));
        page.setValue("textinput", "备注一", 0);
        // Switching the row to dimension 1 empties the typed text, hides the text input and
        // re-enables the value picker.
        page.setValue("fieldname", 1L, 0);
        assertEquals("", page.getModel().getValue("textinput", 0));
        assertFalse(page.isVisible("textinput"));
        assertEquals(true, page.isEnabled("value", 0));

        page.setValue("isenableoriginalcurrency", true);
        assertTrue(page.isVisible("currency"));
        page.setValue("currency", "2");
        // Turning the switch off hides the field and resets it from currency 2 to base currency.
        page.setValue("isenableoriginalcurrency", false);
        assertFalse(page.isVisible("currency"));
        assertEquals("basecurrency", page.getModel().getValue("currency"));
    }

    @Test
    void labelsSwitchBetweenPeriodAndDateMode() {
        ReportPage page = open();
        // The two labels swap the query mode and which of start period and date range is visible.
        page.clickLabel("labeldate");
        assertFalse(page.isVisible("startperiod"));
        assertTrue(page.isVisible("daterange"));
        assertEquals(false, page.getModel().getValue("isquerybyperiod"));
        page.clickLabel("labelperiod");
        assertTrue(page.isVisible("startperiod"));
        assertFalse(page.isVisible("daterange"));
        assertEquals(true, page.getModel().getValue("isquerybyperiod"));
    }

    @Test
    void aSavedSchemeSetsTheModeTheOrgsAndWhatFollowsThem() {
        ReportPage page = open();
        // A scheme holding only the mode, org 102 and the currency switch is enough to restore the
        // visible fields, orgs, item levels and date floor that follow from them.
        page.applyScheme(new DynamicObject(Map.of("isquerybyperiod", false, "org_id", 102L, "isenableoriginalcurrency", true)));
        assertEquals(false, page.getModel().getValue("isquerybyperiod"));
        assertTrue(page.isVisible("daterange"));
        assertFalse(page.isVisible("startperiod"));
        assertEquals(List.of(102L), orgs(page));
        assertEquals(List.of("1", "2", "3", "4"), items(page, "itemlevel"));
        assertEquals("2025-02-01", minDate(page));
        assertTrue(page.isVisible("currency"));
    }

    @Test
    void theDimensionPickerOffersTheReportsValueTypesOnly() {
        // Lists the distinct value types among the dimensions the picker offers, which must be
        // exactly 1, 2 and 3.
        List<String> types = open().lookup("fieldname").stream().map(t -> t.getString("valuetype")).distinct()
                .sorted().collect(Collectors.toList());
        assertEquals(List.of("1", "2", "3"), types);
    }

    @Test
    void theOrgTypeFollowsTheMemberBooks() {
        ReportPage page = open();
        // Org 105 keeps no book, and its member books differ in base currency, so it is VIRTUAL_M.
        // The cached period is the members' smallest start period.
        page.setValue("org", 105L);
        assertEquals(OrgType.VIRTUAL_M.getValue(), page.getModel().getValue("orgtype"));
        assertEquals("202506", cache(page, "_minPeirodId"));
        // Org 102's member books share one base currency, so it is VIRTUAL.
        page.setValue("org", 102L);
        assertEquals(OrgType.VIRTUAL.getValue(), page.getModel().getValue("orgtype"));
        assertEquals("202502", cache(page, "_minPeirodId"));
        // Org 108 has no books at all, so there is no distinct currency and it is VIRTUAL. The
        // cached earliest period is removed rather than kept.
        page.setValue("org", 108L);
        assertEquals(OrgType.VIRTUAL.getValue(), page.getModel().getValue("orgtype"));
        assertNull(cache(page, "_minPeirodId"));
        page.setValue("org", 101L);
        assertEquals(OrgType.ENTITY.getValue(), page.getModel().getValue("orgtype"));
    }

    @Test
    void datesStayInOrderAndTheInternalCashFlowBoxesExcludeEachOther() {
        ReportPage page = open();
        page.setValue("datebegin", page.getModel().getValue("dateend"));
        page.setValue("dateend", ((DynamicObject) page.getModel().getValue("startperiod")).getDate("begindate"));
        assertEquals("2026-03-01", day(page.getModel().getValue("datebegin")));
        page.setValue("datebegin", ((DynamicObject) page.getModel().getValue("startperiod")).getDate("enddate"));
        assertEquals("2026-03-31", day(page.getModel().getValue("dateend")));

        // Ticking either internal cash flow box clears the other.
        page.setValue("unshowinsidecf", true);
        page.setValue("onlyshowinsidecf", true);
        assertEquals(false, page.getModel().getValue("unshowinsidecf"));
        page.setValue("unshowinsidecf", true);
        assertEquals(false, page.getModel().getValue("onlyshowinsidecf"));
    }
}
