/*
 * Limits the list to vie and electronic auction bills and hands every toolbar click, with the
 * selected bill id, to SrcVieUtils. The list is refreshed when a form opened for the bar_vieagain,
 * bar_bidstart or bar_viehall item closes.
 */
package kd.scm.src.formplugin.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.CloseCallBack;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.util.ListSelectUtils;
import kd.scm.src.formplugin.vie.SrcVieUtils;

/**
 * <pre>
 *  说明：电子竞价
 * </pre>
 */
public class SrcCompeteList extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilters = e.getQFilters();
        List<String> sourcetypeList = new ArrayList<>();
        sourcetypeList.add(SourceTypeEnums.VIE.getValue());
        sourcetypeList.add(SourceTypeEnums.ELECTRONIC_AUCTION.getValue());
        QFilter filter = new QFilter("sourcetype.number", "in", sourcetypeList);
        qFilters.add(filter);
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        // The selection is read for every item click, before SrcVieUtils decides whether the item
        // concerns it.
        long billId = ListSelectUtils.selectOne(this.getView());
        // The item key becomes the callback's action id, which closedCallBack matches later.
        SrcVieUtils.vieOperateHandle(this.getView(), evt, billId, new CloseCallBack(this, evt.getItemKey()));
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        // Any other action id leaves the list as it is.
        if (evt.getActionId().equals("bar_vieagain")
                || evt.getActionId().equals("bar_bidstart")
                || evt.getActionId().equals("bar_viehall")) {
            this.getView().invokeOperation("refresh");
        }
    }
}
