/*
 * Adds a push from a sourcing contract to a framework protocol bill. The "toprotocol" operation
 * collects the selected entry rows and lets an extension validator cancel. Because the push runs
 * inside beforeDoOperation, a cancellation also stops the push. When not cancelled, the conversion
 * result is serialised into the page cache and the conversion report form opens modally, pointed
 * at this page.
 */
package kd.scm.src.formplugin.edit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.util.JSONUtils;
import kd.scm.common.util.BillFormUtil;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.src.formplugin.ext.SrcContractToProtocolValidator;

/**
 * 合同表单中转框架
 */

public class SrcContractToProtocolEdit extends AbstractBillPlugIn{
	
	private static Log logger = LogFactory.getLog(SrcContractToProtocolEdit.class);

	 
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        super.beforeDoOperation(beforeDoOperationEventArgs);
        String key = ((AbstractOperate) beforeDoOperationEventArgs.getSource()).getOperateKey();
        switch (key) {
            case "toprotocol":
                DynamicObjectCollection entryentity = this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                List<ListSelectedRow> selectedRowList = new ArrayList<>();
                // An empty collection is passed in and filled with the selected rows; with no
                // selection, the whole entry collection is returned instead.
                DynamicObjectCollection rows = getSelectRows(new DynamicObjectCollection(), entryentity, selectedRowList);
                SrcContractToProtocolValidator validator = (SrcContractToProtocolValidator) ExtPluginFactory
                    .getInstance().getExtPluginInstance(SrcContractToProtocolValidator.class.getSimpleName());
                if(validator != null) {
                    validator.validate(this.getView(), beforeDoOperationEventArgs, rows);
                }
                if(beforeDoOperationEventArgs.isCancel()) {
                    return;
                }
                // 框架协议
                pushProtocol(selectedRowList);
                break;
            default:
                break;
        }
    }

	/**
	 * Builds the push selection from the entry grid. With no selected row, it adds one selection
	 * with no entry key value, which addresses the whole bill. Otherwise it adds one selection per
	 * selected grid index, each carrying that entry's primary key.
	 */
	private DynamicObjectCollection getSelectRows(DynamicObjectCollection rows,
			DynamicObjectCollection entryentity, 
			List<ListSelectedRow> selectedRowList) {
		EntryGrid grid = (EntryGrid)this.getView().getControl("entryentity");
        int[] selectRows = grid.getSelectRows();
        // Maps each selected grid index to its model row so the loop below can read each row's
        // primary key.
        Map<Integer, DynamicObject> selectMap = new HashMap<Integer, DynamicObject>(selectRows.length);
        for(int i=0;i<selectRows.length; i++) {
        	selectMap.put(selectRows[i], getModel().getEntryRowEntity("entryentity", selectRows[i]));
        }
        // 是否选中行
        boolean isSelect = false;
        if(selectRows != null && selectRows.length > 0) {
        	isSelect = true;
        }
        if(!isSelect) {
        	ListSelectedRow row = new ListSelectedRow();
            row.setPrimaryKeyValue(this.getView().getModel().getDataEntity().getPkValue());
            row.setEntryEntityKey("entryentity");
            selectedRowList.add(row);
            rows = entryentity;
        }
        if(isSelect) {
	    	for(int i=0;i<selectRows.length; i++) {
        			DynamicObject obj = selectMap.get(selectRows[i]);
	        		ListSelectedRow row = new ListSelectedRow();
		            row.setPrimaryKeyValue(this.getView().getModel().getDataEntity().getPkValue());
		            row.setEntryEntityKey("entryentity");
		            row.setEntryPrimaryKeyValue(obj.getPkValue());
		            selectedRowList.add(row);
		            rows.add(obj);
	        	}
        }
        
		return rows;
	}
	
	/**
     * 框架协议
     */
    private void pushProtocol(List<ListSelectedRow> selectedRowList) {


        PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber("src_contract");
        pushArgs.setTargetEntityNumber("pmm_protocol");
        pushArgs.setBuildConvReport(false);
        pushArgs.setSelectedRows(selectedRowList);
        pushArgs.setAutoSave(true);
        pushArgs.setShowReport(true);
        pushArgs.setBuildConvReport(true);
        try {
        	// The serialised result is stored under a fixed cache key. The report form finds it
        	// through the page id passed below, so it must be cached before the form opens.
        	getPageCache().put("ConvertOperationResult", JSONUtils.toString(ConvertServiceHelper.push(pushArgs)));
        } catch (IOException e) {
    		// If serialisation fails, only a log entry is written, and the report form still
    		// opens.
    		logger.error("json解析异常："+e.getMessage());
        }
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("convertresultpageid", String.valueOf(this.getView().getPageId()));
        this.getView().showForm(BillFormUtil.assembleShowDynamicFormParam("botp_convertreport",paramMap,null,ShowType.Modal));
    }
}
