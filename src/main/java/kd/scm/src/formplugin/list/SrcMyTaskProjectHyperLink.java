/*
 * Turns a click on a list hyperlink into opening the src_project form, delegating to
 * PdsHyperLinkUtils with the fields project_bidname and project.
 */
package kd.scm.src.formplugin.list;

import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.scm.pds.common.util.PdsHyperLinkUtils;

/**
 * 业务数据链接支持
 *
 */
public class SrcMyTaskProjectHyperLink extends AbstractListPlugin {
	/** 单据列表中点超链接 */
	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		PdsHyperLinkUtils.listOpenFormByBillId(this.getView(), args, "project_bidname", "project", "src_project");
	}

}
