/*
 * Fills defaults on a notice bill and keeps a linked "pds_noticesupplier" record in step with the
 * bill's submit, unsubmit, audit and unaudit operations. Before data binds, a missing template,
 * bill status or business status is filled, and the model is marked changed. Before each of those
 * four operations, the linked record is found through a "src_notifycomp" component query and then
 * validated. The operation is cancelled when no record exists or the validator returns a message.
 * After a successful run, the same operation key is applied to the linked record through
 * PdsCommonUtils.doOperation.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.pds.common.validator.SrcCommonValidatorHelper;

/**
 * 公告发布，采购结果发布
 */
public class SrcNotifySupplierEdit extends AbstractBillPlugIn {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        setDefaultValue();
    }

  @Override
  public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
    super.beforeDoOperation(evt);
    // Only the four listed operation keys are verified; any other key passes through unchanged.
    String operateKey = ((AbstractOperate) evt.getSource()).getOperateKey();
    switch (operateKey) {
      case "submit":
      case "unsubmit":
      case "audit":
      case "unaudit":
        doOpVerify(evt, operateKey);
        break;
      default:
        break;
    }
  }

  /**
   * Cancels the pending operation in two cases: no linked notice record can be found, or the
   * validator returns a non-empty message. That message becomes the cancel message and is also
   * shown as a tip. A null or empty message lets the operation proceed.
   */
  public void doOpVerify(BeforeDoOperationEventArgs evt, String operateKey) {
    DynamicObject billObj = getNotifyBillObj();
    if(null == billObj){
      evt.setCancel(true);
      return;
    }
    String message = SrcCommonValidatorHelper.validate(billObj, "pds_noticesupplier", operateKey, null, null);
    if (message != null && message.length() > 0) {
      evt.setCancel(true);
      evt.setCancelMessage(message);
      getView().showTipNotification(message);
      return;
    }
  }

  @Override
  public void afterDoOperation(AfterDoOperationEventArgs args) {
    FormOperate formOperate = (FormOperate) args.getSource();
    String operateKey = formOperate.getOperateKey();
    // The linked record is touched only when the bill's own operation reported success, so a
    // failed audit leaves the notice record as it was.
    if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
      switch (operateKey) {
        case "submit":
        case "unsubmit":
        case "audit":
        case "unaudit":
          doOperate(getNotifyBillObj(), operateKey);
          break;
        default:
          break;
      }
    }
  }

  public void doOperate(DynamicObject billObj, String operateKey) {
    PdsCommonUtils.doOperation(billObj, operateKey);
  }

  /**
   * Builds a component filter from the current bill's primary key and entity id and reads one
   * "src_notifycomp" id. It then loads the full "pds_noticesupplier" record with that same id, and
   * returns null when no component row matches.
   */
  public DynamicObject getNotifyBillObj() {
    QFilter qfilter = TemplateUtil.getComponentQfilter(getModel().getDataEntity().getPkValue(),
        getView().getEntityId(), "src_notifycomp");
    DynamicObject compData = QueryServiceHelper.queryOne("src_notifycomp", "id",
        new QFilter[] { qfilter });
    if(null == compData){
      return null;
    }
    return BusinessDataServiceHelper.loadSingle(
        Long.valueOf(compData.getLong("id")),
        "pds_noticesupplier");
  }

    private void setDefaultValue() {
        boolean isChanged = false;
        if (getModel().getValue("template") == null) {
            // The "src_notifysupplier" entity gets the NOTIFY template node; every other entity
            // using this plugin gets WINNOTIFY.
            if ("src_notifysupplier".equals(getView().getEntityId())) {
                TemplateUtil.setDefaultTemplate(getModel(), PdsBizNodeEnums.NOTIFY.getValue());
            } else {
                TemplateUtil.setDefaultTemplate(getModel(), PdsBizNodeEnums.WINNOTIFY.getValue());
            }
            isChanged = true;
        }
        if (StringUtils.isBlank(getModel().getValue("billstatus"))) {
            getModel().setValue("billstatus", BillStatusEnum.SAVE.getVal());
            isChanged = true;
        }
        if (StringUtils.isBlank(getModel().getValue("bizstatus"))) {
            getModel().setValue("bizstatus", ProcessStatusEnums.PROCESSING.getValue());
            isChanged = true;
        }
        // The model is marked changed only when a default was written, so a bill that is already
        // complete is not flagged as edited on open.
        if (isChanged) {
            getModel().setDataChanged(true);
        }
    }
}
