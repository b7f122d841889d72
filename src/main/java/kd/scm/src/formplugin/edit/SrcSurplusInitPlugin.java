/*
 * Initializes a supplier surplus balance. Before bind, it sets which surplus fields are visible
 * and editable, loads an existing src_feesurplus record when an "id" custom parameter is given,
 * and then fills in any empty creating or business organization. When any key field changes, a
 * surplus bill number is rebuilt from the model and the amount stored under it is shown. On
 * confirm, the payment entry is created in its own new transaction; on success the parent view is
 * refreshed and the form closes. Both organization pickers are filtered by permission for
 * src_feesurplus.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.feemanage.FeeManageUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsParameterUtils;

/**
 * 供应商结余初始化
 */
public class SrcSurplusInitPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

	@Override
	public void beforeBindData(EventObject eventobject) {
		super.beforeBindData(eventobject);
		// 设置供应商结余字段可见编辑
		FeeManageUtils.setSurplusFieldVisibleEdit(this.getView());
		// 设置默认值
		this.setDefaultValue();
		
		// 结余创建组织
		if (this.getModel().getValue("createorg") == null) {
			// The default is used only when empty, so a creating organization loaded by
			// setDefaultValue is kept.
			this.getModel().setValue("createorg", PdsCommonUtils.getPurchaseOrg());
		}
		
		// 结余业务组织
		Set<String> fieldNameSet;
		if (this.getModel().getValue("org") == null) {
			fieldNameSet = PdsParameterUtils.getSurplusFieldSet();
			// The business organization defaults to the creating organization only when "org" is
			// among the configured surplus fields. This depends on createorg having been set just
			// above.
			if (fieldNameSet.contains("org")) {
				this.getModel().setValue("org", this.getModel().getValue("createorg"));
			}
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		AbstractOperate source = (AbstractOperate) args.getSource();
		String opKey = source.getOperateKey();
		switch (opKey) {
		case "confirm":
			// 新建事务
			TXHandle tx = TX.requiresNew();
			try {
			    Set<String> fieldNameSet = PdsParameterUtils.getSurplusFieldSet();                
			    if (fieldNameSet.contains("org")) {
			       // When org is a surplus field, the creating organization is overwritten with
			       // the business organization before the record is built.
			       this.getModel().setValue("createorg", this.getModel().getValue("org"));
			    }

				// 创建供应商结余支付记录单
				FeeManageUtils.createPaymentEntryInit(this.getModel());

			} catch (Exception e) {
				// 标记回滚
				tx.markRollback();

				// Any failure becomes the cancel message, and the confirm operation is cancelled.
				args.setCancelMessage(e.getMessage());
				args.setCancel(true);
			} finally {

				// 提交事务
				tx.close();
			}
			
			// 刷新父页面，并关闭
			if (!args.isCancel()) {
				PdsCommonUtils.refreshParentView(this.getView());
				this.getView().invokeOperation("close");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String keyName = e.getProperty().getName();
		switch (keyName) {
		case "supplier":
		case "org":
		case "feeitem":
		case "source":
		case "currency":
		case "surplustype":
		case "createorg":
			// 设置供应商初始结余金额
			String billId = FeeManageUtils.buildSurplusBillNo(this.getModel());
			this.getModel().setValue("presurplusamount", FeeManageUtils.getSurplusAmount(billId));
			break;
		default:
			break;
		}
	}

	/**
	 * 设置默认值
	 */
	private void setDefaultValue() {
		// 页面传参数取值
		FormShowParameter parameter = this.getView().getFormShowParameter();
		Map<String, Object> dataMap = parameter.getCustomParams();

		// 无参数值，直接返回
		if (null == dataMap || dataMap.size() == 0) {
			return;
		}

		// id 参数为0，直接返回
		long billId = PdsCommonUtils.object2Long(dataMap.get("id"));
		// An id of 0 means there is no record to load, so the form keeps its blank values.
		if (billId == 0) {
			return;
		}

		// 根据id，读取结余数据
		DynamicObject surplusObj = BusinessDataServiceHelper.loadSingle(billId, "src_feesurplus");
		if (null == surplusObj) {
			return;
		}

		// 赋值供应商结余信息，至字段值上
		this.getModel().setValue("suppliertype", "bd_supplier");
		this.getModel().setValue("supplier", surplusObj.getLong("supplier.id"));
		this.getModel().setValue("org", surplusObj.getLong("org.id"));
		this.getModel().setValue("currency", surplusObj.getLong("currency.id"));
		this.getModel().setValue("feeitem", surplusObj.getLong("feeitem.id"));
		this.getModel().setValue("source", surplusObj.getLong("source.id"));
		this.getModel().setValue("presurplusamount", surplusObj.getBigDecimal("surplusamount"));
		this.getModel().setValue("createorg", surplusObj.getLong("createorg.id"));
		this.getModel().setValue("surplustype", surplusObj.getString("surplustype"));
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		
		// 结余业务组织
		BasedataEdit orgEdit = (BasedataEdit) this.getView().getControl("org");
		if (orgEdit != null) {
			orgEdit.addBeforeF7SelectListener(this);
		}
		
		// 结余创建组织
		BasedataEdit createOrgEdit = (BasedataEdit) this.getView().getControl("createorg");
		if (createOrgEdit != null) {
			createOrgEdit.addBeforeF7SelectListener(this);
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		// Both org controls share this listener, so other properties return before any filter is
		// applied.
		if (!evt.getProperty().getName().equals("org") && !evt.getProperty().getName().equals("createorg")) {
			return;
		}
		
		// 过滤设置
		PdsParameterUtils.setPermOrgFilter(evt, "src_feesurplus");
	}
}
