/*
 * Filters the purchase contract list with the extension filters registered under pds_extfilter for
 * this form. It runs a material purchase info check before a push. After data binding it sets the
 * visibility of the generate function and of the generation-relation view.
 */
package kd.scm.src.formplugin.list;

import java.util.EventObject;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.ApiConfigUtil;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.src.common.contract.SrcContractUtils;

/**
 * <pre>
 * 采购合同-列表插件
 * </pre>
 */
public class SrcContractList extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        // super.setFilter is not called; the only filter added is the extension filter for this
        // bill form id.
        BillList billList = (BillList) e.getSource();
        String entityKey = billList.getBillFormId();
        QFilter qfilter = ExtFilterUtils.getExtQFilters("pds_extfilter", entityKey, getView(), null);
        e.getCustomQFilters().add(qfilter);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String key = operate.getOperateKey();
        if ("push".equals(key)) {
            // The check receives both the view and the operation args; other operation keys skip
            // it.
            SrcContractUtils.isExistsMaterialPurchaseInfoByList(this.getView(), args);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //设置列表上生成功能的可见性
        SrcContractUtils.setGenerateVisible(getView());
        //未配置 CQ 服务时，在列表上隐藏“查看生成关系”
        if (!ApiConfigUtil.hasCQScmConfig()) {
            getView().setVisible(false, new String[]{ "viewbillrelation" });
        }
    }
}
