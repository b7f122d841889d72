/*
 * Shows the current user's own expert record on the src_myexpert form. Opening is cancelled with a
 * message unless an audited src_expert record matches the current user. New data is replaced by
 * that full record. Its number is written back after binding without marking the form dirty, and
 * the mychange operation hands off to change-bill creation.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.expertchange.SrcExpertChangeUtils;

/**
 * 编辑页面-我的专家
 *
 */
public class SrcMyExpertEdit extends AbstractBillPlugIn {

    /**
     * 如果当前用户非专家（未审核）则不能查看信息
     *
     * @param evt
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        // The check applies only when the form being opened is src_myexpert; other forms using
        // this plugin open normally.
        if ("src_myexpert".equals(evt.getFormShowParameter().getFormId())) {
            // The filter matches the current user's expert records, restricted to the audited
            // status.
            QFilter qfilter = SrcExpertChangeUtils.getExpertFilterByCurrentUser(PdsCommonUtils.buildSet(new String[]{BillStatusEnum.AUDIT.getVal()}));
            if (!QueryServiceHelper.exists("src_expert", qfilter.toArray())) {
                evt.setCancel(true);
                evt.setCancelMessage(ResManager.loadKDString("您不是专家库的专家，无法查看资料。", "SrcMyExpertEdit_0", "scm-src-formplugin"));
            }
        }
    }

    /**
     * 新建数据时加载当前用户的专家资料
     *
     * @param evt
     */
    public void createNewData(BizDataEventArgs evt) {
        if ("src_myexpert".equals(this.getView().getEntityId())) {
            QFilter qfilter = SrcExpertChangeUtils.getExpertFilterByCurrentUser(PdsCommonUtils.buildSet(new String[]{BillStatusEnum.AUDIT.getVal()}));
            // Only the id is queried first; the full entity is then loaded so the form binds the
            // complete expert record. If none is found, the default new data stays.
            DynamicObject expertObj = QueryServiceHelper.queryOne("src_expert", "id", qfilter.toArray());
            if (null != expertObj) {
                DynamicObject dataEntity = BusinessDataServiceHelper.loadSingle(expertObj.getLong("id"), "src_expert");
                evt.setDataEntity(dataEntity);
            }
        }
    }

    /**
     * 设置当前用户对应专家的编码
     *
     * @param evt 执行插件事件对象
     */
    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        QFilter qfilter = SrcExpertChangeUtils.getExpertFilterByCurrentUser(PdsCommonUtils.buildSet(new String[]{BillStatusEnum.AUDIT.getVal()}));
        DynamicObject expertObj = QueryServiceHelper.queryOne("src_expert", "number", qfilter.toArray());
        if (null != expertObj) {//该专家编辑信息
            getModel().setValue("number", expertObj.get("number"));
            // Clears the dirty flag raised by writing number, so the form does not prompt to save
            // an unedited record.
            getModel().setDataChanged(false);
        }
    }

    /**
     * 操作之后
     **/
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        switch (opKey) {
            case "mychange":
                // 创建或打开专家变更申请
                SrcExpertChangeUtils.createOrOpenChangeBill(getView(), args);
                break;
            default:
                break;
        }

    }
}
