/*
 * Runs the CashFlowFormRpt report plugin end to end. Each test opens a new ReportPage through
 * ReportTestSupport and sets filter fields with setValue, clickLabel or entry rows. It then runs
 * query over the sample result pages, or feeds one page to a new plugin instance with
 * runInBackground. Finally it checks the rows, cells, summary, tips, query parameters or exported
 * rows that the page ends up with. The sample data is loaded once for all tests, and each test
 * builds its own page.
 */
package kd.fi.gl.report;

import static kd.fi.gl.report.ReportTestSupport.cache;
import static kd.fi.gl.report.ReportTestSupport.open;
import static kd.fi.gl.report.ReportTestSupport.pages;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.report.ReportColumn;
import kd.bos.orm.EntityStore;
import kd.bos.report.ReportPage;

class CashFlowQueryTest {
    /**
     * Collects the "name" column of every row in order, so that a whole result can be compared
     * with one list; a row without a name gives null.
     */
    private static List<String> names(DynamicObjectCollection rows) {
        return rows.stream().map(r -> r.getString("name")).collect(Collectors.toList());
    }

    /**
     * Finds a cell by column key: the key's position in getColumns picks the entry in that row's
     * cell list, so the tests do not depend on column order.
     */
    private static Object cell(ReportPage page, int row, String column) {
        return page.getCells().get(row).get(page.getColumns().indexOf(column));
    }

    @Test
    void aQueryShowsTheProcessedRowsAndTheSummary() {
        ReportPage page = open();
        page.setValue("showorg", true);
        assertTrue(page.query(pages()));
        DynamicObjectCollection rows = page.getRows();
        // The expected names show how rows are processed. Level-one items get a numeral prefix,
        // and lower levels are indented by eight spaces per level. Two rows come out with blank
        // names, and a total row closes the result.
        assertEquals(List.of("一、经营活动产生的现金流量", "        销售商品、提供劳务收到的现金", "                销售商品收到的现金", "", "",
                "二、投资活动产生的现金流量", "        收回投资收到的现金", "三、现金及现金等价物净增加额", "四、净利润", "合计"), names(rows));
        // Every row, including the blank rows and the total, must carry a sequence number equal to
        // its row number.
        rows.forEach(r -> assertEquals(r.getInt("fseq"), r.getInt("rownumber")));
        assertEquals("华东公司", rows.get(0).getDynamicObject("orgid").getString("name"));
        // Only the first row keeps the org as a record. Row 1 has no "orgid" value, but still
        // reads 101 under "orgid_id", so that row must hold the id field itself.
        assertNull(rows.get(1).get("orgid"));
        assertEquals(101L, rows.get(1).getLong("orgid_id"));
        // The level-one amount is prefixed "<nolink>" so that it shows without a drill link, while
        // the leaf amount in row 2 stays a plain value.
        assertEquals("<nolink>1500.0", cell(page, 0, "amount"));
        assertEquals("1500.0", cell(page, 2, "amount").toString());
        // The summary joins org, book type and period, and the double space before the period
        // label is part of the expected text.
        assertEquals("核算组织：华东公司; 账簿类型：主账簿;  期间：2026年3期", page.getSummary());
    }

    @Test
    void aQueryIsRefusedWithATip() {
        ReportPage page = open();
        page.setValue("itemlevel", null);
        assertFalse(page.query(pages()));
        assertEquals("请输入项目级次。", page.getTips().get(0));

        page = open();
        // Org 105 is refused with the tip about inconsistent local currencies, even though every
        // other input keeps its default.
        page.setValue("org", 105L);
        assertFalse(page.query(pages()));
        assertEquals("核算组织的本位币不一致，不能查询综合本位币。", page.getTips().get(0));

        page = open();
        page.setValue("startperiod", null);
        assertFalse(page.query(pages()));
        assertEquals("请先选择“期间”。", page.getTips().get(0));

        page = open();
        // Clicking labeldate switches the filter to a date range, so the cleared end date, rather
        // than the period, is what gets refused.
        page.clickLabel("labeldate");
        page.setValue("dateend", null);
        assertFalse(page.query(pages()));
        assertEquals("请先选择“日期”。", page.getTips().get(0));
        // A refused query leaves no rows on the page.
        assertTrue(page.getRows().isEmpty());
    }

