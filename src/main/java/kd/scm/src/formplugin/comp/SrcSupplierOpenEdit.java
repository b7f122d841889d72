/*
 * Drives an embedded supplier bid-opening entry page. Before binding it caches the parent view in
 * SrcAppCache under this page's id. After binding it loads the parent project's
 * src_bidopensupplier rows into this form and locks the opening type and rank when an opening
 * record already exists for a parent in SAVE status. It then hides supplier names by parentid and
 * clears the changed flag. After save or submit, SrcBidOpenFacade.saveSupOpenData is called with
 * the parent view.
 */
package kd.scm.src.formplugin.comp;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.bidopen.SrcBidOpenFacade;
import kd.scm.src.common.util.SrcAppCache;

/**
 * @Description: 供应商开标插件
 */
public class SrcSupplierOpenEdit extends AbstractBillPlugIn {
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView parentView = this.getView().getParentView();
        if (null != parentView) {
            // The cache entry is keyed by this page's id under "src_supplier_open", so it can be
            // found again from the page id alone.
            SrcAppCache.put("src_supplier_open", this.getView().getPageId(), parentView);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }
        // 加载供应商开标分录数据
        this.loadCompEntryData(parentView);

        // 锁定供应商开标分录项
        this.setEnableFalse(parentView);

        // 按项目隐藏供应商名称
        SrcBidOpenFacade.hideSupplierName(this.getView(), PdsCommonUtils.object2Long(this.getModel().getValue("parentid")));

        // Loading and locking change the model in code, and clearing the flag keeps the form from
        // counting as edited by the user.
        this.getModel().setDataChanged(false);
    }
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "save":
            case "submit":
                // Save and submit both persist the supplier opening data through the parent view.
                SrcBidOpenFacade.saveSupOpenData(this.getView().getParentView());
                break;
            default:
                break;
        }
    }

    /**
     * 加载编辑视图开标分录数据
     */
    private void loadCompEntryData(IFormView parentView) {

        DynamicObject projectObj = parentView.getModel().getDataEntity(true);
        long projectId = SrmCommonUtil.getPkValue(projectObj);

        QFilter qfilter = new QFilter("billid", "=", projectId);

        // The second argument is true for every parent except src_aptitudeaudit.
        SrcBidOpenFacade.addSupplierOpenFilter(qfilter,
                !"src_aptitudeaudit".equals(parentView.getEntityId()));

        // 设置不加载的字段
        Set<String> excFields = new HashSet<>();
        // id and seq are left out, so the loaded rows do not take the source records' keys or
        // order.
        excFields.add("id");
        excFields.add("seq");
        TemplateUtil.loadCompEntryData(this.getView(), "src_bidopensupplier", qfilter, excFields, "rank");
    }

    /**
     * 暂存状态下已存在开标记录时，锁定开标方式和排名
     */
    private void setEnableFalse(IFormView parentView) {
        // Only a parent in SAVE status can be locked. In any other status both fields keep
        // whatever state they already have.
        if (parentView.getModel().getValue("billstatus").equals(BillStatusEnum.SAVE.getVal())) {
            QFilter filters = new QFilter("billid", "=", parentView.getModel().getDataEntity().getPkValue());

            // A record counts as opened when any one of the aptitude, technical or business
            // opening flags is "1".
            QFilter openFilter = new QFilter("isaptopen", "=", "1");
            openFilter.or("istecopen", "=", "1");
            openFilter.or("isbizopen", "=", "1");
            filters.and(openFilter);

            boolean operated = QueryServiceHelper.exists("src_supplieropen", filters.toArray());

            if (operated) {
                this.getView().setEnable(Boolean.FALSE, new String[]{"supopentype"});
                this.getView().setEnable(Boolean.valueOf(false), -1, new String[]{"rank"});
            }
        }
    }
}
