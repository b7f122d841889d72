/*
 * Keeps bills whose sourcing type is vie, electronic auction or direct purchase out of the
 * bid-opening list. It also handles two toolbar items: tblcompare opens the comparison bill for
 * the selected row, and answerque opens the question list.
 */
package kd.scm.src.formplugin.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bill.BillOperationStatus;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.question.PdsQuestionFacade;
import kd.scm.pds.common.util.OpenFormUtils;

/**
 * 开标列表插件
 */

public class SrcBidopenList extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {

        super.setFilter(e);
        List<QFilter> qFilters = e.getQFilters();
        List<String> sourcetypeList = new ArrayList<>();
        sourcetypeList.add(SourceTypeEnums.VIE.getValue());
        sourcetypeList.add(SourceTypeEnums.ELECTRONIC_AUCTION.getValue());
        sourcetypeList.add(SourceTypeEnums.DIRECT_PUR.getValue());
        // 开标列表不显示以上寻源方式的单据
        QFilter filter = new QFilter("sourcetype.number", "not in", sourcetypeList);
        qFilters.add(filter);
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {

        String key = evt.getItemKey();
        // 0 stands for no selection and is checked after the lookup.
        long billId = 0L;
        switch (key) {
            case "tblcompare":
                // A result of 0 is treated as no usable selection; the click is then cancelled and
                // nothing opens.
                billId = SrmCommonUtil.getBillSelectedId(getView(), (BillList) this.getView().getControl("billlistap"));
                if (billId == 0L) {
                    evt.setCancel(true);
                    return;
                }
                // The selected bill id is passed unchanged to src_compare in edit mode.
                OpenFormUtils.openBillPage(getView(), "src_compare", billId, BillOperationStatus.EDIT, ShowType.MainNewTabPage, null, null);
                break;
            case "answerque":
                //答疑处理
                PdsQuestionFacade.openQuestionList(this.getView(),null,"src_question",true);
                break;
            default:
                break;
        }
    }
}
