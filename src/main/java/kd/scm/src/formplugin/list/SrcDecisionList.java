/*
 * List plugin for decision bills that gates toolbar clicks and operations and narrows the list
 * query. beforeDoOperation sends the two notice operations and the bond-return operation through
 * checkStatus. checkStatus cancels the operation unless exactly one bill is selected and its
 * billstatus is B or C. The notice operations then open a letter of the matching type, and bond
 * return opens the payment bill only if a qualifying fee configuration exists. setFilter appends
 * the extended filter for src_decision to the list's query filters.
 */
package kd.scm.src.formplugin.list;

import java.util.List;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.enums.PdsLettersTypeEnum;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.util.ListSelectUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.src.common.calc.analy.SrcAnalyFacade;
import kd.scm.src.common.util.SrcNoticeSupUtil;

/**
 * 定标单列表插件
 */
public class SrcDecisionList extends AbstractListPlugin
{

    @SuppressWarnings("deprecation")
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt)
    {
        String key = evt.getItemKey();
        switch (key) {
            // The compare button turns the selected row's key into the project id used to build
            // the analysis tool's show parameters, while any other item key passes through
            // unchanged.
            case "tblcompare":
                final long projectId = ListSelectUtils.selectOne(getView());
                OpenFormUtils.openListPage(getView(), "src_analysetool", ShowType.MainNewTabPage, SrcAnalyFacade.getFormShowPara(projectId), null, null);
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args)
    {
        super.beforeDoOperation(args);
        // The source is cast to AbstractOperate so the operation key can drive the switch below.
        String operateKey = ((AbstractOperate)args.getSource()).getOperateKey();
        Object[] selectedRows = args.getListSelectedData().getPrimaryKeyValues();
        DynamicObject obj;
        switch (operateKey) {
            case "noticesup":
            case "prenoticesup":// 预中标通知
                // Both notice keys share one check, and a null result means checkStatus has
                // already shown a tip and cancelled, so no letter opens.
                obj = checkStatus(selectedRows, args);
                // 通知
                if (obj != null) {
                    // The letter type decides which notice opens: PREWIN for the pre-award key and
                    // WIN for the award key.
                    if ("prenoticesup".equals(operateKey)) {
                        // 打开预中标通知
                        SrcNoticeSupUtil.showNoticeSup(obj, this.getView(), PdsLettersTypeEnum.PREWIN);
                    } else {
                        // 打开中标通知
                        SrcNoticeSupUtil.showNoticeSup(obj, this.getView(), PdsLettersTypeEnum.WIN);
                    }
                }
                break;
            case "returnbond":
                // The loaded bill is not needed here, so the check runs only for its side effects.
                // The cancel flag it sets is read right after, which stops the code before
                // selectedRows[0] is read on an empty or multiple selection.
                this.checkStatus(selectedRows, args);
                if (args.isCancel()) {
                    return;
                }
                // The bond page opens only when a src_paymanage_cfg row with this id exists and
                // its fee-way number differs from C020701. Otherwise a no-charge tip is shown and
                // the operation is cancelled.
                final QFilter filter = new QFilter("id", "=", selectedRows[0]).and("feeway.number", "!=", "C020701");
                final boolean isExists = QueryServiceHelper.exists("src_paymanage_cfg", filter.toArray());
                if (isExists) {
                    // 打开保证金单页面
                    OpenFormUtils.openBillPage(this.getView(), "src_paymanage", selectedRows[0], BillOperationStatus.EDIT, ShowType.MainNewTabPage, null,
                        null);
                } else {
                    this.getView().showTipNotification(ResManager.loadKDString("收费类型为不收费,不允许操作。", "SrcDecisionList_0", "scm-src-formplugin", new Object[0]));
                    args.setCancel(true);
                }
                break;
            default:
                break;
        }
    }

    private DynamicObject checkStatus(Object[] selectedRows, BeforeDoOperationEventArgs args)
    {
        DynamicObject obj;
        // A selection of zero rows and a selection of several rows both fail here. Returning null
        // before loadSingle means the load runs only with exactly one key.
        if (selectedRows.length != 1) {
            this.getView().showTipNotification(ResManager.loadKDString("只允许选择一张单据。", "SrcDecisionList_1", "scm-src-formplugin", new Object[0]));
            args.setCancel(true);
            return null;
        } else {
            obj = BusinessDataServiceHelper.loadSingle(selectedRows[0], "src_decision");
        }
        String billStatus = obj.getString("billstatus");
        // Only status B or C passes; any other value shows a tip, cancels the operation and
        // returns null.
        if (!(StringUtils.equals("B", billStatus) || StringUtils.equals("C", billStatus))) {
            this.getView().showTipNotification(ResManager.loadKDString("单据不是提交或审核状态,不允许操作。", "SrcDecisionList_2", "scm-src-formplugin", new Object[0]));
            args.setCancel(true);
            return null;
        }
        return obj;
    }

    /**
     * 如果存在拓展筛选则过滤
     *
     * @param e
     */
    @Override
    public void setFilter(final SetFilterEvent e)
    {
        // The superclass fills its filters first, and the extended src_decision filter is then
        // added next to them, with the two null arguments passed as they stand.
        super.setFilter(e);
        List<QFilter> qFilters = e.getQFilters();
        QFilter qfilter = ExtFilterUtils.getExtQFilters("pds_extfilter", "src_decision", null, null);
        qFilters.add(qfilter);
    }

}
