/*
 * Drives the cash flow statement report form: it keeps the filter panel consistent while the user
 * edits it, checks the query, post-processes each page of result rows, and turns clicks on amount
 * cells into drill-downs. Filter edits go through afterCreateNewData, afterSetModelValue and
 * propertyChanged, which switch between period and date-range mode and reset item levels, the date
 * lower bound and the common-assist fields. After the query, processRowData indents and numbers
 * level-one items, blanks repeated names and organizations, and marks rows that cannot drill as
 * non-leaf, while packageData strips links from those cells. Clicking an amount opens an account
 * balance report (period or daily) or the cash flow list, with filters rebuilt from the row and
 * the current query. A distributed cache keyed by page id carries the level-one counter and the
 * exported item names across result pages, and export mode is flagged in the page cache between
 * beforeItemClick and afterDoOperation.
 */
package kd.fi.gl.report;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.events.FormatShowFilterEvent;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.business.service.comassist.CommonAssistGroup;
import kd.fi.bd.interfaces.service.comassist.ICommonAssistService;
import kd.fi.bd.util.AccountUtils;
import kd.fi.bd.util.PeriodUtil;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.cache.CacheHelper;
import kd.fi.gl.cache.CacheModule;
import kd.fi.gl.cache.DistributeCache;
import kd.fi.gl.comassist.CommonAssistHelper;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.constant.CashFlow;
import kd.fi.gl.constant.GLField;
import kd.fi.gl.enums.basedata.AssistValueType;
import kd.fi.gl.util.CommonAssistUtil;
import kd.fi.gl.util.GLUtil;
import kd.fi.gl.util.GlFormUtil;

import org.apache.commons.collections4.MapUtils;

/**
 * Per-page state lives in the page cache or in the distributed report cache under keys prefixed
 * with the page id. Only the prefix table and the cache handle are instance fields, so each
 * request sees the counters written by earlier requests for the same page.
 */
