/*
 * Drives the cash flow report through ReportTestSupport: each test opens a fresh page, queries the
 * sample result pages, clicks cells, and checks which form the click shows and what it is handed.
 * A leaf item opens the cash flow list with custom params. Cash and profit items open the account
 * balance report when original currency is on, and the daily report in date mode without it; these
 * pass filter items. Row numbers are indexes into the shown result, so they hold only for the
 * sample data and the switches each test sets.
 */
package kd.fi.gl.report;

import static kd.fi.gl.report.ReportTestSupport.lastForm;
import static kd.fi.gl.report.ReportTestSupport.open;
import static kd.fi.gl.report.ReportTestSupport.pages;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.report.ReportPage;
import kd.bos.report.ReportShowParameter;

class CashFlowDrillDownTest {
    /**
     * Returns the custom params of the form the click opened. It assumes the click opened one.
     */
    private static Map<String, Object> click(ReportPage page, int row, String column) {
        page.clickCell(row, column);
        return lastForm(page).getCustomParams();
    }

    /**
     * Reads a filter item of a report drill-down. The cast fails for a list form, so call it only
     * after a report opened.
     */
    private static Object item(FormShowParameter form, String key) {
        return ((ReportShowParameter) form).getQueryParam().getFilter().getFilterItem(key).getValue();
    }

    @Test
    void aLeafItemOpensTheCashFlowList() {
        ReportPage page = open();
        assertTrue(page.query(pages()));
        // The year column spans from the first period of the year to the end period, so periods
        // holds three ids, each year * GLUtil.TYPE_PERIOD_L plus 1 to 3, and the booked dates run
        // from the first period's first day to the third period's last day.
        Map<String, Object> params = click(page, 6, "yearamount");
        ListShowParameter list = (ListShowParameter) lastForm(page);
        assertEquals("bos_list", list.getFormId());
        assertEquals("gl_cashflowlist", list.getBillFormId());
        assertEquals(ShowType.MainNewTabPage, list.getOpenStyle().getShowType());
        assertEquals("_submaintab_", list.getOpenStyle().getTargetKey());
        assertEquals(List.of("2026-01-01", "2026-03-31"), params.get("bookeddate"));
        assertEquals(List.of(202601L, 202602L, 202603L), params.get("periods"));
        assertEquals(101L, params.get("org"));
        assertEquals("0201", params.get("cfitemnumber"));
        assertEquals("0", params.get("type"));
        assertEquals("1", params.get("booktype"));
        // With no common-assist value in the row, comassist is an empty map, not absent.
        assertEquals(Map.of(), params.get("comassist"));
        assertEquals("02.0201", params.get("cfitemlongnumber"));
        // These keys are left out entirely for this click, not sent as null.
        assertFalse(params.containsKey("cashflowcurrency") || params.containsKey("sublongnumber"));

        // The amount column covers only the end period. Its dates are that period's first and last
        // day, no periods list is sent, and the row's subitem long numbers travel as a set.
        params = click(page, 1, "amount");
        assertEquals(List.of("2026-03-01", "2026-03-31"), params.get("bookeddate"));
        assertFalse(params.containsKey("periods"));
        assertEquals(Set.of("01.0101.010101"), params.get("sublongnumber"));
    }

