/*
 * Controls the expert change list by checking whether the current user is an audited expert.
 * preOpenForm refuses to open the form in self-help mode when no such expert exists. afterBindData
 * hides the mychange button when no audited, enabled expert exists. setFilter limits
 * src_myexpertchg rows to the user's change bills in save, submit or audit status.
 * afterDoOperation hands the mychange operation to a helper that creates or opens the change bill.
 */
package kd.scm.src.formplugin.list;

import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.expertchange.SrcExpertChangeUtils;

/**
 * 我的专家修改申请列表插件
 *
 */
public class SrcMyExpertChgList extends AbstractListPlugin {

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        // 如果是我要修改
        boolean isSelfHelp =
            PdsCommonUtils.object2Boolean(evt.getFormShowParameter().getCustomParam("isselfhelp"));
        // When isselfhelp converts to false, no expert check runs and the form opens as usual.
        if (isSelfHelp) {
            // 根据当前人查询是否存在有权限的专家
            QFilter qfilter = new QFilter("user", "=", RequestContext.get().getCurrUserId());
            qfilter.and("status", "in", PdsCommonUtils.buildSet(BillStatusEnum.AUDIT.getVal()));
            // Cancelling with a message stops the form from opening and shows the user the reason.
            if (!QueryServiceHelper.exists("src_expert", qfilter.toArray())) {
                // 不存在则添加中断
                evt.setCancel(true);
                evt.setCancelMessage(ResManager.loadKDString("您不是专家库的专家，无法进行此操作。", "SrcMyExpertChgList_0", "scm-src-formplugin", new Object[0]));
            }
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);

        // 设置【我要修改】的可见性
        BillList list = ((BillList)this.getView().getControl("billlistap"));
        EntityType entityType = list.getEntityType();
        String entityName = entityType.getName();
        // 查询专家库中是否存在相应的专家
        if ("src_myexpertchg".equals(entityName)) {
            QFilter qfilter = new QFilter("user", "=", RequestContext.get().getCurrUserId());
            qfilter.and("status", "in", PdsCommonUtils.buildSet(BillStatusEnum.AUDIT.getVal()));
            qfilter.and("enable", "=", "1");
            if (!QueryServiceHelper.exists("src_expert", qfilter.toArray())) {
                // 不存在则隐藏
                this.getView().setVisible(false, "mychange");
            }
        }
    }

    @Override
    public void setFilter(SetFilterEvent evt) {
        super.setFilter(evt);

        BillList list = ((BillList)this.getView().getControl("billlistap"));
        EntityType entityType = list.getEntityType();
        String entityName = entityType.getName();
        // Entities other than src_myexpertchg get no user filter and keep only the superclass
        // filters.
        if ("src_myexpertchg".equals(entityName)) {
            final List<QFilter> qFilters = evt.getQFilters();
            final QFilter userFilter =
                SrcExpertChangeUtils.getExpertFilterByCurrentUser(PdsCommonUtils.buildSet(BillStatusEnum.SAVE.getVal(),
                    BillStatusEnum.SUBMIT.getVal(), BillStatusEnum.AUDIT.getVal()));
            qFilters.add(userFilter);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        switch (opKey) {
            case "mychange":// 我要修改
                // This runs after the operation has executed, and the event args are passed on to
                // the helper.
                SrcExpertChangeUtils.createOrOpenChangeBill(this.getView(), args);
                break;
            default:
                break;
        }

    }

}