public class CashFlowFormRpt extends AssistRptFilterPlugin {
    /**
     * Custom-parameter key set to true on the daily balance report when showDailyAccountBalance
     * opens it from a drill-down.
     */
    public static final String IS_FROM_HYPER = "isFromHyper";
    /**
     * Row field holding the row sequence; processRowData copies it into rownumber and treats a
     * value of 1 on the first row as the start of a fresh result, restarting the level-one
     * numbering.
     */
    private static final String FSEQ = "fseq";
    //一级项目序号前缀
    private String[] numberPrefixes = {ResManager.loadKDString("一、", "CashFlowFormRpt_0", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("二、", "CashFlowFormRpt_1", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("三、", "CashFlowFormRpt_2", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("四、", "CashFlowFormRpt_3", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("五、", "CashFlowFormRpt_4", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("六、", "CashFlowFormRpt_5", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("七、", "CashFlowFormRpt_6", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("八、", "CashFlowFormRpt_7", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("九、", "CashFlowFormRpt_8", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("十、", "CashFlowFormRpt_9", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("十一、", "CashFlowFormRpt_10", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("十二、", "CashFlowFormRpt_11", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("十三、", "CashFlowFormRpt_12", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("十四、", "CashFlowFormRpt_13", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("十五、", "CashFlowFormRpt_14", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("十六、", "CashFlowFormRpt_15", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("十七、", "CashFlowFormRpt_16", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("十八、", "CashFlowFormRpt_17", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("十九、", "CashFlowFormRpt_18", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("二十、", "CashFlowFormRpt_19", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("二十一、", "CashFlowFormRpt_20", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("二十二、", "CashFlowFormRpt_21", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("二十三、", "CashFlowFormRpt_22", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("二十四、", "CashFlowFormRpt_23", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("二十五、", "CashFlowFormRpt_24", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("二十六、", "CashFlowFormRpt_25", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("二十七、", "CashFlowFormRpt_26", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("二十八、", "CashFlowFormRpt_27", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("二十九、", "CashFlowFormRpt_28", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("三十、", "CashFlowFormRpt_29", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("三十一、", "CashFlowFormRpt_30", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("三十二、", "CashFlowFormRpt_31", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("三十三、", "CashFlowFormRpt_32", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("三十四、", "CashFlowFormRpt_33", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("三十五、", "CashFlowFormRpt_34", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("三十六、", "CashFlowFormRpt_35", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("三十七、", "CashFlowFormRpt_36", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("三十八、", "CashFlowFormRpt_37", "fi-gl-formplugin", new Object[0])
            , ResManager.loadKDString("三十九、", "CashFlowFormRpt_38", "fi-gl-formplugin", new Object[0])};
    /**
     * Used only by processRowData to trace the start and end of each batch with its row count and
     * grid key.
     */
    private static final Log logger = LogFactory.getLog(CashFlowFormRpt.class);

    /**
     * Toolbar item and operation key for Excel export. beforeItemClick stores it in the page cache
     * as a flag and afterDoOperation removes it; while the flag is present, processRowData skips
     * its display-only rewrites and records the prefixed item names.
     */
    public static final String EXPORTEXCEL = "exportexcel";
    /**
     * Suffix added to the page id to form the distributed-cache key for the running count of
     * numbered level-one items, stored as a decimal string.
     */
    public static final String COUNT = "count";
    /**
     * Suffix for the cache key holding the JSON list of level-one item names already prefixed
     * during an export, so later pages of the same export leave those names alone.
     */
    public static final String EXPORT_ITEM_MAP = "exportItemMap";
    /**
     * Entry-grid field holding the chosen assist dimension; a change clears that row's text input
     * and recomputes which cells accept text.
     */
    private static final String FIELD_NAME = "fieldname";
    public static final String REMOVE_VERSION_NAME = "removeVersionName";
    public static final String VERSION_ITEM = "versionItem";
    /**
     * Row field with the cash flow item's hierarchical long number; getDisplayedSubLongNumbers
     * treats rows whose long number starts with the clicked row's as its children.
     */
    private static final String ITEM_LONGNUMBER = "cfitemid.longnumber";
    /**
     * Distributed cache of the report module; every key written here is prefixed with the page id,
     * so two open report pages keep separate counters.
     */
    private DistributeCache cache = CacheHelper.getDistributeCache(CacheModule.report);

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        ReportList control = this.getControl("reportlistap");

        // Hyperlink handler: it resolves the clicked row, gathers the assist-group ids that belong
        // to it, then chooses between the account balance reports and the cash flow list. The
        // filter and its four flags are read at click time, so they are those of the last query.
        control.addHyperClickListener(e -> {
            FilterInfo filter = this.getQueryParam().getFilter();
            boolean isQueryByPeriod = filter.getBoolean("isquerybyperiod");
            boolean isShowAssist = filter.getBoolean("showassist");
            boolean isUnShowInsideCf = filter.getBoolean("unshowinsidecf");
            boolean isOnlyShowInsideCf = filter.getBoolean("onlyshowinsidecf");
            int rowIndex = this.getModel().getEntryCurrentRowIndex("reportlistap");
            IReportListModel listModel = control.getReportModel();
            DynamicObject rowData = listModel.getRowData(rowIndex);
            String name = e.getFieldName();
            String number = rowData.getString("number");
            String cfItemName = rowData.getString("name");
            //组织
            long orgId = rowData.getLong("orgid_id");
            // Common-assist values are gathered only when the filter shows them; otherwise the map
            // is null, and showCFItem then falls back to the assist values chosen on the filter
            // form.
            Map<String, Long> comassistVals = filter.getBoolean("showcomassist") ? this.getComassistVals(rowData) :null;
            Set<Long> assgrpSet = new HashSet<>(8);

            // Set to true when the collected groups are confined to the clicked row's
            // organization; showCFItem removes zero group ids only when this stays false.
            boolean isOrgAssgrp = false;
            if (isShowAssist) {
                // With assist shown, a row is treated as the head of its item group when it sits
                // at index 0, when the previous row has another item number, when the previous row
                // has the same number but is not a leaf, or when organizations are shown and the
                // previous row belongs to another organization. A head row drills into the groups
                // of all its detail rows.
                if (rowIndex == 0 ||
                        !number.equals(listModel.getRowData(rowIndex - 1).getString("number")) ||
                        number.equals(listModel.getRowData(rowIndex - 1).getString("number"))
                                && !listModel.getRowData(rowIndex - 1).getBoolean("isleaf") ||
                        filter.getBoolean("showorg")
                                && number.equals(listModel.getRowData(rowIndex - 1).getString("number"))
                                && listModel.getRowData(rowIndex - 1).getLong("orgid_id") != orgId) {
                    int rowCount = listModel.getRowCount();
                    //收集这几行的辅助资料组合
                    for (int i = rowIndex + 1; i < rowCount; i++) {
                        DynamicObject row = listModel.getRowData(i);
                        if (!number.equals(row.getString("number")) ||
                                orgId != row.getLong("orgid_id")) {
                            break;
                        }
                        assgrpSet.add(row.getLong("assgrp_id"));
                    }
                    isOrgAssgrp = true;
                } else {
                    // A detail row drills only into its own assist group, and counts as confined
                    // to its organization only when the previous row has the same organization.
                    assgrpSet.add(rowData.getLong("assgrp_id"));
                    if (listModel.getRowData(rowIndex - 1).getLong("orgid_id") == orgId) {
                        isOrgAssgrp = true;
                    }
                }
            } else if (isUnShowInsideCf || isOnlyShowInsideCf){
                // Without assist columns, the two internal-cash-flow options drill through with
                // every assist group whose values point to an internal partner of this
                // organization.
                assgrpSet =getIntAssgrp(filter,orgId,rowData.getLong("cfitemid_id"));
            }
            boolean isleaf = rowData.getBoolean("isleaf");
            // Order of checks: a profit row with a name, or an item number containing a brace,
            // goes to the account balance report, by period or daily according to the query mode.
            // Only otherwise is the cash flow list considered, using the first collected assgrp
            // id, or 0 when none were collected.
            if (cfItemName != null && rowData.getBoolean("isprefit")) {
                if (isQueryByPeriod) {
                    showAccountBalance(cfItemName, rowData);
                } else {
                    showDailyAccountBalance(cfItemName, rowData);
                }
            } else if (isShowAccBal(number)) {
                if (isQueryByPeriod) {
                    showAccountBalance(cfItemName, rowData);
                } else {
                    showDailyAccountBalance(cfItemName, rowData);
                }
            } else if (isShowCFItem(number, orgId, assgrpSet.size() == 0 ? 0 : assgrpSet.iterator().next(), isleaf,comassistVals,cfItemName)) {
                showCFItem(number, name, orgId, assgrpSet, rowData, filter,comassistVals, isOrgAssgrp);
            }
        });

        // Toolbar clicks reach itemClick and the two mode labels reach click, both below.
        this.addItemClickListeners("toolbarap");
        this.addClickListeners("labelperiod", "labeldate");
    }


    /**
     * 获取当前年度，最小的起始期间.
     *
     */
    private Optional<DynamicObject> getMinStartPeriod() {
        // The minimum period id is kept in the page cache under _minPeirodId as a decimal string;
        // with no entry, or when loadSingle finds no period for the id, the result is empty and
        // resetDateRange leaves the date picker's lower bound unchanged.
        String minPeriodStr = this.getPageCache().get("_minPeirodId");
        if (minPeriodStr == null) {
            return Optional.empty();
        } else {
            long minPeriodId = Long.parseLong(minPeriodStr);
            return Optional.ofNullable(BusinessDataServiceHelper.loadSingle(minPeriodId, "bd_period"));
        }
    }

    /**
     * 获得本单位的内部单位
     * @param cfItemId 现金流量项目id
     * @return 内部组织
     */
    private Set<Long> getIntAssgrp(FilterInfo filter, long orgId,long cfItemId) {
        //基础资料类型 内部客户 内部供应商 内部业务伙伴
        Map<String, List<String >> flexfieldMap = getBaseFlexfield();
        // Finds the assist groups on this item's cash flow lines whose values name an internal
        // customer, supplier, business partner or organization. Flexfields of those four source
        // types are collected first; a source type with no assist types yields an empty list, so
        // its values are never matched. Partner ids are then read from each group, filtered by
        // internal status, and mapped back to the groups that referenced them.
        List<String> customerFlexfield = flexfieldMap.getOrDefault("bd_customer",new ArrayList<>());
        List<String> supplierFlexfield = flexfieldMap.getOrDefault("bd_supplier",new ArrayList<>());
        List<String> bizpartnerFlexfield = flexfieldMap.getOrDefault("bd_bizpartner",new ArrayList<>());
        List<String> orgresultFlexfield = flexfieldMap.getOrDefault("bos_org",new ArrayList<>());
        List<String> allFlexfield = new ArrayList<>(customerFlexfield);
        allFlexfield.addAll(supplierFlexfield);
        allFlexfield.addAll(bizpartnerFlexfield);
        allFlexfield.addAll(orgresultFlexfield);
        // One candidate set per source type; a value goes into the first set whose flexfield list
        // holds its key, checked in the order customer, supplier, partner, then organization.
        Set<Long> intCustomer = new HashSet<>(16);
        Set<Long> intSupplier = new HashSet<>(16);
        Set<Long> intBizpartner = new HashSet<>(16);
        Set<Long> intOrgresult  = new HashSet<>(16);

        //基础资料与分类维度资料
        Map<Long, Set<Long>> baseId2AssgrpId =new HashMap<>(16);
        // Filter on gl_cashflow: the org falls back to getOrgId when the row has no org id (0),
        // the item is matched by its master id rather than the row's item id, and lines with
        // assgrp 0 are left out because they carry no dimension values.
        List<QFilter> list = new ArrayList<>(8);
        long oid = this.getOrgId();
        list.add(new QFilter("org", "=", orgId == 0 ? oid: orgId));
        list.add(new QFilter("booktype", "=", filter.getLong("booktype")));
        //通过 现金流量项目上找masterid
        DynamicObject cashflow = BusinessDataServiceHelper.loadSingleFromCache(cfItemId, "gl_cashflowitem", "masterid");
        list.add(new QFilter("cfitem", "=", cashflow.getLong("masterid")));
        list.add(new QFilter("assgrp", "!=", 0L));
        // A currency condition is added only for a specific currency id; the basecurrency and
        // allcurrency keywords add none, and Long.parseLong is never reached for them.
        String currencyVal = filter.getString("currency");
        if(!"basecurrency".equals(currencyVal) && !"allcurrency".equals(currencyVal)){
            list.add(new QFilter("currency", "=", Long.parseLong(currencyVal)));
        }

        // In period mode both bounds are the start period; in date mode they become the periods
        // containing datebegin and dateend, and each stays at startperiod when no period is found
        // for its date.
        Long periodId = filter.getLong("startperiod");
        Long periodEndId = periodId;
        if (!filter.getBoolean("isquerybyperiod")) {
            DynamicObject periodBegin = GLUtil.getPeriodByDate(filter.getDate("datebegin"), filter.getLong("periodtype"));
            if (periodBegin != null) {
                periodId = periodBegin.getLong("id");
            }
            DynamicObject periodEnd = GLUtil.getPeriodByDate(filter.getDate("dateend"), filter.getLong("periodtype"));
            if (periodEnd != null) {
                periodEndId = periodEnd.getLong("id");
            }
        }
        // Keeps lines whose validity covers the range: endperiod after the start period, period
        // not after the end period, and period at or after the start period rounded down to a
        // multiple of GLUtil.TYPE_PERIOD_L by integer division.
        list.add(new QFilter("endperiod", "in", PeriodUtil.getPeriodIds(">", periodId)));
        list.add(new QFilter("period", "<=", periodEndId));
        list.add(new QFilter("period", ">=", periodId / GLUtil.TYPE_PERIOD_L * GLUtil.TYPE_PERIOD_L));
        // Results are ordered by assgrp; the loop below relies on each group forming one
        // contiguous run of rows.
        DataSet ds = QueryServiceHelper.queryDataSet("CashFlowFormRpt",
                "gl_cashflow",
                "assgrp,assgrp.assvals",
                list.toArray(new QFilter[0]),
                "assgrp");
        try{
            // Holds the group id of the previous row; values are parsed only when the id changes,
            // so repeated rows of the same group are handled once.
            long assgrp = 0;
            for(Row row:ds){
                if(assgrp == 0 || assgrp != row.getLong("assgrp")){
                    assgrp = row.getLong("assgrp");
                    Map<String, Object> assgrpValueMap = getAssgrpValueMap(row.getString("assgrp.assvals"));
                    if(assgrpValueMap != null){
                        for(Map.Entry<String, Object> entry :assgrpValueMap.entrySet()){
                            String flexfield = entry.getKey();
                            if(allFlexfield.contains(flexfield)){
                                // Each matching value is read as a base-data id through its string
                                // form.
                                long value = Long.parseLong(entry.getValue().toString());
                                // Records every group that references this id, so one internal
                                // partner can map to several groups.
                                baseId2AssgrpId.compute(value,(k,v)->{
                                    if(v==null){
                                        v=new HashSet<>(16);
                                    }
                                    v.add(row.getLong("assgrp"));
                                    return v;
                                });
                                if(customerFlexfield.contains(flexfield)){
                                    intCustomer.add(value);
                                }else if(supplierFlexfield.contains(flexfield)){
                                    intSupplier.add(value);
                                }else if(bizpartnerFlexfield.contains(flexfield)){
                                    intBizpartner.add(value);
                                }else{
                                    intOrgresult.add(value);
                                }
                            }
                        }
                    }
                }
            }
        }finally {
            // The DataSet is closed whether or not parsing throws.
            if(ds!=null){
                ds.close();
            }
        }

        // Candidates are narrowed to internal ones: customers, suppliers and partners by their
        // internal-company flag, organizations by being children of getOrgId in the filter's org
        // view. The narrowed ids are then turned back into group ids.
        intCustomer = getIntValue("bd_customer",intCustomer);
        intSupplier = getIntValue("bd_supplier",intSupplier);
        intBizpartner = getIntValue("bd_bizpartner",intBizpartner);
        intOrgresult = getIntOrg(intOrgresult,oid,filter.getLong("orgview"));
        return getIntAssgrp(intCustomer,intSupplier,intBizpartner,intOrgresult,baseId2AssgrpId);
    }

    /**
     * 取出辅助资料 所有跟现金流量表辅助资料出口bd_customer，bd_supplier，bd_bizpartner，bos_org相关的flexfield类型
     * @return valuesource->flexfield 的map
     */
    private Map<String, List<String >> getBaseFlexfield(){
        // Groups flexfield names from bd_asstacttype by their value source among customer,
        // supplier, organization and business partner; a source type with no rows is absent from
        // the map.
        Map<String, List<String>> map = new HashMap<>(3);
        QFilter sourceF = new QFilter("valuesource","in",new String[]{"bd_customer","bd_supplier","bos_org","bd_bizpartner"});
        DataSet ds = QueryServiceHelper.queryDataSet("",
                "bd_asstacttype",
                "valuesource,flexfield",
                new QFilter[]{sourceF},
                "valuesource");
        try{
            for( Row row : ds){
                // The list for a source type is created the first time it is seen, and each row
                // adds its flexfield name to it.
                map.compute(row.getString("valuesource"),(k,v)->{
                    if(v==null){
                        v=new ArrayList<>(16);
                    }
                    v.add(row.getString("flexfield"));
                    return  v;
                });
            }
        }finally {
            if(ds!=null){
                ds.close();
            }
        }
        return map;
    }

    /**
     * 解析维度资料结果
     * @param assgrpValue 维度资料的 assvals
     * @return flexfield 和维度组合的map
     */
    private Map<String, Object> getAssgrpValueMap(String assgrpValue) {
        // Null or blank text yields null, which the caller skips; text that is not valid JSON
        // raises a KDBizException that carries the raw value.
        if (assgrpValue == null || assgrpValue.trim().equals("")) {
            return null;
        }
        Map<String, Object> assgrpValueMap = null;
        try {
            assgrpValueMap = (Map<String, Object>) JSONUtils.cast(assgrpValue, Map.class);
        } catch (IOException e) {
            throw new KDBizException(String.format(ResManager.loadKDString("维度解析异常：sassval:%s", "CashFlowFormRpt_51", "fi-gl-formplugin", new Object[0]), assgrpValue));
        }
        return assgrpValueMap;
    }

    /**
     * 通过需要查询的注册其号，远程到基础资料服务获取内部数据
     * @param entityName 基础资料注册号
     * @param ids 可能内部的id
     * @return 内部的id
     */
    private Set<Long> getIntValue(String entityName,Set<Long> ids){
        // Empty input is returned unchanged and no lookup is made. Otherwise the result is a new
        // set holding only the ids whose records have a non-zero internal_company, taken from the
        // keys of the map returned by loadFromCache.
        if(ids.isEmpty()){
            return ids;
        }
        Set<Long> intIds = new HashSet<>(16);
        QFilter idf = new QFilter("id","in",ids);
        //判断是否内部单位的参数
        QFilter uFilter = new QFilter("internal_company","!=",0);
        Map<Object, DynamicObject> intBaseData = BusinessDataServiceHelper.loadFromCache(entityName, "id",new QFilter[]{idf,uFilter});
        for(Object key :intBaseData.keySet()){
            intIds.add(Long.valueOf(key.toString()));
        }
         return intIds;
    }

    private Set<Long> getIntOrg(Set<Long> ids,Long orgId,Long orgViewId){
        // Empty input is returned unchanged. Otherwise, the child organizations of orgId in the
        // given view for the cash flow report are fetched, and the set returned by AccSysUtil is
        // cut down in place by retainAll to the candidates and returned.
        if(ids.isEmpty()){
            return ids;
        }
        Set<Long> childOrgs =  AccSysUtil.getChildOrgsByView(orgId,orgViewId,"gl_rpt_cashflow");
        childOrgs.retainAll(ids);
        return childOrgs;
    }


    /**
     * 现金流量维度资料化之后取内部不能直接根据id取的过程
     * @param intCustomer 内部客户
     * @param intSupplier 内部供应商
     * @param intBizpartner 内部业务伙伴
     * @param intOrgresult 内部组织
     * @param baseId2AssgrpId 维度资料
     * @return intAssgrps 内部资料维度内部
     */
    private Set<Long> getIntAssgrp(Set<Long> intCustomer,Set<Long> intSupplier,Set<Long> intBizpartner
            ,Set<Long> intOrgresult,Map<Long, Set<Long>> baseId2AssgrpId){
        // Unions the groups recorded for each internal id. Every input set is drawn from ids that
        // were added to baseId2AssgrpId while reading the cash flow lines, so each lookup finds
        // the groups that referenced that id.
        Set<Long> intAssgrps = new HashSet<>(16);
        for(Long id: intCustomer){
            intAssgrps.addAll(baseId2AssgrpId.get(id));
        }
        for(Long id: intSupplier){
            intAssgrps.addAll(baseId2AssgrpId.get(id));
        }
        for(Long id: intBizpartner){
            intAssgrps.addAll(baseId2AssgrpId.get(id));
        }
        for(Long id: intOrgresult){
            intAssgrps.addAll(baseId2AssgrpId.get(id));
        }
        return intAssgrps;
    }

    /**
     * 重设filter显示字符串
     */
    public void formatDisplayFilterField(FormatShowFilterEvent evt) {
        // Builds the summary shown above the report: the framework's formatted filter, then the
        // period name or the date range, then the currency when original currency is enabled, all
        // placed in the accounting-organization template together with the parent organization's
        // name.
        boolean isQueryByPeriod = evt.getFilter().getBoolean("isquerybyperiod");
        StringBuilder sb = new StringBuilder(evt.getFormatedFilterString());
        if (isQueryByPeriod) {
            DynamicObject startperiod = evt.getFilter().getDynamicObject("startperiod");
            if (startperiod != null) {
                // The separator is added only when text already precedes it, so an empty base
                // string does not start with a separator.
                if (sb.length() > 0) {
                    sb.append(";  ");
                }
                String name = startperiod.getString("name");
                sb.append(ResManager.loadKDString("期间：", "CashFlowFormRpt_39", "fi-gl-formplugin", new Object[0])).append(name);
            }
        } else {
            if (sb.length() > 0) {
                sb.append(";  ");
            }
            // Dates are formatted as yyyy-MM-dd; a missing bound leaves its side of the " ~ "
            // empty.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            sb.append(ResManager.loadKDString("日期：", "CashFlowFormRpt_40", "fi-gl-formplugin", new Object[0]));
            Date date = (Date) evt.getFilter().getFilterItem("datebegin").getValue();
            if (date != null) {
                sb.append(format.format(date));
            }
            sb.append(" ~ ");
            date = (Date) evt.getFilter().getFilterItem("dateend").getValue();
            if (date != null) {
                sb.append(format.format(date));
            }
        }
        // 显示币别
        final boolean enableOriCurrency = evt.getFilter().getBoolean("isenableoriginalcurrency");
        if (enableOriCurrency) {
            final String currencyStr = evt.getFilter().getString("currency");
            String currencyName;
            // The two currency keywords map to fixed labels; any other value is taken as a
            // currency id and its name is loaded from cache.
            if ("basecurrency".equals(currencyStr)) {
                currencyName = ResManager.loadKDString("综合本位币", "ReportUtils_5", "fi-gl-common", new Object[0]);
            } else if ("allcurrency".equals(currencyStr)) {
                currencyName = ResManager.loadKDString("所有币种", "ReportUtils_6", "fi-gl-common", new Object[0]);
            } else {
                currencyName = BusinessDataServiceHelper.loadSingleFromCache(Long.parseLong(currencyStr), "bd_currency").getString("name");
            }
            sb.append(ResManager.loadKDString(";  币种：", "CashFlowFormRpt_52", "fi-gl-formplugin", new Object[0])).append(currencyName);
        }

        // getParentOrg gives 0 when the page cache has no _parentOrg, and the organization name in
        // the summary is then empty.
        Long parentOrg = this.getParentOrg();
        String name = "";
        if (parentOrg != null && parentOrg != 0) {
            DynamicObject org = BusinessDataServiceHelper.loadSingle(parentOrg, "bos_org", "name");
            name = org.getString("name");
        }

        String result = String.format(ResManager.loadKDString("核算组织：%1$s; %2$s", "AccBalanceFormRpt_1", "fi-gl-formplugin", new Object[0]), name, sb.toString());

        evt.setFormatedFilterString(result);
    }

    /**
     * 对不能穿透的金额单元格去掉超链接
     *
     * @param packageDataEvent
     */
    public void packageData(PackageDataEvent packageDataEvent) {
        // Runs for each amount cell. When the row would open neither the balance report nor the
        // cash flow list, the shown value gets a <nolink> prefix so the cell is drawn without a
        // hyperlink; for an array value only its first element is kept. The test matches the
        // hyperlink handler but uses the row's own assgrp instead of a collected set.
        ReportColumn column = (ReportColumn) packageDataEvent.getSource();
        String fieldKey = column.getFieldKey();
        if (CashFlow.AMOUNT_FIELD_SET.contains(fieldKey)) {
            DynamicObject rowData = packageDataEvent.getRowData();
            String number = rowData.getString("number");
            long orgId = rowData.getLong("orgid_id");
            FilterInfo filter = this.getQueryParam().getFilter();
            long assgrp = filter.getBoolean("showassist") ? rowData.getLong("assgrp_id") : 0L;
            boolean isleaf = rowData.getBoolean("isleaf");
            Map<String, Long> comassistVals = filter.getBoolean("showcomassist") ? this.getComassistVals(rowData) : null;
            String name = rowData.getString("name");
            if (!isShowAccBal(number) && !isShowCFItem(number, orgId, assgrp, isleaf,comassistVals,name)) {
                Object formatValue = packageDataEvent.getFormatValue();
                if (formatValue != null) {
                    if (formatValue instanceof Object[]) {
                        Object[] arr = (Object[]) formatValue;
                        packageDataEvent.setFormatValue("<nolink>" + arr[0]);
                    } else {
                        packageDataEvent.setFormatValue("<nolink>" + formatValue);
                    }
                }
            }

        }
    }

    /**
     * 编号中含有“{”的项目穿透到余额表
     *
     * @param number 项目编号
     */
    private boolean isShowAccBal(String number) {
        // Any item number containing an opening brace drills to the account balance; a null number
        // never does.
        return number != null && number.contains("{");
    }

    /**
     * 判断项目是否可以穿透到现金流量列表
     *
     * @param number   项目编号
     * @param orgId    组织Id
     * @param assgrp   维度
     * @param isleaf   是否叶子节点
     * @param comassistId  辅助核算
     * @return 是否可穿透
     */
    private boolean isShowCFItem(String number, long orgId, long assgrp, boolean isleaf, Map<String, Long> comassistId, String name) {
        // Only leaf items whose number has no 、 character can open the cash flow list. For the
        // ENTITY org type every such leaf qualifies; for other org types the row also needs an
        // org, an assist group, a common-assist value or an empty name. Example: a leaf with orgId
        // 0, assgrp 0, no common assist and a non-empty name returns false when the org type is
        // not ENTITY.
        if (isleaf && number != null && !number.contains("、")) {
            if (!this.getModel().getValue("orgtype").equals(OrgType.ENTITY.getValue())) {
                return orgId != 0 || assgrp != 0 || !CollectionUtils.isEmpty(comassistId)
                        || StringUtils.isEmpty(name);
            } else {
                return true;
            }
        }
        return false;
    }

    private Map<String,Long> getComassistVals(DynamicObject rowData) {
        // Maps each common-assist key of the selected assist type to the id in the row's
        // key-plus-id field, dropping keys whose id is 0; an empty map means the row carries no
        // common-assist value.
        return ComAssistTable.getComAssistTable((String) this.getModel().getValue("commonassisttype"))
                .getAllCommonAssistKeys()
                .stream()
                //去掉未填数据的辅助核算字段
                .filter(comassist -> rowData.getLong(GLField.id_(comassist + "id")) != 0)
                //对辅助核算字段收集成字段名+ID 作为值
                .collect(Collectors.toMap(k -> k, v -> rowData.getLong(GLField.id_(v + "id"))));
    }

    /**
     * 当项目不是合并数时候，直接弹出项目的
     *
     * @param cfItemNumber 现金流量编号
     * @param name         现金流量列表显示的字段名称
     * @param orgId       组织Id
     * @param assgrp       辅助核算
     * @param rowData      行数据
     * @param filterInfo   过滤器
     * @param comassistVals 辅助核算ID
     */
    protected void showCFItem(String cfItemNumber, String name, long orgId, Set<Long> assgrp, DynamicObject rowData, FilterInfo filterInfo
            , Map<String, Long> comassistVals, boolean isOrgAssgrp) {
        // Opens the cash flow list in a new main tab and passes the date range, item, book type,
        // assist filters and currency as custom parameters. The start date sent depends on the
        // clicked column, so the list covers the same span as the clicked amount.
        ReportQueryParam param = this.getQueryParam();
        FilterInfo info = param.getFilter();
        boolean isQueryByPeriod = info.getBoolean("isquerybyperiod");

        ListShowParameter para = new ListShowParameter();
        para.setBillFormId("gl_cashflowlist");
        para.setFormId("bos_list");
        para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        para.getOpenStyle().setTargetKey("_submaintab_");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        List<String> dateList = new ArrayList<>();
        DynamicObject period = info.getDynamicObject("startperiod");
        //日期计算
        if ("amount".equals(name) || "amountfor".equals(name)) {//在一段期间发生的数 ，传递起始期间的开始时间和结束时间查询
            Date begindate;
            if (isQueryByPeriod) {
                begindate = period.getDate("begindate");
            } else {
                begindate = info.getDate("datebegin");
            }
            dateList.add(format.format(begindate));
        } else {//在末尾日期的数 ，传递查询期间的开始日期和结束日期查询
            // Other columns are year-to-date, so the start is the begin date of the earliest
            // period of the same period type and year. In period mode, periods after the start
            // period are excluded and the ids of the rest, ordered by begin date, are sent as
            // periods. In date mode, when no period contains dateend, no year condition is
            // applied.
            List<QFilter> qFilters = new ArrayList<>();
            QFilter filter = new QFilter("periodtype", "=", info.getDynamicObject("periodtype").getLong("id"));//期间类型

            qFilters.add(filter);
            if (isQueryByPeriod) {
                filter = new QFilter("periodyear", "=", period.get("periodyear"));//期间年
            } else {
                DynamicObject periodByDate = GLUtil.getPeriodByDate(info.getDate("dateend"), info.getLong("periodtype"));
                if (periodByDate != null) {
                    filter = new QFilter("periodyear", "=", periodByDate.get("periodyear"));//期间年
                }
            }
            qFilters.add(filter);
            if (isQueryByPeriod) {
                qFilters.add(new QFilter("id", "<=", period.getPkValue()));
            }
            DynamicObjectCollection dync = QueryServiceHelper.query("bd_period", "id, begindate, enddate", qFilters.toArray(new QFilter[0]), "begindate");
            // When no period matches, the list gets only the end date below and holds one entry
            // instead of two.
            if (dync != null && dync.size() > 0) {
                Date begindate = dync.get(0).getDate("begindate");
                dateList.add(format.format(begindate));
                if (isQueryByPeriod) {//按期间查询时传递本年至查询期间的所有期间
                    List<Object> periodIds = dync.stream().map(m -> m.getLong("id")).collect(Collectors.toList());
                    para.setCustomParam("periods", periodIds);
                }
            }
        }

        Date enddate;
        if (isQueryByPeriod) {
            enddate = period.getDate("enddate");
        } else {
            enddate = info.getDate("dateend");
        }
        dateList.add(format.format(enddate));

        // A row without an org (0) falls back to getOrgId.
        if (orgId == 0) {
            para.setCustomParam("org", this.getOrgId());
        } else {
            para.setCustomParam("org", orgId);
        }

        // With organizations shown, a non-zero org and groups not confined to that org, zero group
        // ids are removed before sending.
        if(!CollectionUtils.isEmpty(assgrp) && filterInfo.getBoolean("showorg") && orgId!=0 && !isOrgAssgrp){
            //去掉空维度
            assgrp = assgrp.stream().filter(e -> e!=0).collect(Collectors.toSet());
        }
        // The set is sent as assgrp when assist is shown, or as intassgrp together with
        // showinsidecf false or true for the two internal options; an empty set sends nothing.
        if (!CollectionUtils.isEmpty(assgrp)) {
            if(filterInfo.getBoolean("showassist")){
                para.setCustomParam("assgrp", assgrp);
            }else if(filterInfo.getBoolean("unshowinsidecf")){
                para.setCustomParam("showinsidecf",false);
                para.setCustomParam("intassgrp",assgrp);
            }else if(filterInfo.getBoolean("onlyshowinsidecf")){
                para.setCustomParam("showinsidecf",true);
                para.setCustomParam("intassgrp",assgrp);
            }
        }

        final Multimap<String, Long> comassistMultimap = HashMultimap.create();

        // Values from a clicked detail row take priority; a head row, whose map is null or empty,
        // sends the values chosen on the filter form.
        if (MapUtils.isNotEmpty(comassistVals)) {//如果当前是是穿透提过来的，则使用当前行数据穿透对应的辅助核算
            comassistVals.forEach(comassistMultimap::put);
        } else {//如果当前是行首，就使用过滤器上辅助核算
            comassistMultimap.putAll(this.getComassistValuesFromFilter());
        }
        //日期区间
        para.setCustomParam("bookeddate", dateList);
        //现金流量项目编号
        para.setCustomParam("cfitemnumber", cfItemNumber);
        //现金流量项目类型
        para.setCustomParam("type", rowData.getString("type"));
        //账簿
        para.setCustomParam("booktype", info.getDynamicObject("booktype").getLong("id") + "");
        //核算维度
        para.setCustomParam("comassist", comassistMultimap.asMap());
        //层级长编码
        para.setCustomParam("cfitemlongnumber", rowData.getString(ITEM_LONGNUMBER));
        //币种
        if (info.getBoolean("isenableoriginalcurrency") && !info.getString("currency").equals("basecurrency")) {
            para.setCustomParam("cashflowcurrency", info.getString("currency"));
        }
        //获取当前显示级次下的所有子项目长编码
        Set<String> displayedSubNumbers = this.getDisplayedSubLongNumbers();
        if (!displayedSubNumbers.isEmpty()) {
            para.setCustomParam("sublongnumber", displayedSubNumbers);
        }
        this.getView().showForm(para);
    }

    /**
     * 获取当前级次下的子长编码
     *
     * @return
     */
    protected Set<String> getDisplayedSubLongNumbers() {
        // Walks down from the current row while each row's long number starts with the clicked
        // row's, collecting those that differ from it, and stops at the first row with no long
        // number or outside the prefix. Example: clicked 1001 followed by rows 1001, 1001@01,
        // 1001@02, 1002 yields {1001@01, 1001@02}; the repeated 1001 row is skipped.
        int currentRowIndex = this.getModel().getEntryCurrentRowIndex("reportlistap");
        ReportList control = this.getControl("reportlistap");
        IReportListModel reportModel = control.getReportModel();
        Set<String> result = new HashSet<>(1);
        String currentItemLongNumber = (String) reportModel.getValue(currentRowIndex, ITEM_LONGNUMBER);
        while (true) {
            currentRowIndex++;
            String iterItemLongNumber;
            if ((iterItemLongNumber = (String) reportModel.getValue(currentRowIndex, ITEM_LONGNUMBER)) == null) {
                break;
            }
            if (!iterItemLongNumber.startsWith(currentItemLongNumber)) {
                break;
            }
            if (!iterItemLongNumber.equals(currentItemLongNumber)) {
                result.add(iterItemLongNumber);
            }
        }
        return result;
    }

    /**
     * 获取辅助核算
     * @return
     */
    private Multimap<String, Long> getComassistValuesFromFilter() {
        // For every common-assist key of the selected type, collects the ids chosen in the
        // multi-select field of that name on the filter form; keys with no selection add nothing.
        Multimap<String, Long> result = HashMultimap.create();
        ComAssistTable comAssistTable = ComAssistTable.getComAssistTable((String) this.getModel().getValue("commonassisttype"));
        for (String comassistKey : comAssistTable.getAllCommonAssistKeys()) {
            DynamicObjectCollection comassistValues = this.getModel().getDataEntity().getDynamicObjectCollection(comassistKey);
            if (!comassistValues.isEmpty()) {
                for (DynamicObject comassistValue : comassistValues) {
                    result.put(comassistKey, comassistValue.getLong("fbasedataid_id"));
                }
            }
        }
        return result;
    }

    @Override
    public void click(EventObject evt) {
        // Clicking the period or date label switches the filter panel into that query mode.
        super.click(evt);
        Object source = evt.getSource();
        if (source instanceof Label) {
            Label label = (Label) source;
            String key = label.getKey();
            switch (key) {
                case "labelperiod":
                    this.showPeriod();
                    break;
                case "labeldate":
                    this.showDate();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // Only the close item is handled here; every other toolbar key is left to the parent
        // class.
        super.itemClick(evt);
        String key = evt.getItemKey();
        switch (key) {
            case "close":
                this.getView().close();
                break;
            default:
                break;
        }
    }


    @Override
    public void afterSetModelValue(DynamicObject scheme) {
        // After a saved scheme is loaded, the panel mode follows the scheme's isquerybyperiod
        // flag, the date picker's lower bound is reset, and the currency handler adjusts its
        // fields.
        super.afterSetModelValue(scheme);
        if (scheme.getBoolean("isquerybyperiod")) {//按期间查询
            this.showPeriod();
        } else {
            this.showDate();
        }
        resetDateRange();
        new CashFlowFormRptCurrencyHandler().handleAfterSetModelValue(getView());
    }


    /**
     * Starting an export flags export mode in the page cache and sets this page's counter to 0, so
     * the exported rows are numbered from the first prefix.
     */
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        switch (itemKey) {
            case EXPORTEXCEL: {
                this.getPageCache().put(EXPORTEXCEL, "true");
                this.cache.put(this.getView().getPageId()+COUNT,"0");
                break;
            }
            default:
                break;
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if (args.getOperateKey().equals(EXPORTEXCEL)) {
            this.getPageCache().remove(EXPORTEXCEL);
            this.cache.remove(this.getView().getPageId()+EXPORT_ITEM_MAP);
        }
    }


    private void showDate() {
        // Shows the date range, hides the period and clears the model flag; verifyQuery, the
        // hyperlink handler and the period helpers all branch on that flag.
        IReportView view = this.getView();
        view.setVisible(false, "startperiod");
        view.setVisible(true, "daterange");
        this.getModel().setValue("isquerybyperiod", false);
    }


    private void showPeriod() {
        // Shows the period field, hides the date range and sets the model flag to period mode.
        IReportView view = this.getView();
        view.setVisible(true, "startperiod");
        view.setVisible(false, "daterange");
        this.getModel().setValue("isquerybyperiod", true);

    }

    //显示逐日账户余额
    private void showDailyAccountBalance(String cfItemName, DynamicObject rowData) {
        // Opens the daily balance report, using getABQueryParam in daily mode (single org plus the
        // date range) and marking it as opened from a hyperlink.
        ReportShowParameter parameter = new ReportShowParameter();
        parameter.setFormId("gl_rpt_daily");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

        ReportQueryParam queryParam = this.getABQueryParam(cfItemName, true, rowData);
        parameter.setQueryParam(queryParam);
        parameter.setCustomParam(IS_FROM_HYPER, Boolean.TRUE);
        this.getView().showForm(parameter);
    }

    //显示逐期账户余额
    private void showAccountBalance(String cfItemName, DynamicObject rowData) {
        // Opens the period balance report, using getABQueryParam in period mode; the common-assist
        // type is also passed on its own as a custom parameter.
        ReportShowParameter parameter = new ReportShowParameter();
        parameter.setFormId("gl_rpt_accountbalance");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

        ReportQueryParam queryParam = this.getABQueryParam(cfItemName, false, rowData);
        parameter.setQueryParam(queryParam);

        parameter.setCustomParam("commonassisttype", queryParam.getFilter().getString("commonassisttype"));

        this.getView().showForm(parameter);
    }

    /**
     * 根据现金流量的数据，定位到相应的余额表链接过去，需要判断长名称是什么。
     *
     * @param cfItemName 现金流量表的项目名称
     * @return
     */
    protected ReportQueryParam getABQueryParam(String cfItemName, Boolean isDaily, DynamicObject rowData) {
        // Builds the balance report filter from the cash flow query: accounts are chosen from the
        // item name, then book type, periods, currency, account table and its deepest level are
        // copied, and CommonAssistUtil adds the row's common-assist values.
        ReportQueryParam param = this.getQueryParam();
        FilterInfo info = param.getFilter();
        //按项目名称确定科目范围
        final QFilter isCash = new QFilter("iscash", "=", true).or(new QFilter("isbank", "=", true));
        final QFilter isCashEQ = new QFilter("iscashequivalent", "=", true);
        final List<QFilter> qFilters = new ArrayList<>();
        if (cfItemName.contains(ResManager.loadKDString("现金等价物", "CashFlowFormRpt_41", "fi-gl-formplugin", new Object[0]))) {
            if (cfItemName.contains(ResManager.loadKDString("现金及现金等价物", "CashFlowFormRpt_42", "fi-gl-formplugin", new Object[0]))) {
                qFilters.add(isCash.or(isCashEQ));
            } else {
                qFilters.add(isCashEQ);
            }
        } else if (cfItemName.contains(ResManager.loadKDString("现金", "CashFlowFormRpt_43", "fi-gl-formplugin", new Object[0]))) {
            qFilters.add(isCash);
        } else if (rowData.getBoolean("isprefit")) {
            qFilters.add(new QFilter("pltype", "!=", '0'));
            qFilters.add(new QFilter("accounttype.accounttype", "not in", Arrays.asList("A", "B", "C")));
        }

        long accountTableId = info.getLong("accounttable");
        // Accounts and orgs are taken from getOrgId, not from the clicked row's organization.
        long orgId = this.getOrgId();
        long bookTypeId = info.getLong("booktype");
        boolean originalCurrencyEnabled = info.getBoolean("isenableoriginalcurrency");
        Set<Long> accountIds = AccountUtils.queryAccountIds(orgId, accountTableId, qFilters);
        int accountLevel = BusinessDataServiceHelper.loadSingle(accountTableId, "bd_accounttable").getInt("maxlevel");
        FilterInfo filter = new FilterInfo();
        filter.addFilterItem("orgview", info.getLong("orgview"));
        filter.addFilterItem("booktype", bookTypeId);
        filter.addFilterItem("periodtype", info.getLong("periodtype"));
        filter.addFilterItem("startperiod", info.getLong("startperiod"));
        filter.addFilterItem("endperiod", info.getLong("endperiod"));
        // The query currency is passed only in original-currency mode; otherwise the balance
        // report gets basecurrency.
        filter.addFilterItem("currency", originalCurrencyEnabled ? info.getString("currency") : "basecurrency");
        filter.addFilterItem("accounttable", accountTableId);
        filter.addFilterItem("accountlevel", accountLevel);
        filter.addFilterItem("account", accountIds);
        filter.addFilterItem("issubstractpl", true);
        // Daily mode passes a single org and the date range; period mode passes the org under
        // orgs.
        if (isDaily) {
            filter.addFilterItem("org", orgId);
            filter.addFilterItem("datebegin", info.getDate("datebegin"));
            filter.addFilterItem("dateend", info.getDate("dateend"));
        } else {
            filter.addFilterItem("orgs", orgId);
        }
        CommonAssistUtil.enhanceAddComassitHyperParam(param, rowData, filter, Collections.singletonList(orgId), bookTypeId);
        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.setFilter(filter);
        return queryParam;
    }


    public void afterCreateNewData(EventObject e) {
        // Set-up order on a new form: item levels for the org, dates from the default start
        // period, date lower bound, common-assist fields, editable assist rows, then period mode
        // and the currency handler, after the template has set the default org.
        super.afterCreateNewData(e);
        long orgId = this.getOrgId();
        this.setItemLevel(orgId);

        DynamicObject period = (DynamicObject) this.getModel().getValue("startperiod");
        this.setDate(period);

        resetDateRange();

        this.setComassistFields();
        setVisibleAssistEntry();
        showPeriod();

        new CashFlowFormRptCurrencyHandler().handleAfterCreateNewData(getView());
    }

    private void setItemLevel(Object orgId) {
        // Fills the item-level combo with one entry per level up to the deepest cash flow item
        // level of the org and selects the last entry. Example: max 3 gives three entries and the
        // third is selected. A null or empty list leaves the combo unchanged.
        int max = GLUtil.getCFItemMaxLevel(orgId);
        List<ComboItem> com = ReportFormUtil.createItemList(max);
        if (com != null && !com.isEmpty()) {
            ComboEdit levelEdit = this.getControl("itemlevel");
            levelEdit.setComboItems(com);
            this.getModel().setValue("itemlevel", com.get(max - 1).getValue());
        }
    }

    public boolean verifyQuery(ReportQueryParam queryParam) {
        // Copies the chosen flex items into the filter, then rejects a missing item level, the
        // VIRTUAL_M org type, a missing start period in period mode or a missing date in date
        // mode, each with a tip. On success beforeQuerySetParam adjusts the parameters, and this
        // page's counter and export-name entries are removed so numbering starts fresh.
        IReportView view = this.getView();
        if (queryParam != null && queryParam.getFilter() != null) {
            FilterInfo filterInfo = queryParam.getFilter();
            GlFormUtil.setSelectedFlexItems(this.getModel(), this.getControl("entryentity"), filterInfo);
            String itemlevel = filterInfo.getString("itemlevel");
            if (itemlevel == null) {
                view.showTipNotification(ResManager.loadKDString("请输入项目级次。", "CashFlowFormRpt_45", "fi-gl-formplugin", new Object[0]));
                return false;
            } else if (OrgType.VIRTUAL_M.getValue().equals(filterInfo.getString("orgtype"))) {
                view.showTipNotification(ResManager.loadKDString("核算组织的本位币不一致，不能查询综合本位币。", "CashFlowFormRpt_46", "fi-gl-formplugin", new Object[0]));
                return false;
            } else {
                boolean isQueryByPeriod = queryParam.getFilter().getBoolean("isquerybyperiod");
                if (isQueryByPeriod) {
                    DynamicObject period = filterInfo.getDynamicObject("startperiod");
                    if (period == null) {
                        view.showTipNotification(ResManager.loadKDString("请先选择“期间”。", "CashFlowFormRpt_47", "fi-gl-formplugin", new Object[0]));
                        return false;
                    }
                } else {
                    if (filterInfo.getDate("datebegin") == null || filterInfo.getDate("dateend") == null) {
                        view.showTipNotification(ResManager.loadKDString("请先选择“日期”。", "CashFlowFormRpt_48", "fi-gl-formplugin", new Object[0]));
                        return false;
                    }

                }
                beforeQuerySetParam(queryParam);

                this.cache.remove(this.getView().getPageId()+COUNT);
                this.cache.remove(this.getView().getPageId()+EXPORT_ITEM_MAP);
                return true;
            }
        } else {
            return false;
        }
    }


    @Override
    public void loadOtherEntryFilter(DynamicObject scheme) {
        super.loadOtherEntryFilter(scheme);
        this.setItemLevel(this.getOrgId());
        // When the form has an orgs field and the scheme stored none, the scheme's single org, if
        // non-zero, becomes the only selected org.
        if (this.getModel().getProperty("orgs") != null) {
            DynamicObjectCollection orgsColl = scheme.getDynamicObjectCollection("orgs");
            if (orgsColl == null || orgsColl.isEmpty()) {
                Long orgId = scheme.getLong("org_id");
                if (orgId != null && orgId != 0) {
                    this.getModel().setValue("orgs", Collections.singletonList(orgId));
                }
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propertyName = e.getProperty().getName();
        Object value = e.getChangeSet()[0].getNewValue();
        // A null new value returns at once, so the currency handler at the end is skipped too.
        if (value == null) {
            return;
        }
        IDataModel model = this.getModel();
        // Choosing a start period sets the end period to the same period and copies its begin and
        // end dates into the date range.
        if ("startperiod".equals(propertyName)) {//如果启用期间改变时候
            DynamicObject period = (DynamicObject) value;
            model.setValue("endperiod", value);
            this.setDate(period);
        } else if ("org".equals(propertyName)) {//如果主财务组织改变了
            DynamicObject org = (DynamicObject) value;
            Long orgId = (Long) org.getPkValue();
            this.setItemLevel(orgId);
            resetDateRange();
            // Set between beginInit and endInit so the orgs change is not handled again as a
            // property change; updateView then refreshes the control.
            if (orgId != null && orgId != 0 && this.getModel().getProperty("orgs") != null) {
                model.beginInit();
                this.getModel().setValue("orgs", new Long[]{orgId});
                model.endInit();
                this.getView().updateView("orgs");
            }
        } else if ("orgs".equals(propertyName)) {//如果财务组织改变了
            DynamicObjectCollection orgs = (DynamicObjectCollection) value;
            // An empty org selection is ignored and leaves levels and date bounds as they were.
            if (orgs == null || orgs.size() <= 0) {
                return;
            }
            this.setItemLevel(this.getOrgId());
            resetDateRange();
        } else if ("booktype".equals(propertyName)) {
            resetDateRange();
        } else if ("datebegin".equals(propertyName)) {//日期改变了
            // The two date branches keep begin not after end: moving begin past end pulls end to
            // it, and moving end before begin pulls begin to it. Example: begin on the 10th with
            // end on the 5th sets end to the 10th.
            Date dateBegin = (Date) value;
            Date dateEnd = (Date) this.getModel().getValue("dateend");
            if (dateEnd == null || dateEnd.before(dateBegin)) {
                this.getModel().setValue("dateend", dateBegin);
            }
        } else if ("dateend".equals(propertyName)) {//日期改变了
            Date dateEnd = (Date) value;
            Date dateBegin = (Date) this.getModel().getValue("datebegin");
            if (dateBegin == null || dateBegin.after(dateEnd)) {
                this.getModel().setValue("datebegin", dateEnd);
            }
        } else if ("unshowinsidecf".equals(propertyName)) {//选择不查询内部现金流量时，去除只查询内部现金流量项
            // The two internal-cash-flow options exclude each other; the other box is cleared
            // without firing a change and then redrawn.
            model.beginInit();
            model.setValue("onlyshowinsidecf", false);
            model.endInit();
            this.getView().updateView("onlyshowinsidecf");
        } else if ("onlyshowinsidecf".equals(propertyName)) {//选择仅查询内部现金流量时，去除不查询内部现金流量
            model.beginInit();
            model.setValue("unshowinsidecf", false);
            model.endInit();
            this.getView().updateView("unshowinsidecf");
        } else if ("accounttable".equals(propertyName)) {//科目表改变了
            this.setComassistFields();
        }else if(FIELD_NAME.equals(propertyName)){
            // Clears the text input on the row whose dimension changed, then recomputes which rows
            // accept text.
            model.setValue("textinput", null, e.getChangeSet()[0].getRowIndex());
            this.setVisibleAssistEntry();
        }

        // Runs for every change with a non-null value, after the branches above.
        new CashFlowFormRptCurrencyHandler().handlePropertyChanged(e, getView());
    }

    private void resetDateRange() {
        // Sets the date picker's minimum to the begin date of the earliest start period kept in
        // the page cache; without one the minimum is left as it is.
        Optional<DynamicObject> minStartPeriodDynOptional = this.getMinStartPeriod();
        minStartPeriodDynOptional.ifPresent(
                periodDyn -> this.<DateRangeEdit>getControl("daterange")
                        .setMinDate(periodDyn.getDate("begindate"))
        );
    }

    /**
     * 清空辅助资料字段
     */
    protected void cleanComAssistValue() {
        // Clears every model field whose key starts with comassist, setting only those that
        // currently hold a value.
        Set<String> comAssistFields = this.getModel().getDataEntityType().getAllFields().keySet().stream()
                .filter(field -> field.startsWith("comassist"))
                .collect(Collectors.toSet());

        comAssistFields.forEach(comAssistField -> {
            Object value = this.getModel().getValue(comAssistField);
            if (Objects.nonNull(value)) {
                this.getModel().setValue(comAssistField, null); //将值清空
            }
        });
    }

    private void setDate(DynamicObject period) {
        // A null period leaves both dates unchanged.
        if (period == null) {
            return;
        }
        Date begindate = (Date) period.get("begindate");
        Date enddate = (Date) period.get("enddate");
        this.getModel().setValue("datebegin", begindate);
        this.getModel().setValue("dateend", enddate);
    }

    /**
     * 处理数据方案
     * @param gridPK
     * @param rowData
     * @param queryParam
     */
    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
        // Post-processes one batch of result rows in place: indenting, level-one numbering, row
        // numbers, blanking of repeated names and organizations, and non-leaf marking of rows that
        // cannot drill.
        logger.info("processRowData----start--rowData:"+rowData.size()+"gridPK:"+gridPK);
        FilterInfo filter = queryParam.getFilter();
        // With a view the page id comes from it; without one it comes from the pageId custom
        // parameter of the query.
        String pageId;
        if (this.getView() != null) {
            pageId = this.getView().getPageId();
            this.getOrgId();
            this.getEndPeriod(filter);
        } else {
            //无视图时从自定义参数中取值
            pageId = (String) queryParam.getCustomParam().get("pageId");
            long orgId = (long) queryParam.getCustomParam().get("orgId");
            long endPeriodId = (long) queryParam.getCustomParam().get("endPeriodId");
        }
        //用于处理项目名称、组织重复显示
        Map<String, String> accMap = new HashMap<>();
        accMap.put("number", "");
        if (existOrg(filter)) {
            accMap.put("orgid_id", "");
        }


        //已加序号的一级项目名称
        List<String> exportCfitemNames = (ArrayList) getCache(CashFlowFormRpt.EXPORT_ITEM_MAP,pageId,new ArrayList<String>());
        String cacheCount = this.cache.get(pageId+COUNT);
        //一级项目序号需要跨页连续
        boolean isFirstPageRows = !rowData.isEmpty() && rowData.get(0).getInt(FSEQ) == 1;
        int count=cacheCount!=null&&!isFirstPageRows?Integer.parseInt(cacheCount):0;
        for (DynamicObject obj : rowData) {
            //项目名称处理成树型显示
            setStyle(obj);
            //一级项目加上一、二、三等序号前缀
            count = setPrefixNumber(count, obj,exportCfitemNames);
            //行号取fseq
            obj.set("rownumber",obj.getInt(FSEQ));
            Map<String, Long> comassistVals = filter.getBoolean("showcomassist") ? this.getComassistVals(obj) :null;
            // In export mode the loop stops after numbering, so exported rows keep repeated names
            // and organizations and their leaf flags.
            if (getPageCache() != null && getPageCache().get(EXPORTEXCEL) != null) {
                continue;
            }
            for (Map.Entry<String, String> entry : accMap.entrySet()) {
                String key = entry.getKey();
                String newValue;
                //组织
                if ("orgid_id".equals(key)) {
                    // A repeated org id clears the row's orgid display field; the id itself is
                    // kept.
                    newValue = String.valueOf(obj.get(key));
                    if (entry.getValue().equals(newValue)) {
                        obj.set(key.replace("_id", ""), null);
                    }
                    //项目编码、项目名称
                } else {
                    // Rows without an item, such as totals, are skipped and the stored name stays
                    // that of the last item row.
                    if (obj.get("cfitemid") == null) {
                        //合计行不处理
                        continue;
                    }
                    // The name already carries indentation and any prefix, so only identical
                    // display names count as repeats; a repeat is replaced by an empty string.
                    newValue = String.valueOf(obj.get("name"));
                    if (entry.getValue().equals(newValue)) {
                        if (key.endsWith("_id")) {
                            obj.set(key.replace("_id", ""), null);
                        } else {
                            obj.set("name", "");
                        }
                    }
                }
                accMap.put(key, newValue);
            }
            // Rows with amounts that cannot drill are marked non-leaf, so any later isShowCFItem
            // check on the same row returns false.
            if (this.getView() != null && (obj.getBigDecimal("yearamount") != null || obj.getBigDecimal("amount") != null)) {
                String number = obj.getString("number");
                long assgrp = filter.getBoolean("showassist") ? obj.getLong("assgrp_id") : 0L;
                boolean isleaf = obj.getBoolean("isleaf");
                if (!isShowAccBal(obj.getString("number")) && !isShowCFItem(number, obj.getLong("orgid_id"), assgrp, isleaf,comassistVals,obj.getString("name"))) {
                    obj.set("isleaf", false);
                }
            }
        }
        // The counter is always saved for the next page; the exported names are saved only in
        // export mode.
        this.cache.put(pageId+COUNT,count+"");
        if(this.getPageCache()!=null && this.getPageCache().get(EXPORTEXCEL)!=null){
            putCache(EXPORT_ITEM_MAP,pageId, exportCfitemNames);
        }
        logger.info("processRowData----end");
    }

    /**
     * 查询前指定弹性组织字段
     *
     * @param queryParam
     */
    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        // Tells the query which field holds the flexible organization id.
        queryParam.getCustomParam().put("flexorgidfield", "flexorgid");
    }

    protected String[] getAssistValueType()
    {
        // Assist value types offered by this report.
        return new String[] { "1", "2", "3" };
    }

    /**
     * 处理多明细维度文本数据
     * @param model
     * @param i
     * @param item
     */
    protected void setAssistTxtValue(IDataModel model, int i,FilterItemInfo item) {
        // Whitespace-only text gives an empty set; any other text gives a one-element set with the
        // trimmed text.
        String value = (String) model.getValue("textinput", i);
        if (kd.bos.dataentity.utils.StringUtils.isEmpty(value.trim())) {
            item.setValue(new HashSet<>(0));
        } else {
            final Set<Object> idList = new HashSet<>();
            idList.add(value.trim());
            item.setValue(idList);
        }
    }

    private int setPrefixNumber(int count, DynamicObject obj,List<String> exportCfitemNames) {
        // Only level-one rows get a prefix, and a name already prefixed in this export is skipped
        // without using a number. The prefix is added only when the name does not already hold it
        // minus its last character, and the original name is then recorded; the counter advances
        // even when nothing is added.
        String oldName = obj.getString("name");
        if (obj.getInt("level") == 1) {
            if(exportCfitemNames.contains(oldName)){
                return count;
            }
            String newPrefix = getNumber(count++);
            int length = newPrefix.length();
            if (!oldName.contains(newPrefix.substring(0, length - 1))) {
                obj.set("name", newPrefix + oldName);
                exportCfitemNames.add(oldName);
            }
        }
        return count;
    }

    private static boolean existOrg(FilterInfo filter) {
        // True when the filter asks for organizations to be shown as a column.
        return filter.getBoolean("showorg");
    }

    private void setStyle(DynamicObject obj) {
        // Indents the name by eight spaces per level below one. Example: level 3 gets 16 leading
        // spaces, level 1 none.
        int level = obj.getInt("level");
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < level; i++) {
            sb.append("        ");
        }
        sb.append(obj.getString("name"));
        obj.set("name", sb.toString());
    }

    private String getNumber(int i) {
        // Wraps around the 39 prefixes. Example: count 40 gives index 40 % 39 = 1, the second
        // prefix.
        return this.numberPrefixes[i % this.numberPrefixes.length];
    }

    private void setComassistFields() {
        // Adjusts the common-assist filter fields to the group of the selected assist type and
        // clears their old values; an empty group leaves the fields unchanged.
        ICommonAssistService commonAssistService = (ICommonAssistService) BDGLServiceFactory.getService(ICommonAssistService.class);
        CommonAssistGroup commonAssistGroup = commonAssistService.getGroup((String) this.getModel().getValue("commonassisttype"));
        if (commonAssistGroup.isNotEmpty()) {
            CommonAssistHelper.modifyCommonAssistGroupFields(commonAssistGroup, this.getView());
            this.cleanComAssistValue();
        }
    }

    /**
     * 函数需要根据传递进来的结果类型反序列化结果
     * @param cacheKey 关键字
     * @param pageId 页面id
     * @param result 结果类型，反序列化需要的值
     * @return
     */
    private Object getCache(String cacheKey, String pageId, Object result) {
        // Reads the page-scoped entry as JSON and deserializes it into the class of the default
        // passed in; an empty entry returns the default itself.
        String cacheValue = this.cache.get(pageId + cacheKey);
        if (StringUtils.isNotEmpty(cacheValue)) {
            result = SerializationUtils.fromJsonString(cacheValue, result.getClass());
        }
        return result;
    }

    private void putCache(String cacheKey, String pageId, Object value){
        // Empty values are not written, so an entry from an earlier write stays in place.
        if(ObjectUtils.isEmpty(value)){
            return ;
        }
        this.cache.put(pageId + cacheKey, SerializationUtils.toJsonString(value));
    }

    private long getEndPeriod(FilterInfo filter) {
        // Period mode uses endperiod directly; date mode looks up the period of the given type
        // containing dateend, and 0 is returned when none is found.
        long period = 0L;
        if (filter.getBoolean("isquerybyperiod")) {
            period = filter.getLong("endperiod");
        } else {
            Long periodTypeId = filter.getLong("periodtype");
            Date endDate = filter.getDate("dateend");
            final DynamicObject dyn = GLUtil.getPeriodByDate(endDate, periodTypeId);
            if (dyn != null) {
                period = dyn.getLong("id");
            }
        }
        return period;
    }

    /**
     * 设置多明细维度分录行是否显示
     */
    private void setVisibleAssistEntry() {
        // Rows whose dimension takes manual text get the text cell enabled and the value cell
        // disabled; other rows with a dimension get the value cell enabled. The text column is
        // shown only when at least one row takes manual text.
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        int size = model.getEntryRowCount("entryentity");
        boolean isManualAssist = false;
        //按维度值类型设置行字段是否可编辑
        for (int i = 0; i < size; i++) {
            DynamicObject fieldNameDyn = (DynamicObject)model.getValue(FIELD_NAME,i);
            if (fieldNameDyn != null) {
                if (AssistValueType.isManualTxt(fieldNameDyn.getString("valuetype"))) {
                    isManualAssist = true;
                    view.setEnable(true, i, new String[] { "textinput" });
                    view.setEnable(false, i, new String[] { "value" });
                }else{
                    view.setEnable(true, i, new String[] { "value" });
                }
            }
        }
        view.setVisible(isManualAssist, new String[] { "textinput" });
    }

    /**
     * 获取所有的下级项目长编码
     *
     * @param longNumber
     * @return
     */
    private Set<String> getAllSubLongNumber(String longNumber) {
        // Queries the long numbers of all cash flow items below the given one, matching the given
        // long number followed by @, within the base data visible to the filter's org.
        ReportQueryParam param = this.getQueryParam();
        FilterInfo filterInfo = param.getFilter();
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("gl_cashflowitem", filterInfo.getLong("org"));
        DynamicObjectCollection coll = QueryServiceHelper.query("gl_cashflowitem",
                "longnumber",
                new QFilter[]{baseDataFilter,new QFilter("longnumber","like",longNumber+"@%")});
        return coll.stream()
                .map(m -> m.getString("longnumber"))
                .collect(Collectors.toSet());
    }


    public Long getParentOrg() {
        // The parent organization comes from the page cache under _parentOrg; a blank entry gives
        // 0.
        String parentOrg = this.getPageCache().get("_parentOrg");
        if (kd.bos.dataentity.utils.StringUtils.isBlank(parentOrg)) {
            return 0L;
        } else {
            return Long.valueOf(parentOrg);
        }
    }
}
