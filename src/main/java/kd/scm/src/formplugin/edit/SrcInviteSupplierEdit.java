/*
 * Drives the invite-supplier parent bill on top of the component-template edit base. When data
 * binds it applies a default template if none is set and sets the create-package control's
 * visibility. After the createpackage operation it creates packages from the bill. When
 * isbypackage changes on a multi-package bill, it shows or hides the package column on the
 * embedded child page found through SrcAppCache.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.util.StringUtils;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.pds.formplugin.edit.PdsBillCompTplEdit;
import kd.scm.src.common.util.SrcAppCache;
import kd.scm.src.common.util.SrcPackageUtil;

/**
 * 
 * @desc 邀请供应商提交表单
 *
 */
public class SrcInviteSupplierEdit extends PdsBillCompTplEdit{

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		if (null == this.getModel().getValue("template")) {
			TemplateUtil.setDefaultTemplate(this.getModel(), PdsBizNodeEnums.INVITESUPPLIER.getValue());
		}
		SrcPackageUtil.setCreatePackageVisible(this.getView());
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs){
		super.afterDoOperation(afterDoOperationEventArgs);
		String opKey = afterDoOperationEventArgs.getOperateKey();
		switch(opKey){
			case "createpackage":
				SrcPackageUtil.createPackage(this.getView(), this.getModel().getDataEntity());
			break;
			default:
			break;
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e){
		Object newValue = e.getChangeSet()[0].getNewValue();
		String key = e.getProperty().getName();
		switch(key){
			case "isbypackage":
				// 判断标段
				Boolean isMultiPackage = (Boolean) this.getModel().getValue("ismultipackage");
				// Only multi-package bills react: isbypackage true hides the child's package
				// column and false shows it, matching the child's own rule at bind time.
				if(isMultiPackage) {
	            	Boolean isByPackage = (Boolean) newValue;
	            	if(isByPackage) {
	        			setChildPropertiesVisible(false);
	            	}else {
	        			setChildPropertiesVisible(true);
	            	}
				}
				break;
			default:
				break;
		}
	}
	
	private void setChildPropertiesVisible(Boolean flag) {
		// The child page id is cached under src_supplier_invite plus this page id. When nothing is
		// cached, no child is changed.
		String pageId = (String) SrcAppCache.get("src_supplier_invite" + getView().getPageId(), String.class, this.getView());
		if (StringUtils.isNotEmpty(pageId)) {
			IFormView childFormView = this.getView().getView(pageId);
			childFormView.setVisible(flag, new String[] {"package"});
			// The visibility change is made on another view from this view's event, so it is sent
			// to the client explicitly.
			this.getView().sendFormAction(childFormView);
		}
	}
}
