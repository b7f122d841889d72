/*
 * After binding, shows the attachments of audited quote bills for the selected project in
 * "attachmentpanel", but only when the project's open status is neither NOOPEN nor NEGOTIATE.
 */
package kd.scm.src.formplugin.comp;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.enums.BidOpenStatusEnums;

/**
 * 
 * 报价附件上传
 *
 */
public class SrcQuoteBillAttachEdit extends AbstractFormPlugin {

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		this.setQuoteBillAttachment();
	}

	private void setQuoteBillAttachment() {
		// Status and id are read from the projectf7 reference on the data entity.
		String openstatus = this.getModel().getDataEntity().getString("projectf7.openstatus");
		if (openstatus.equals(BidOpenStatusEnums.NOOPEN.getValue())
				|| openstatus.equals(BidOpenStatusEnums.NEGOTIATE.getValue())) {
			return;
		}
		long projectId = this.getModel().getDataEntity().getLong("projectf7.id");
		QFilter qfilter = new QFilter("project", "=", Long.valueOf(projectId));
		qfilter.and("billstatus", "=", BillStatusEnum.AUDIT.getVal());
		AttachmentUtils.setQuoteBillAttachment(this.getView(), qfilter, "attachmentpanel", "attachmentpanel");
	}
}
