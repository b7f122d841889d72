/*
 * Builds two batch-download zip links for the attachments on this form's purchase-list rows, one
 * for purchaser files and one for supplier files. Both use a project bill number as the zip name.
 * When "origin" is "1", the number comes from loading the project; when it is "2", it is read
 * directly from the parent's data. Each link is opened only when building it returns a non-blank
 * URL.
 */
package kd.scm.src.formplugin.edit;

import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.util.AttachBatchDownloadUtils;

import org.apache.commons.lang3.StringUtils;

public class SrcPurListAttachBatchDownloadEdit extends AbstractBillPlugIn {
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);	
		String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
		IFormView parentView = this.getView().getParentView();
		if(Objects.isNull(parentView)) {
			return;
		}
		// Other operations pass through; only "batchdownload" builds links, and only when a parent
		// view exists.
		if (Objects.equals(operateKey, "batchdownload")) {
			String billNo = "";
			String origin = this.getModel().getDataEntity().getString(
					"origin");
			DynamicObject dataEntity = parentView.getModel().getDataEntity();
			switch (origin) {
				case "1":
					String id;
					// A negotiation bill points to its project through "project.id"; any other
					// parent is taken to be the project itself, so its primary key is used.
					if (Objects.equals(parentView.getEntityId(), "src_negotiatebill")) {
						id = dataEntity.getString("project.id");
					} else {
						id = String.valueOf(dataEntity.getPkValue());
					}
					if (StringUtils.isBlank(id)) {
						return;
					}
					// The id string is parsed as a long and the full "src_project" record is
					// loaded just to read its bill number.
					DynamicObject obj = BusinessDataServiceHelper.loadSingle(Long.parseLong(id),
							"src_project");
					if (Objects.nonNull(obj)) {
						billNo = obj.getString("billno");
					}
					break;
				case "2":
					// A tender application carries its own bill number; other tender-side parents
					// read it through their project link.
					if (Objects.equals(parentView.getEntityId(), "tnd_apply")) {
						billNo = dataEntity.getString("billno");
					} else {
						billNo = dataEntity.getString("project.billno");
					}
					break;
				default:
					break;
			}
			// Any other origin, or a blank number, ends the operation with no download.
			if (StringUtils.isBlank(billNo)) {
				return;
			}
			// 采购端附件
			String tempUrl = AttachBatchDownloadUtils
					.buildDownloadTempUrl(String.format(ResManager.loadKDString("采购端附件:%1$s.zip", "SrcPurListAttachBatchDownloadEdit_2", "scm-src-formplugin", new Object[0]), billNo),
							AttachBatchDownloadUtils.buildAttachDirList(this.getModel().getEntryEntity("entryentity"),
									"purlistentry_fj", "materialnane"), 2 * 60 * 60);
			if (StringUtils.isNotBlank(tempUrl)) {
				getView().openUrl(tempUrl);
			}
			// 供应商端附件
			String supTempUrl = AttachBatchDownloadUtils
					.buildDownloadTempUrl(String.format(ResManager.loadKDString("供应商端附件:%1$s.zip", "SrcPurListAttachBatchDownloadEdit_3", "scm-src-formplugin", new Object[0]), billNo),
							AttachBatchDownloadUtils.buildAttachDirList(this.getModel().getEntryEntity("entryentity"),
									"purlistentry_supfj", "materialnane"), 2 * 60 * 60);
			// The supplier link is built and opened separately, so it still opens when the
			// purchaser link came back blank.
			if (StringUtils.isNotBlank(supTempUrl)) {
				getView().openUrl(supTempUrl);
			}			
		} 
	}
}