    @Test
    void aGoodQueryCarriesItsParametersAndDimensions() {
        ReportPage page = open();
        // Three filter entry rows are added. Row 0 gets a multi-value basedata filter, row 1 gets
        // a text filter padded with spaces, and row 2 is left empty.
        for (int i = 0; i < 3; i++) {
            page.addEntryRow("entryentity");
        }
        page.setValue("fieldname", 1L, 0);
        page.setValue("value", List.of(201L, 202L), 0);
        page.setValue("fieldname", 5L, 1);
        page.setValue("textinput", "  备注一 ", 1);
        assertTrue(page.query(pages()));
        Map<String, Object> params = page.getQueryParam().getCustomParam();
        // The query's custom parameters carry the page id, the user org, the end period id and the
        // name of the flex org field.
        assertEquals(page.getPageId(), params.get("pageId"));
        assertEquals(101L, params.get("orgId"));
        assertEquals(202603L, params.get("endPeriodId"));
        assertEquals("flexorgid", params.get("flexorgidfield"));
        // Filter item keys follow the fieldname ids, so fieldname 1 gives "f0001" holding the
        // picked ids as a set. Fieldname 5 gives "f0005" holding the text trimmed.
        assertEquals(Set.of(201L, 202L), page.getQueryParam().getFilter().getFilterItem("f0001").getValue());
        assertEquals(Set.of("备注一"), page.getQueryParam().getFilter().getFilterItem("f0005").getValue());

        // A blank text now gives an empty set rather than a blank entry. A date range ending on
        // the end date of period 202605 makes that period's id the end period parameter.
        page.setValue("textinput", "   ", 1);
        page.clickLabel("labeldate");
        page.setValue("dateend", EntityStore.find("bd_period", 202605L).getDate("enddate"));
        assertTrue(page.query(pages()));
        assertEquals(Set.of(), page.getQueryParam().getFilter().getFilterItem("f0005").getValue());
        assertEquals(202605L, page.getQueryParam().getCustomParam().get("endPeriodId"));
    }

    @Test
    void levelOneNumberingRunsAcrossPagesAndRestartsWithANewResult() {
        ReportPage page = open();
        // Querying only the first page numbers its first level-one item "一".
        assertTrue(page.query(List.of(pages().get(0))));
        assertEquals("一、经营活动产生的现金流量", page.getRows().get(0).getString("name"));
        // A new plugin instance that runs the second page on the same page continues with "二", so
        // the count survives across plugin instances.
        DynamicObjectCollection second = page.runInBackground(new CashFlowFormRpt(), pages().get(1));
        assertEquals(List.of("二、投资活动产生的现金流量", "三、现金及现金等价物净增加额", "四、净利润"),
                names(second).stream().filter(n -> n.contains("、")).collect(Collectors.toList()));
        // Running the first page again starts over at "一".
        DynamicObjectCollection restarted = page.runInBackground(new CashFlowFormRpt(), pages().get(0));
        assertEquals("一、经营活动产生的现金流量", restarted.get(0).getString("name"));
    }

