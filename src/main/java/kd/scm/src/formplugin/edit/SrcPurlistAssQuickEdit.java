/*
 * Runs the quick purchase-list page. After binding it builds the page data through
 * SrcPurListUtil.quickBuildPurListData and logs the elapsed milliseconds. On save under a
 * src_decision parent it first validates entry rows that share material and supplier. After that
 * save it updates the project's bid-open status from this form's parentid.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.BizLog;
import kd.scm.common.util.LowTimer;
import kd.scm.src.common.bidopen.SrcBidOpenFacade;
import kd.scm.src.common.util.SrcPurListUtil;

/**
 * 采购清单基础页面插件
 *
 */
public class SrcPurlistAssQuickEdit extends AbstractBillPlugIn {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        LowTimer timer = new LowTimer();
        SrcPurListUtil.quickBuildPurListData(getView());
        BizLog.log("###afterBindData costtime:" + timer.msValue());
    }

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only the "save" key triggers the check; every other operation passes through unchanged.
        String source = ((AbstractOperate) args.getSource()).getOperateKey();
        switch (source) {
        case "save":
            this.setOnlySupProportion();
            break;
        default:
            break;
        }
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String source = afterDoOperationEventArgs.getOperateKey();
        switch (source) {
            case "save": {
                IFormView parentView = this.getView().getParentView();
                if (Objects.isNull(parentView)) {
                    // Without a parent view nothing follows a save.
                    return;
                }

                // 同步更新项目开标状态
                if (Objects.equals("src_decision", parentView.getEntityId())) {
                    // The project is identified by this form's parentid, not by a field of the
                    // parent view.
                    SrcBidOpenFacade.setProjectOpenStatus(this.getModel().getDataEntity().getLong("parentid"));
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 定标时校验物料相同、供应商相同的分录行
     */
    private void setOnlySupProportion() {
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }

        String entityId = parentView.getEntityId();
        if (!"src_decision".equals(entityId)) {
            return;
        }

        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        // The check gets the live entry collection of this model, as it stands just before saving.
        SrcPurListUtil.validatorMaterialNaneSupplier(entryEntity);

    }
}
