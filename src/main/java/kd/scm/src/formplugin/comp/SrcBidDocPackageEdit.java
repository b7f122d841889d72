/*
 * Manages package handling on bid document components. After binding, it shows or hides the
 * package fields by manage type. Before save or submit, it fills empty package cells with the
 * project's "ByItem" package. When an attachment changes, it sets the attachment file name. In
 * quick purchase under src_decision, it limits the supplier F7 list to invited suppliers. The
 * package fill and the supplier filter both read from the parent view and are skipped when it is
 * absent.
 */
package kd.scm.src.formplugin.comp;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.src.common.util.SrcComponentUtil;
import kd.scm.src.common.util.SrcPurListUtil;
import kd.scm.src.common.util.SrcQuickPurUtil;

/**招投标文件中包编辑时关联附件时，在插件中判断，(当前项目是否有货)当项目类型为标包制、标项制时候，隐藏包字段，展示清单
 *
 */
public class SrcBidDocPackageEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		visiblePackageByManageType();
		
	}

	/**
	* @Description 根据管理方式决定是否显示“包号”字段或页签
	*/
	private void visiblePackageByManageType() {
		String manageType = SrcComponentUtil.getManagetype(this.getView());
		
		// 如果项目是不分标段，则隐藏包字段
		if ("1".equals(manageType) || "3".equals(manageType)) {
			this.getView().setVisible(Boolean.FALSE, "package");
			this.getView().setVisible(Boolean.FALSE, "batchfillentry");
			// enrollpackage is toggled only on the src_supplier_select page.
			if("src_supplier_select".equals(getView().getEntityId()))
			{
				this.getView().setVisible(Boolean.FALSE, "enrollpackage");
			}
		} else {
			this.getView().setVisible(Boolean.TRUE, "package");
			this.getView().setVisible(Boolean.TRUE, "batchfillentry");
			if("src_supplier_select".equals(getView().getEntityId()))
			{
				this.getView().setVisible(Boolean.TRUE, "enrollpackage");
			}
		}
	}
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOPerationEvt) {
		super.beforeDoOperation(beforeDoOPerationEvt);
		String operateKey = ((AbstractOperate)beforeDoOPerationEvt.getSource()).getOperateKey();
		switch(operateKey) {
		// Both save and submit fill packages before the operation proceeds.
		case "save":
		case "submit":
			setPackageData();
			break;
		}
	}
	/**
	 * Only null package cells are filled, and existing values are kept. For example, in three rows
	 * where only row 1 is empty, only row 1 gets the ByItem id. If no ByItem package exists, no
	 * row changes.
	 */
	protected void setPackageData() {
		IFormView parentView = this.getView().getParentView();
        if(null == parentView){
            return;
        }
		IDataModel model = this.getModel();// 单据模型		
		// Loaded once before the loop, so each call makes a single query whatever the row count.
		DynamicObject packageObj = getPackage();
		try {
			String entryKey = getEntryKey();			
			DynamicObjectCollection cols = model.getEntryEntity(entryKey);
			int rowCount = cols.size();
			for(int i=0;i<rowCount;i++) {
				Object packageVal = model.getValue("package", i);
				if(null== packageVal && null!=packageObj) {
					model.setValue("package", packageObj.getPkValue(), i);
				}
			}
		} catch(Exception e) {
	        e.getMessage();		
		}
	}
	/**
	     * 查询项目下包名为"ByItem"的默认包
	     */
	private DynamicObject getPackage() {	
		IDataModel model = this.getModel();// 单据模型
		// This component's parentid holds the project id used to filter packages.
		long parentIdVal =model.getDataEntity().getLong("parentid");
		QFilter projectFilter = new QFilter("project", "=", parentIdVal);
		// An "in" filter with the single value "ByItem"; loadSingle fetches only the id field.
		projectFilter.and("packagename", "in", "ByItem");
		return BusinessDataServiceHelper.loadSingle("src_packagef7", "id", new QFilter[] { projectFilter });	
	}
	protected String getEntryKey() {
		String entityKey = this.getView().getEntityId();		
		// The supplier-invite page keeps its rows in entrysupplier; every other page uses
		// entryentity.
		if("src_supplier_invite".equals(entityKey)) {
			return "entrysupplier";
		} else {
			return "entryentity";
		}
	}
	
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        
        String propertyname = e.getProperty().getName();
        switch(propertyname) {
        case "bidattach":
            // 供应商选择界面不设置附件文件名
            if (Objects.equals(this.getView().getEntityId(), "src_supplier_select")) {
                return;
            }
            // The file name is set on the current row of entryentity.
            AttachmentUtils.setAttachFileName(this.getView(),this.getModel().getEntryCurrentRowIndex("entryentity"));
            break;
            default:break;
        }
    }
    @Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// The listener is attached only in quick purchase for src_decision, and beforeF7Select
		// repeats the same check.
		if (SrcQuickPurUtil.isQuickPurchase(this.getView(), Collections.singletonList("src_decision"))) {
			BasedataEdit supplierEdit = this.getControl("supplier");
			supplierEdit.addBeforeF7SelectListener(this);
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		if (SrcQuickPurUtil.isQuickPurchase(this.getView(), Collections.singletonList("src_decision"))) {
			String keyName = beforeF7SelectEvent.getProperty().getName();
			ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
			switch (keyName) {
				case "supplier":
					IFormView parentView = this.getView().getParentView();
					if(parentView==null){
						return;
					}
					ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
					// Passes setSupStatusShowAll to the supplier list, alongside the id filter
					// below.
					showParameter.setCustomParam("setSupStatusShowAll","true");
					// Invited suppliers are fetched using the parent bill's primary key converted
					// to a string, and the F7 list is limited to those ids.
					List<Long> supplierIds = SrcPurListUtil.getInviteSupplier(String.valueOf(parentView.getModel().getDataEntity().getPkValue()));
					QFilter qFilter = new QFilter("id", "in",supplierIds);
					listShowParameter.getListFilterParameter().setFilter(qFilter);
					break;
				default:
					break;
			}
		}
	}
}
