/*
 * Template of the general ledger's report forms. It keeps the report's organisation: the default
 * org on a new form, the account books of the chosen orgs (of the orgs below a virtual org when it
 * keeps none) and what follows from them (book defaults, the org type, the parent org and the
 * earliest start period in the page cache), and it hands the org and end period to the query.
 * Subclasses may keep the org in another field through the four org hooks.
 */
package kd.fi.gl.report;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IPageCache;
import kd.bos.form.field.BasedataEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.util.GLUtil;

public class GLRptTemplatePlugin extends AbstractReportFormPlugin {
    private static final String ORG = "org";
    private static final String BOOK_TYPE = "booktype";

    protected BasedataEdit getOrgEdit() {
        return this.getControl(ORG);
    }

    protected List<Long> getOrgValue() {
        List<Long> result = new ArrayList<>();
        DynamicObject org = (DynamicObject) getModel().getValue(ORG);
        if (org != null) {
            result.add(org.getLong("id"));
        }
        return result;
    }

    protected void setDefaultOrg(Long orgId) {
        getModel().setValue(ORG, orgId);
    }

    protected List<Long> getFilterOrg(FilterInfo filterInfo) {
        List<Long> result = new ArrayList<>();
        DynamicObject org = filterInfo.getDynamicObject(ORG);
        if (org != null) {
            result.add(org.getLong("id"));
        }
        return result;
    }

    /** The first chosen org, 0 when none. */
    public long getOrgId() {
        List<Long> orgIds = getOrgValue();
        return orgIds.isEmpty() ? 0L : orgIds.get(0);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        setDefaultOrg(RequestContext.get().getOrgId());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        if (name.equals(getOrgEdit().getKey())) {
            setBookDefaults(getMemberBooks());
            refreshOrgState();
        } else if (BOOK_TYPE.equals(name)) {
            refreshOrgState();
        }
    }

    @Override
    public void afterSetModelValue(DynamicObject scheme) {
        super.afterSetModelValue(scheme);
        refreshOrgState();
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        beforeQuerySetParam(queryParam);
        return true;
    }

    /** Hands the page id, the org and the end period to the query, for a run without a view. */
    protected void beforeQuerySetParam(ReportQueryParam queryParam) {
        FilterInfo filter = queryParam.getFilter();
        Map<String, Object> params = queryParam.getCustomParam();
        params.put("pageId", getView().getPageId());
        List<Long> orgIds = getFilterOrg(filter);
        params.put("orgId", orgIds.isEmpty() ? 0L : orgIds.get(0));
        long endPeriodId = 0L;
        if (filter.getBoolean("isquerybyperiod")) {
            endPeriodId = filter.getLong("endperiod");
        } else {
            DynamicObject period = GLUtil.getPeriodByDate(filter.getDate("dateend"), filter.getLong("periodtype"));
            if (period != null) {
                endPeriodId = period.getLong("id");
            }
        }
        params.put("endPeriodId", endPeriodId);
    }

    /**
     * The account books of the chosen orgs for the chosen book type; when none of them keeps a
     * book, those of the orgs below them in the org view.
     */
    private DynamicObjectCollection getMemberBooks() {
        List<Long> orgIds = getOrgValue();
        DynamicObjectCollection books = queryBooks(orgIds);
        if (books.isEmpty() && !orgIds.isEmpty()) {
            DynamicObject orgView = (DynamicObject) getModel().getValue("orgview");
            Set<Long> children = new HashSet<>();
            for (Long orgId : orgIds) {
                children.addAll(AccSysUtil.getChildOrgsByView(orgId, orgView == null ? 0L : orgView.getLong("id"), getView().getEntityId()));
            }
            books = queryBooks(children);
        }
        return books;
    }

    private DynamicObjectCollection queryBooks(Collection<Long> orgIds) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("org", "in", orgIds));
        DynamicObject bookType = (DynamicObject) getModel().getValue(BOOK_TYPE);
        if (bookType != null) {
            filters.add(new QFilter(BOOK_TYPE, "=", bookType.getLong("id")));
        }
        return QueryServiceHelper.query("gl_accountbook", "org,booktype,periodtype,accounttable,startperiod,curperiod,basecurrency",
                filters.toArray(new QFilter[0]), "org");
    }

    /** Book type (when empty), period type, account table and start period from the first book. */
    private void setBookDefaults(DynamicObjectCollection books) {
        if (books.isEmpty()) {
            return;
        }
        DynamicObject book = books.get(0);
        IDataModel model = getModel();
        if (model.getValue(BOOK_TYPE) == null) {
            model.setValue(BOOK_TYPE, book.getLong(BOOK_TYPE));
        }
        model.setValue("periodtype", book.getLong("periodtype"));
        model.setValue("accounttable", book.getLong("accounttable"));
        model.setValue("startperiod", book.getLong("curperiod"));
    }

    /** The parent org, the earliest start period and the org type, from the member books. */
    private void refreshOrgState() {
        DynamicObjectCollection books = getMemberBooks();
        long orgId = getOrgId();
        IPageCache pageCache = getPageCache();
        pageCache.put("_parentOrg", String.valueOf(orgId));
        books.stream().mapToLong(b -> b.getLong("startperiod")).min().ifPresentOrElse(
                id -> pageCache.put("_minPeirodId", String.valueOf(id)), () -> pageCache.remove("_minPeirodId"));
        OrgType orgType;
        if (getOrgValue().size() == 1 && books.stream().anyMatch(b -> b.getLong(ORG) == orgId)) {
            orgType = OrgType.ENTITY;
        } else if (books.stream().map(b -> b.getLong("basecurrency")).distinct().count() > 1) {
            orgType = OrgType.VIRTUAL_M;
        } else {
            orgType = OrgType.VIRTUAL;
        }
        getModel().setValue("orgtype", orgType.getValue());
    }
}
