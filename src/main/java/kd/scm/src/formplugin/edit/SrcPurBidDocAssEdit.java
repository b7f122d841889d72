/*
 * Handles a bid-document attachment component shown under sourcing or tender forms. Before
 * binding, it saves cache data for "src_biddoc" and "src_project" and copies "managetype" from a
 * project or bid-document parent. After binding, tender-side parents run the
 * "SrcBidDocDownloadValidator" extension validators. Attachments are cleared on the entry rows
 * whose package the validators return. While editing, a newly chosen attachment fills the
 * file-name field of the current row.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;
import kd.scm.src.common.util.SrcSaveDate2CacheUtil;

public class SrcPurBidDocAssEdit extends AbstractBillPlugIn {
	
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		
		// Both cache calls run before the parent check, so they happen even when the form is
		// opened without a parent.
		SrcSaveDate2CacheUtil.saveDate2Cache(this.getView(), "src_biddoc_src", "src_biddoc");
		SrcSaveDate2CacheUtil.saveDate2Cache(this.getView(), "src_biddoc_src", "src_project");
		
		IFormView parentView = this.getView().getParentView();
		if(parentView == null) {
			return;
		}
		// "managetype" is copied only for the "src_biddoc_src" form hosted by a project or a bid
		// document.
		if(getView().getEntityId().equals("src_biddoc_src")) {
			String entityId = getView().getParentView().getEntityId();
			if(Objects.equals("src_project", entityId)
					|| Objects.equals("src_biddoc", entityId)) {
				this.getModel().setValue("managetype",
						this.getView().getParentView().getModel().getValue("managetype"));
			}
		}
	}
	
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		
		setBidattachVisible();
		
		// 绑定数据后重置数据变更状态
		this.getModel().setDataChanged(false);
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String keyName = e.getProperty().getName();
		// Only the first change in the set is read, and the row index is that of the entry's
		// current row.
		ChangeData changeData  = e.getChangeSet()[0];
		Object newValue = changeData.getNewValue();
		int index = this.getModel().getEntryCurrentRowIndex("entryentity");
		// Clearing an attachment leaves the file name unchanged.
		if(null == newValue) {
			return;
		}
		switch(keyName) {
		case "bidattach":
			AttachmentUtils.setAttachFileName(this.getView(), index);
			break;			
		case "bidattach_new":
			AttachmentUtils.setAttachFileName(
					this.getView(), "packfilename_new",
					"bidattach_new", index);
			break;
		default:
			break;
		}
	} 
	
	private void setBidattachVisible() {
		IFormView parentView = this.getView().getParentView();
		if(parentView == null) {
			return;
		}
		if(!getView().getEntityId().equals("src_biddoc_src")) {
			return;
		}
		
		// Download validation applies only when the parent is an application, tender or quote
		// bill.
		if(!parentView.getEntityId().equals("tnd_apply")
				&& !parentView.getEntityId().equals("tnd_tenderbill")
				&& !parentView.getEntityId().equals("tnd_quotebill")) {
			return;
		}
		
		// 获取校验结果
		List<ISrcValidator> validators = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(
				"SrcBidDocDownloadValidator", null);
		if(null == validators || validators.size() == 0) {
			return;
		}
		
		SrcValidatorData context = new SrcValidatorData();
		context.setBillObj(parentView.getModel().getDataEntity());
		// The context starts as succeeded and is passed to every validator in turn, so later
		// validators see what earlier ones wrote into it.
		context.setSucced(true);
		context.setOperation("biddoc");
		for(ISrcValidator validator : validators) {
			validator.validate(context);
		}
		
		// An empty or missing package set means no package is restricted; no tip is shown and the
		// rows keep their attachments.
		if(null == context.getPackageIds() || context.getPackageIds().size() <= 0) {
			return;
		}
		
		getView().showTipNotification(context.getMessage());
		// The index is kept by hand so each setValue targets the same row the loop is reading.
		int index = 0;
		DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
		// The row edits run between beginInit and endInit, and a single updateView refreshes the
		// entry afterwards.
		getModel().beginInit();
		for(DynamicObject row : rows) {
			Set<Long> packages = context.getPackageIds();
			if(Objects.isNull(packages)
					|| packages.contains(row.getLong("package.id"))) {
				getModel().setValue("bidattach", null, index);
				getModel().setValue("packfilename", null, index);
				// The row's removed-items state is set to false after its attachment is cleared.
				row.getDataEntityState().setRemovedItems(Boolean.FALSE);
			}
			index++;
		}
		getModel().endInit();
		getView().updateView("entryentity");
	}

}
