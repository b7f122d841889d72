/*
 * A hyperlink click in the purchase demand list is handed to a shared helper, which opens
 * src_project using the entry field projectno.
 */
package kd.scm.src.formplugin.list;

import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.scm.pds.common.util.PdsHyperLinkUtils;

/**
 * 
 * <p>
 * 采购需求列表插件
 */
public class SrcDemandList extends AbstractListPlugin {

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        PdsHyperLinkUtils.listOpenFormByEntryBillNo(this.getView(), args,"projectno", "src_project");
    }
}
