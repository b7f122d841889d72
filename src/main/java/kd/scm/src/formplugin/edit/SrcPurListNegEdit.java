/*
 * Handles the negotiation material edit page embedded in a parent bill page. Before binding it
 * caches the parent view under "src_negotiatebill" keyed by this page id, and after binding it
 * fills defaults through SrcNegotiateFacade. Before an operation runs, it validates and cancels
 * with a message on failure: autoaddnegbill first prepares data and then falls into the addnegbill
 * verification, viewnegbill requires an existing last-round negotiation bill, and save and submit
 * run the facade's pre-save handling. After a successful operation, it either creates the
 * negotiation bill or opens the latest one in a new tab.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.scm.common.util.OpenFormUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.src.common.util.SrcAppCache;
import kd.scm.src.common.util.SrcNegotiateUtil;
import kd.scm.src.formplugin.negotiate.SrcNegotiateFacade;

/**
 *
 * 说明：竞谈物料插件，编辑页面
 */
public class SrcPurListNegEdit extends AbstractBillPlugIn {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // The parent view is stored before binding so later lookups by this page id can reach it.
        SrcAppCache.put("src_negotiatebill", getView().getPageId(), getView().getParentView());
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        IFormView view = getView();
        IFormView parentView = view.getParentView();
        // Without a parent page, no defaults are filled.
        if (parentView == null) {
            return;
        }
        SrcNegotiateFacade.setDefaultValue(view, null);
    }

    /**
     * 按钮操作前调用
     * @param args
     */
    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        IFormView view = getView();
        
        IFormView parentView = view.getParentView();
        if (parentView == null) {
            // With no parent, every check below is skipped and the operation goes ahead
            // uncancelled.
            return;// 无父页面时直接返回
        }
        
        ExtPluginContext context = null;
        switch (operateKey) {
        case "autoaddnegbill":
            context = SrcNegotiateFacade.prepareData(view, operateKey);
            if(!context.isSucced()){
                args.setCancel(true);
                view.showMessage(ResManager.loadKDString("添加议价失败", "SrcPurListNegEdit_14", "scm-src-formplugin",
                        new Object[0]), context.getMessage().toString(), MessageTypes.Default);
                // On a failed preparation this break skips the verification. On success there is
                // no break, so control falls into the addnegbill case.
                break;
            }
            // 准备数据成功后继续执行添加议价校验
        case "addnegbill":
            // The verification result replaces the preparation context, so only the verification
            // decides whether the operation is cancelled.
            context = SrcNegotiateFacade.addNegBillVerify(view, operateKey);
            if (!context.isSucced()) {
                args.setCancel(true);
                view.showMessage(ResManager.loadKDString("添加议价失败", "SrcPurListNegEdit_14", "scm-src-formplugin",
                        new Object[0]), context.getMessage().toString(), MessageTypes.Default);
            }
            break;
        case "viewnegbill":// 查看议价
            // The helper cancels the operation itself when no negotiation bill exists.
            viewNegBillVerify(args);
            
            break;
        case "save":
        case "submit":
            context = SrcNegotiateFacade.beforeSaveHandle(view, operateKey);
            if (!context.isSucced()) {
                args.setCancel(true);
                view.showMessage(context.getMessage().toString());
            }
            break;
            default:
                break;
        }   
        
    }
    /**
     * 校验是否存在议价单，不存在则取消操作。
     * @param args
     */
    private void viewNegBillVerify(final BeforeDoOperationEventArgs args){
         // Looks up the negotiation bill of the latest round; null means none has been added.
         DynamicObject negBill = SrcNegotiateUtil.getLastTurnsNegBill(getView());
         if(null == negBill){
             getView().showMessage(ResManager.loadKDString("请先添加议价单。", "SrcPurListNegEdit_13", "scm-src-formplugin", new Object[0]));
             args.setCancel(true);
         }
    }
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "addnegbill":
            case "autoaddnegbill":
                if (args.getOperationResult().isSuccess()) {
                    // The bill is created only after the operation succeeded, and the facade's
                    // message is shown whether or not creation worked.
                    ExtPluginContext context = SrcNegotiateFacade.addNegBill(getView(), operateKey);
                    getView().showMessage(context.getMessage().toString());
                }
                break;
            case "viewnegbill":
            	if(args.getOperationResult().isSuccess()) {
	                // The bill is fetched again because the check in beforeDoOperation ran
	                // earlier.
	                DynamicObject negBill = SrcNegotiateUtil.getLastTurnsNegBill(getView());
	                //数据有可能被删除，单据ID存在，数据不一定存在
	                if(Objects.nonNull(negBill)) {
	                	Object billId = negBill.getPkValue();
		                // Opens the bill in edit status in a new main tab.
		                OpenFormUtil.openBillPage(getView(), "src_negotiatebill" , billId, BillOperationStatus.EDIT, ShowType.MainNewTabPage, null, null);
	                }
                    
            	}
                
            	break;
            default:
            	break;	
        }
    }
}
