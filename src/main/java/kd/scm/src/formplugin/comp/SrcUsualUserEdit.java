/*
 * Bill plugin for a list of frequently used users kept in entryentity, where each row picks a user
 * through the bidder field. After binding, the grid has at least one row. On the confirm operation
 * the rows are checked for duplicate bidders and the bill is saved. The rows are then pushed into
 * the parent view, as scorer entries for a fixed set of parent configuration entities and as
 * member entries for any other parent. Changing the bidder on a row fills that row's user details
 * through SrcUsualUserUtils.getUserInfo.
 */
package kd.scm.src.formplugin.comp;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.src.common.util.SrcUsualUserUtils;

import org.apache.commons.lang3.StringUtils;

public class SrcUsualUserEdit extends AbstractBillPlugIn {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 页面没有成员分录,新建一行
        if (this.getModel().getEntryEntity("entryentity").size() == 0){
            AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
            model.createNewEntryRow("entryentity");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate source = (AbstractOperate)args.getSource();
        String key = source.getOperateKey();
        switch (key){
           case "confirm":
               DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
               // With no rows, the bill is saved without the duplicate check and nothing is pushed
               // to a parent view; the operation is not cancelled.
               if (rows == null || rows.size() == 0){
                   SaveServiceHelper.save(new DynamicObject[] {getModel().getDataEntity(true)});
                   return;
               }

               // 校验常用用户是否重复
               Map<String, Object> resultMap = SrmCommonUtil.isRepeatForEntry(rows, "bidder", null, null);
               if (!(Boolean)resultMap.get("succed")) {
                   // On a duplicate, the operation is cancelled and the message is shown before
                   // any save, so nothing is written.
                   args.setCancel(true);
                   this.getView().showTipNotification(resultMap.get("message").toString());
                   return;
               }

               // The bill is saved once the duplicate check above has passed.
               SaveServiceHelper.save(new DynamicObject[] {getModel().getDataEntity(true)});

               IFormView parentView = this.getView().getParentView();
               // Without a parent view there is nowhere to copy the users, so processing stops
               // after the save.
               if (parentView == null) {
                   return;
               }

               // Five parent entity ids receive the users as scorers; any other parent falls
               // through to member entries below.
               if (StringUtils.equals(parentView.getEntityId(),
                       "src_bidopen_config")
                       || StringUtils.equals(parentView.getEntityId(),
                               "src_assesscfg_batch")
                       || StringUtils.equals(parentView.getEntityId(),
                               "src_aptitudeconfig")
                       || StringUtils.equals(parentView.getEntityId(),
                               "src_aptitudeconfig2")
                       || StringUtils.equals(parentView.getEntityId(),
                               "src_evaluateconfig")) {
                   // 评分人
                   SrcUsualUserUtils.createScorerEntryData(this.getView());
                   return;
               }

               // 成员
               SrcUsualUserUtils.createMemberEntryData(this.getView());
               break;
           // "close" shares the default branch and takes no action here.
           case "close":
           default:
               break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();
        switch (fieldKey) {
            case "bidder":
                 // The row index is taken from the first entry of the change set.
                 SrcUsualUserUtils.getUserInfo(this.getView(),
                         e.getChangeSet()[0].getRowIndex());
                 break;
            default:
                break;
        }
    }
}
