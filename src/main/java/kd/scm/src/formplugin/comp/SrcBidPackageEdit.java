/*
 * Binds a bid package form to its parent project view and drives the package's purlist lookups
 * from it. When data binds, the parent view is cached under this form's entity id and page id. On
 * the "query" operation, the purlist ids from the selected entry rows open a filtered list page.
 * The "purlist" F7 picker is limited to rows of the parent project, and purlist ids already used
 * on any entry row are left out unless the bill allows repeats.
 */
package kd.scm.src.formplugin.comp;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.src.common.util.SrcAppCache;

/**
 * 标包
 */
public class SrcBidPackageEdit extends AbstractBillPlugIn implements BeforeF7SelectListener{

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // A form opened without a parent view caches nothing, so later lookups for this page find
        // no entry.
        IFormView parentView = getView().getParentView();
        if(parentView == null){
            return;
        }
        // The key pairs the entity id with the page id, so each open instance of this form maps to
        // its own parent view.
        SrcAppCache.put(getView().getEntityId(), getView().getPageId(), parentView);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        FormOperate operate = (FormOperate) evt.getSource();
        String key = operate.getOperateKey();
        switch (key) {
            case "query":
                purlistQuery();
                break;
            default:
                break;
        }
    }

    /**
     * 拟采需求查询
     */
    public void purlistQuery(){

        EntryGrid entryGrid = (EntryGrid)this.getView().getControl("entryentity");
        // An empty selection leaves the set empty, which leads to the tip notification below.
        int[] selectIndexs = entryGrid.getSelectRows();
        IDataModel model = this.getView().getModel();
        DynamicObject row;
        // 存储所有选中分录的拟采需求
        Set<Long> purlistSet = new HashSet<>();
        for(int index = 0; index < selectIndexs.length; index++){
            row = model.getEntryRowEntity("entryentity", selectIndexs[index]);
            // Because purlist is a multi-basedata field, one row can add several ids, and an id
            // shared by two selected rows is stored once in the set.
            purlistSet.addAll(MultiBasedataUtils.getBasedataIdSet(row, "purlist"));
        }

        // 拟采集合作为查询参数
        if(purlistSet.size() > 0){
            // The list page gets the purlist ids together with billtype "1", and it opens in a new
            // main tab.
            QFilter qfilter = new QFilter("purlist", "in", purlistSet);
            qfilter.and("billtype", "=", "1");
            OpenFormUtils.openListPage(this.getView(), "src_purlistquery", ShowType.MainNewTabPage, null, qfilter, null);
        }else{
            // This tip also shows when rows are selected but none of them holds a purlist value.
            this.getView().showTipNotification(ResManager.loadKDString("请选择要查看的标包。", "SrcBidPackageEdit_0", "scm-src-formplugin", new Object[0]));
        }
    }

    @Override
    public void registerListener(EventObject e) {
        // The control may be missing from the layout, so the listener is only added when it
        // exists.
        BasedataEdit purlist = (BasedataEdit) this.getView().getControl("purlist");
        if (null != purlist) {
            purlist.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String key = evt.getProperty().getName();
        switch (key) {
            case "purlist":
                IFormView parentView = this.getView().getParentView();
                if(parentView == null){
                    // Without a parent there is no project id to filter on, so the picker is
                    // cancelled rather than shown unfiltered.
                    evt.setCancel(true);
                    break;
                }
                // The parent form's primary key serves as the project id for the picker filter.
                long projectId = SrmCommonUtil.getPkValue(parentView.getModel().getDataEntity());
                QFilter qfilter = new QFilter("project", "=", projectId);
                qfilter.and("billtype", "=", "1");
                // A null result means repeats are allowed, and then only the project and billtype
                // conditions apply.
                Set<Long> excluPurlistIds = getExcluPurlistIds(evt);
                if(null != excluPurlistIds && excluPurlistIds.size() > 0){
                    qfilter.and("purlist", "not in", excluPurlistIds);
                }
                // The combined filter becomes the list filter of the picker that is about to open.
                ListShowParameter showParameter = (ListShowParameter)evt.getFormShowParameter().getShowParameter();
                showParameter.getListFilterParameter().setFilter(qfilter);
                break;
            default:
                break;
        }
    }

    /**
     * 获取拟采需求ID
     */
    public Set<Long> getExcluPurlistIds(BeforeF7SelectEvent evt) {
        // When isallowrepeat is true this returns null rather than an empty set, and the caller
        // checks for both.
        if(this.getModel().getDataEntity().getBoolean("isallowrepeat")){
            return null;
        }
        Set<Long> excluPurlistIds = new HashSet<>();
        // Every entry row is scanned, including the one being edited, so its own current purlist
        // values are excluded as well.
        for (int i = 0; i < this.getModel().getEntryRowCount("entryentity"); i++) {
            excluPurlistIds.addAll(MultiBasedataUtils.getBasedataIdSet(this.getModel().getEntryRowEntity("entryentity", i), "purlist"));
        }
        return excluPurlistIds;
    }
}