    @Test
    void exportNumbersFromTheFirstPrefixWithoutBlankingAndClearsItsFlag() {
        ReportPage page = open();
        page.setValue("showorg", true);
        // The same first page is queried twice, so the result holds two copies of its rows.
        assertTrue(page.query(List.of(pages().get(0), pages().get(0))));
        page.clickToolbar("exportexcel");
        DynamicObjectCollection exported = page.getExportedRows();
        assertEquals("一、经营活动产生的现金流量", exported.get(0).getString("name"));
        // In the export, row 3 has its full indented name and the org record, rather than a blank
        // name and a bare id.
        assertEquals("                销售商品收到的现金", exported.get(3).getString("name"));
        assertEquals("华东公司", exported.get(3).getDynamicObject("orgid").getString("name"));
        // The repeated level-one item of the second copy comes out without a numeral prefix.
        assertEquals("经营活动产生的现金流量", exported.get(5).getString("name"));
        // After exporting, the "exportexcel" cache entry must be gone and the page must still be
        // open; only the close button closes it.
        assertNull(cache(page, "exportexcel"));
        assertFalse(page.isClosed());
        page.clickToolbar("close");
        assertTrue(page.isClosed());
    }

    @Test
    void aSecondExportAndLaterPagesNumberLevelOneItemsAgain() {
        ReportPage page = open();
        assertTrue(page.query(List.of(pages().get(0))));
        page.clickToolbar("exportexcel");
        // Exporting twice still starts at "一", and a later page afterwards is numbered "二" again,
        // so exporting leaves the paging count as it was.
        page.clickToolbar("exportexcel");
        assertEquals("一、经营活动产生的现金流量", page.getExportedRows().get(0).getString("name"));
        DynamicObjectCollection later = page.runInBackground(new CashFlowFormRpt(), pages().get(1));
        assertTrue(names(later).contains("二、投资活动产生的现金流量"));
    }

    @Test
    void amountCellsThatCannotDrillLoseTheirLink() {
        ReportPage entity = open();
        assertTrue(entity.query(pages()));
        // For the default org, the amount in row 6 keeps a plain value and the row is a leaf.
        assertEquals("300.0", cell(entity, 6, "amount").toString());
        assertTrue(entity.getRows().get(6).getBoolean("isleaf"));

        ReportPage virtual = open();
        // With org 102, the same row is not a leaf and its amount loses the link, while the name
        // and the totals in row 7 still come through.
        virtual.setValue("org", 102L);
        assertTrue(virtual.query(pages()));
        assertEquals("<nolink>300.0", cell(virtual, 6, "amount"));
        assertEquals("        收回投资收到的现金", cell(virtual, 6, "name"));
        assertFalse(virtual.getRows().get(6).getBoolean("isleaf"));
        assertEquals("3900.0", cell(virtual, 7, "yearamount").toString());

        // packageData is called directly with an event built from that non-leaf row. The
        // "<nolink>" prefix is put in front of whatever format the event carries, here "300.00".
        PackageDataEvent event = new PackageDataEvent(new ReportColumn("amount"), virtual.getRows().get(6), new Object[]{"300.00", 300});
        CashFlowFormRpt plugin = new CashFlowFormRpt();
        plugin.setView(virtual);
        plugin.packageData(event);
        assertEquals("<nolink>300.00", event.getFormatValue());
    }

    @Test
    void theSummaryShowsTheDateRangeAndTheCurrency() {
        ReportPage page = open();
        // With a date range, original currency switched on and currency "2", the summary shows the
        // range as yyyy-MM-dd and the currency name in place of the period.
        page.clickLabel("labeldate");
        page.setValue("isenableoriginalcurrency", true);
        page.setValue("currency", "2");
        assertTrue(page.query(pages()));
        assertEquals("核算组织：华东公司; 账簿类型：主账簿;  日期：2026-03-01 ~ 2026-03-31;  币种：美元", page.getSummary());
        page.setValue("currency", "allcurrency");
        assertTrue(page.query(pages()));
        assertTrue(page.getSummary().endsWith("币种：所有币种"));

        // Opened with user org 0, the summary has an empty org label and no book type, and only
        // the period set here.
        ReportPage noOrg = open(new CashFlowFormRpt(), 0L);
        noOrg.setValue("startperiod", 202603L);
        assertTrue(noOrg.query(pages()));
        assertEquals("核算组织：; 期间：2026年3期", noOrg.getSummary());
    }
}