    @Test
    void cashAndProfitItemsOpenTheBalanceReportOfTheCurrentMode() {
        ReportPage page = open();
        page.setValue("isenableoriginalcurrency", true);
        page.setValue("currency", "2");
        assertTrue(page.query(pages()));
        // With original currency on and currency 2 chosen, the cash item on row 7 opens the
        // account balance report. That report gets the panel's org, book, period and currency as
        // filter items, plus the item's accounts.
        Map<String, Object> params = click(page, 7, "amount");
        FormShowParameter form = lastForm(page);
        assertEquals("gl_rpt_accountbalance", form.getFormId());
        assertEquals("1", params.get("commonassisttype"));
        assertEquals(101L, item(form, "orgs"));
        assertEquals(1L, item(form, "booktype"));
        assertEquals(1L, item(form, "periodtype"));
        assertEquals(202603L, item(form, "startperiod"));
        assertEquals(202603L, item(form, "endperiod"));
        assertEquals("2", item(form, "currency"));
        assertEquals(1L, item(form, "accounttable"));
        assertEquals(4, item(form, "accountlevel"));
        assertEquals(true, item(form, "issubstractpl"));
        // Row 7's cash item maps to three accounts, while row 8's profit item below maps to one,
        // 6001.
        assertEquals(Set.of(1001L, 1002L, 1012L), item(form, "account"));

        click(page, 8, "amount");
        assertEquals(Set.of(6001L), item(lastForm(page), "account"));

        // Switching to date mode and turning original currency off makes the same cell open the
        // daily report instead. It gets a single org, base currency, the end period's dates and
        // the hyper-link flag.
        page.clickLabel("labeldate");
        page.setValue("isenableoriginalcurrency", false);
        assertTrue(page.query(pages()));
        params = click(page, 7, "amount");
        form = lastForm(page);
        assertEquals("gl_rpt_daily", form.getFormId());
        assertEquals(true, params.get(CashFlowFormRpt.IS_FROM_HYPER));
        assertEquals(101L, item(form, "org"));
        assertEquals("basecurrency", item(form, "currency"));
        assertEquals("2026-03-01", ReportTestSupport.day(item(form, "datebegin")));
        assertEquals("2026-03-31", ReportTestSupport.day(item(form, "dateend")));
    }

    @Test
    void withAssistShownAHeadRowPassesItsDetailGroupsAndADetailRowItsOwn() {
        // With assist and common-assist values shown, a head row passes the union of its detail
        // rows' groups, 11 and 13, while a detail row passes only its own group and its
        // common-assist ids.
        ReportPage page = open();
        page.setValue("showassist", true);
        page.setValue("showcomassist", true);
        assertTrue(page.query(pages()));
        assertEquals(Set.of(11L, 13L), click(page, 2, "amount").get("assgrp"));
        Map<String, Object> detail = click(page, 3, "amount");
        assertEquals(Set.of(11L), detail.get("assgrp"));
        assertEquals(Map.of("comassist1", Set.of(201L)), detail.get("comassist"));

        // Querying only rows 2 to 4 of the first page moves them to rows 0 to 2. The head row
        // still gathers both detail groups, and each detail row keeps its own.
        DynamicObjectCollection firstRows = new DynamicObjectCollection(pages().get(0).subList(2, 5));
        assertTrue(page.query(List.of(firstRows)));
        assertEquals(Set.of(11L, 13L), click(page, 0, "amount").get("assgrp"));
        assertEquals(Set.of(13L), click(page, 2, "amount").get("assgrp"));
        assertEquals(Set.of(11L), click(page, 1, "amount").get("assgrp"));
    }

    @Test
    void theInternalCashFlowBoxesPassTheInternalPartnersGroups() {
        // Hiding internal cash flow passes the internal partners' groups as intassgrp with
        // showinsidecf false. No assgrp is passed, because assist values are not shown in this
        // test.
        ReportPage page = open();
        page.setValue("unshowinsidecf", true);
        assertTrue(page.query(pages()));
        Map<String, Object> params = click(page, 2, "amount");
        assertEquals(Set.of(11L, 13L, 14L, 15L), params.get("intassgrp"));
        assertEquals(false, params.get("showinsidecf"));
        assertNull(params.get("assgrp"));

        // Ticking the only-internal box flips showinsidecf to true for the same cell.
        page.setValue("onlyshowinsidecf", true);
        assertTrue(page.query(pages()));
        assertEquals(true, click(page, 2, "amount").get("showinsidecf"));
    }

    @Test
    void anItemThatCannotDrillOpensNothing() {
        // Neither row 0 nor row 9 can drill, so neither click adds a form to the shown list.
        ReportPage page = open();
        assertTrue(page.query(pages()));
        page.clickCell(0, "amount");
        page.clickCell(9, "amount");
        assertTrue(page.getShownForms().isEmpty());
    }
}
