/*
 * Plugin for the project-publish form of a tender purchasing project. Before binding, it shows the
 * notice-supplier bar item only when invitation is enabled by parameter, and lets the package
 * utility set the create-package button. Bar clicks open this project's purchase list in edit mode
 * or the notice-supplier dialog. The createpackage operation builds a package, and a successful
 * audit reminds the user to send invitations.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.scm.common.util.BillFormUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsParameterUtils;
import kd.scm.src.common.util.SrcNoticeSupUtil;
import kd.scm.src.common.util.SrcPackageUtil;

/**
 * 招标采购项目： 项目发布表单插件
 *
 */
public class SrcBidPublishEdit extends AbstractBillPlugIn {
    /**
     * Toolbar item keys compared in beforeItemClick; the notice-supplier key is also the control
     * hidden or shown in beforeBindData.
     */
    private static final String BAR_PUR_LIST = "barpurlist";
    private static final String BAR_NOTICESUP = "bar_noticesup";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);   
        setVisibleNoticeSup();
        // 如果是多包，则【创建标包】按钮可见，否则不可见
        SrcPackageUtil.setCreatePackageVisible(getView());
    }

    private void setVisibleNoticeSup() {
        getView().setVisible(PdsParameterUtils.isInviteByParam(this.getModel()), new String[] { BAR_NOTICESUP });
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String key = evt.getItemKey();
        if (BAR_PUR_LIST.equals(key)) {
            // The purchase list is opened in a new main tab with this bill's primary key,
            // converted to long, as its id.
            long obj = PdsCommonUtils.object2Long(getModel().getDataEntity().getPkValue());
            this.getView().showForm(BillFormUtil.assembleShowBillFormParam("src_purlist", ShowType.MainNewTabPage, OperationStatus.EDIT, obj, null, null));
        }else if(BAR_NOTICESUP.equals(evt.getItemKey())){
			// The whole current bill entity is handed to the notice-supplier dialog.
			DynamicObject obj = this.getModel().getDataEntity();
			SrcNoticeSupUtil.showNoticeSup(obj, this.getView());
            return;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String opKey = afterDoOperationEventArgs.getOperateKey();
        switch (opKey) {
            case "createpackage":
                // The package is built from this bill's current data entity.
                SrcPackageUtil.createPackage(getView(), getModel().getDataEntity());
                break;
            case "audit":
                OperationResult result = afterDoOperationEventArgs.getOperationResult();
                // The reminder appears only when the audit succeeded, invitation is enabled by
                // parameter, and isneedinvite is not "2"; a null result shows nothing.
                if (null != result && result.isSuccess() && PdsParameterUtils.isInviteByParam(this.getModel())
                        && !"2".equals(getModel().getDataEntity().getString("isneedinvite"))) {
                    // The text says the bid was published and invitations must be sent promptly,
                    // otherwise suppliers cannot bid.
                    String message = ResManager.loadKDString("发标成功，请及时发送邀请函，否则供应商将无法投标。", "SrcBidPublishEdit_2", "scm-src-formplugin", new Object[0]);
                    SrcNoticeSupUtil.notifySupplier(this.getView(), getModel().getDataEntity(), opKey, null, message);
                }
                break;
            default:
        }
    }
}
