/*
 * Backs a supplier picker. The grid is filled from the ids in the "supplier" custom parameter, and
 * the operation panel is hidden when the parent is the bid-open summary. The confirm operation
 * hands the chosen ids back to the parent and closes the form.
 */
package kd.scm.src.formplugin.edit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.common.util.SrmCommonUtil;

import net.sf.json.JSONArray;

/**
 * <p>
 * 供应商选择插件。
 * </p>
 * 
 */
public class SrcBidSupplierSelectEdit extends AbstractFormPlugin {
    
	/**
	 * 创建数据包时调用
	 * @param e
	 */
	@Override
	public void afterCreateNewData(EventObject e){
		super.afterCreateNewData(e);
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Map<String, Object> customParams = formShowParameter.getCustomParams();
		if(customParams == null){
			return;
		}
		// The parameter is parsed as a JSON array of supplier ids; for [101, 102], two rows are
		// created at indexes 0 and 1. Existing rows are cleared only when the array has at least
		// one element.
		JSONArray fromObject = JSONArray.fromObject(customParams.get("supplier"));
		AbstractFormDataModel model = (AbstractFormDataModel) getModel();
		if(fromObject!=null&&fromObject.size()>0){
			model.deleteEntryData("entryentity");
			TableValueSetter ts = new TableValueSetter();
			for(int i=0;i<fromObject.size();i++){
				Object supplierId = fromObject.get(i);
				ts.set("supplier", supplierId, i);
			}
			model.batchCreateNewEntryRow("entryentity", ts);
		}
	}
	
	/**
	 * 数据包绑定数据前调用
	 * @param e
	 */
	@Override
	public void beforeBindData(EventObject e){
		super.beforeBindData(e);
		IFormView parentView = this.getView().getParentView();
		if(parentView!=null){
			String parentEntityId = parentView.getEntityId();
			if(StringUtils.equals("src_bidopen_summary",parentEntityId)){//汇总页面
				//隐藏操作面板
				this.getView().setVisible(Boolean.FALSE, new String[] { "operatepanel" });
			}	
		}
	}
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		AbstractOperate operate = (AbstractOperate) args.getSource();
		String operateKey = operate.getOperateKey();
		if("confirm".equals(operateKey)){
			//若没有选择数据，返回
			EntryGrid entry = (EntryGrid)this.getView().getControl("entryentity");
			int[] selRows = entry.getSelectRows();
			// With no row selected, a message is shown and nothing is returned to the parent; the
			// form stays open.
			if(selRows.length==0){
				this.getView().showMessage(ResManager.loadKDString("请选择一条数据。", "SrcBidSupplierSelectEdit_0", "scm-src-formplugin", new Object[0]));
				return;
			}
			List<Object> supplierIdList = new ArrayList<Object>(selRows.length);
			for (int selRow : selRows) {
				// Each selected row's supplier primary key is converted to Long, so the parent
				// receives a list of Long values under the "supplier" key.
				DynamicObject supplier = (DynamicObject) this.getModel().getValue("supplier", selRow);
				supplierIdList.add(Long.valueOf(SrmCommonUtil.getPkValue(supplier)));
			}
			Map<String, Object> returnData = new HashMap<String, Object>();
            returnData.put("supplier", supplierIdList);
            this.getView().returnDataToParent(returnData);
            this.getView().close();
		}	
	}
}
