/*
 * List plugin that turns a hyperlink click on the main list into opening the matching sourcing
 * demand bill.
 */
package kd.scm.src.formplugin.list;

import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.scm.pds.common.util.PdsHyperLinkUtils;

public class SrcApplyList extends AbstractListPlugin {
    /**
    * 超链接点击事件
    * 监听主列表的“寻源需求”字段的链接，链接到对应的寻源需求单
    */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Uses the clicked row's "sourceno" value as the bill number to look up in "src_demand".
        PdsHyperLinkUtils.listOpenFormByEntryBillNo(this.getView(), args, "sourceno", "src_demand");
    }
}
