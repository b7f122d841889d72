/*
 * Shows one bid assessment bill's supplier quote rows and caches them after a save. Before
 * binding, the entry grid is rebuilt from src_bidassess_biz rows whose billid is this bill's
 * primary key, copying only the properties that appear as grid columns. After binding, supplier
 * names are hidden, the other-score field is set up, and basevalue is locked unless the parent's
 * settings call for a manual base value. After a save, the entry rows are placed in PdsObjectPools
 * under a key built from the bill id, entity name and field name.
 */
package kd.scm.src.formplugin.comp;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.entity.PdsObjectPools;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.bidopen.SrcBidOpenFacade;
import kd.scm.src.common.bidopen.SrcBidOpenUtils;

/**
 * 供应商报价清单环节
 *
 */
public class SrcBidassessBizsumEdit extends AbstractBillPlugIn {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 隐藏供应商
        long billid = PdsCommonUtils.object2Long(getModel().getValue("parentid"));
        // The bill id passed here comes from the parentid field, not from this bill's own key.
        SrcBidOpenFacade.hideSupplierName(getView(), billid);
        PdsCommonUtils.isEnableOthRatio(getView(), "othscore");
        // Without a parent view the manual base value check is skipped, and basevalue keeps
        // whatever enablement the layout gives it.
        IFormView parentView = this.getView().getParentView();
        if (null == parentView) {
            return;
        }
        // 判断是否为人工基准值
        if (!SrcBidOpenUtils.isManualBidBaseValue(parentView.getModel().getDataEntity(), getModel().getDataEntity().getDynamicObject("scheme"))) {
            // 若非人工基准值, 则基准值不可编辑
            this.getView().setEnable(false, -1, "basevalue");
        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // The entries are rebuilt before binding so the grid shows the queried rows and not the
        // stored ones.
        createNewEntryRow();
    }

    private void createNewEntryRow() {
        // A primary key of 0 skips the load entirely.
        long projectId = SrmCommonUtil.getPkValue(getModel().getDataEntity());
        if (projectId == 0) {
            return;
        }
        String selectFields = DynamicObjectUtil.getSelectfields("src_bidassess_biz", true);
        QFilter qFilter = new QFilter("billid", "=", projectId);
        // Sorting by rank, then by id descending, sets the order of the grid rows and the index of
        // each row.
        DynamicObjectCollection rows = QueryServiceHelper.query("src_bidassess_biz", selectFields, new QFilter[] { qFilter }, "rank,id desc");
        // When nothing is found, the existing entry rows are left as they are, because the delete
        // below is never reached.
        if (rows == null || rows.size() == 0) {
            return;
        }

        AbstractFormDataModel model = ((AbstractFormDataModel) this.getModel());
        // The old rows are cleared before the batch insert so a rebind does not duplicate them.
        model.deleteEntryData("entryentity");
        EntryGrid entryGrid = (EntryGrid) this.getView().getControl("entryentity");
        // Only properties that exist as grid columns are copied from each query row.
        List<String> properties = DynamicObjectUtil.getContainerProperties(entryGrid);
        TableValueSetter ts = new TableValueSetter();
        int index = 0;
        for (DynamicObject row : rows) {
            for (String pro : properties) {
                try {
                    // Reference values are set by id. For example, a supplier column receives the
                    // value read from "supplier.id".
                    if (row.get(pro) instanceof DynamicObject) {
                        ts.set(pro, row.getLong(pro + ".id"), index);
                    } else {
                        ts.set(pro, row.get(pro), index);
                    }
                } catch (Exception e) {
                    BizLog.log("###exception:" + e.getMessage());
                }
            }
            // The entry id is set from the query row's primary key, so each grid row carries the
            // id of its source row.
            ts.set("id", row.getPkValue(), index);
            index++;
        }
        // All rows collected in the setter are created in one batch call.
        model.batchCreateNewEntryRow("entryentity", ts);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        switch (opKey) {
            case "save":
                save2ObjectPool();
                break;
            default:
                break;
        }
    }

    protected void save2ObjectPool() {
        IFormView parentView = getView().getParentView();
        // With a parent whose base value is not manual, nothing is cached. With no parent view at
        // all, the caching goes ahead.
        if (null != parentView && !SrcBidOpenUtils.isManualBidBaseValue(parentView.getModel().getDataEntity(), getModel().getDataEntity().getDynamicObject("scheme"))) {
            return;
        }
        DynamicObjectCollection rows = getModel().getEntryEntity("entryentity");
        // 若rows为0
        if (rows.size() == 0) {
            return;
        }

        /**
         * key:
         * 供应商:ID+包:ID+明细编号:ID
         */
        Map<String, DynamicObject> valueMap = rows.stream()
                .collect(Collectors.groupingBy(e -> String.valueOf(e.getLong("supplier.id")) + '|' + String.valueOf(e.getLong("package.id")) + '|'
                        + String.valueOf(e.getLong("purlist.id")), Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
        // 单据ID_表名_字段名
        String key = new StringBuilder().append(String.valueOf(PdsCommonUtils.object2Long(getModel().getDataEntity().getPkValue()))).append('_').append("src_bidassess_bizsum")
                .append('_').append("basevalue").toString();
        // The value map keeps the first grid row for each supplier|package|purlist id triple, for
        // example "1001|2002|3003". For bill 123 the pool key is
        // "123_src_bidassess_bizsum_basevalue".
        PdsObjectPools.putInstance(key, valueMap);
    }
}
