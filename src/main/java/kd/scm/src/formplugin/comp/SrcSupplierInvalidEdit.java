/*
 * Fills a supplier invalidation selection form from its parent view. On new data it loads the
 * non-discarded src_bidopensupplier records of the parent's project, narrowed to the parent's
 * supplier when one is set. Those records replace the entryentity rows, with each grid column
 * copied by property name. Before binding it copies the project's multi-package flag and sets
 * issupplier when the parent names a supplier.
 */
package kd.scm.src.formplugin.comp;

import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * <p>作废供应商选择表单插件.</p>
 */
public class SrcSupplierInvalidEdit extends AbstractBillPlugIn {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView parentView = SrcBidChangeUtil.getParentView(this.getView());
        if (parentView == null) {
            return;    
        }
        DynamicObject dataEntity = parentView.getModel().getDataEntity();
        // The multi-package flag is read through the parent's project reference and stored on this
        // form.
        boolean isMultiPackage = dataEntity.getBoolean("project.ismultipackage");
        this.getModel().setValue("ismultipackage", isMultiPackage);

        // 供应商不能变
        if (this.getSupplierId() > 0) {
            this.getModel().setValue("issupplier", true);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
                
        IFormView parentView = SrcBidChangeUtil.getParentView(this.getView());
        if (parentView == null) {
            return;
        }

        DynamicObject dataEntity = parentView.getModel().getDataEntity();
        // 项目id
        long projectId = SrmCommonUtil.getPkValue(dataEntity.getDynamicObject("project"));
        long supplierId = SrmCommonUtil.getPkValue(dataEntity.getDynamicObject("supplier"));

        // 加载视图数据界面
        this.loadVieEntryData(projectId, supplierId);
    }

    /**
     * <p>加载视图数据界面数据.</p>
     * 
     * @param projectId
     * @param supplierId 
     */
    private void loadVieEntryData(long projectId, long supplierId) {

        String selectFields = DynamicObjectUtil.getSelectfields("src_bidopensupplier", true);
        // Records are matched by billid equal to the project id, and discarded records ("1") are
        // excluded.
        QFilter qfilter = new QFilter("billid", "=", projectId);
        qfilter.and("isdiscard", "=", "0");
        if (supplierId > 0) {
            qfilter.and("supplier", "=", supplierId);
        }

        // 查询数据
        DynamicObject[] tenderRows = BusinessDataServiceHelper.load("src_bidopensupplier",
                selectFields, qfilter.toArray());
        // When nothing matches, the method returns before clearing, so existing entry rows are
        // left as they were.
        if (tenderRows == null || tenderRows.length == 0) {
            return;
        }

        // 清空视图允许作废分录数据
        AbstractFormDataModel model = (AbstractFormDataModel)this.getView().getModel();
        // Clears the entry first so that reloading does not stack new rows on top of old ones.
        model.deleteEntryData("entryentity");

        // 加载开标供应商数据到分录
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        // The grid's own column keys decide which properties are copied from each source record.
        List<String> properties = DynamicObjectUtil.getContainerProperties(entryGrid);
        TableValueSetter ts = new TableValueSetter();
        for (int i = 0; i < tenderRows.length; i++){
            DynamicObject row = tenderRows[i];
            for (String pro : properties){
                try {
                    // srcentryid receives the source record's primary key, which links each row
                    // back to its bid-open supplier record.
                    if (pro.equals("srcentryid")) {
                        ts.set("srcentryid", row.getPkValue(), i);
                    } else {
                        // Reference values are stored as their primary keys rather than as whole
                        // objects.
                        if (row.get(pro) instanceof DynamicObject) {
                            ts.set(pro, row.getDynamicObject(pro).getPkValue(), i);
                        } else {
                            ts.set(pro, row.get(pro), i);
                        }
                    }
                } catch (Exception ex) {
                    // A failure on one property is logged and skipped, so only that cell stays
                    // empty and the rest of the row still loads.
                    BizLog.log(ex.getMessage());
                }
            }
        }
        // Every row collected in ts, indexed in step with tenderRows, is created in one batch
        // call.
        model.batchCreateNewEntryRow("entryentity", ts);

    }
    
    /**
     * <p>获取单据中供应商ID.</p>
     * 
     * @return long
     */
    private long getSupplierId() {
        DynamicObject dataEntity = this.getView().getParentView().getModel().getDataEntity();
        return SrmCommonUtil.getPkValue(dataEntity.getDynamicObject("supplier"));
    }
}
