/*
 * Fills the grid entryentity with one row per extension plugin registered for the "opkey" custom
 * parameter. Each row holds the result of running that plugin's conformity query against the
 * src_project record given by the "projectid" parameter. The query runs when new data is created
 * and again after each "refresh" operation. Each run clears the grid and rebuilds all rows in one
 * batch.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.conform.PdsConformUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.bizurge.SrcBizUrgeUtils;

/**
 * 寻源单流程一致性查询插件
 */

public class SrcConformQueryEdit extends AbstractFormPlugin  {

    @Override
    public void afterCreateNewData(EventObject e) {
        queryConformMessage();
    }

    /**
     * 查询获取寻源流程中各环节关系解析的数据
     */
    public void queryConformMessage(){
        // A missing opkey parameter becomes an empty string before the plugin lookup.
        final String opKey = PdsCommonUtils.object2String(PdsCommonUtils.getCustomParamValue(getView(),"opkey"),"");
        DynamicObjectCollection rows = SrcBizUrgeUtils.getExtPluginNames(opKey);
        // With no plugins found, it returns before loading the project, so rows from an earlier
        // run stay in the grid.
        if (null == rows || rows.size() == 0) {
            return;
        }
        final long projectId = PdsCommonUtils.object2Long(PdsCommonUtils.getCustomParamValue(getView(),"projectid"));
        final DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(projectId,"src_project");
        this.getModel().setValue("project",projectId);
        // Increments once per loop, so it always equals i and marks the grid row being filled.
        int index = 0;
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        model.beginInit();
        // Old rows are cleared first so that a refresh replaces the grid instead of adding
        // duplicate rows.
        model.deleteEntryData("entryentity");
        TableValueSetter ts = new TableValueSetter();
        for (int i=0;i<rows.size();i++) {
            // Each plugin runs against the same project object, identified by its row's id and
            // pluginname.
            ExtPluginContext context = PdsConformUtils.conformQuery(projectObj, rows.get(i).getLong("id"),rows.get(i).getString("pluginname"));
            if (context.isVerifyOk()) {             
                
            }
            ts.set("name",rows.get(i).getString("name"),index);
            ts.set("pluginname",rows.get(i).getString("pluginname"),index);
            // Count is parsed from the string form of the "count" value, and a missing value
            // counts as 0. For example, "3" gives 3 and shows the plugin's message; a missing
            // value gives 0 and shows the SrcConformQueryEdit_0 placeholder text.
            int count = context.getParamMap().get("count") == null ? 0 : Integer.parseInt(context.getParamMap().get("count").toString());
            ts.set("count",count,index);
            if (count > 0) {
                ts.set("message",context.getMessage(),index);
            }else {
                ts.set("message",ResManager.loadKDString("无","SrcConformQueryEdit_0",
                        "scm-src-formplugin",new Object[0]),index);
            }
            //设置动态值
            setExtendFieldValue(context, ts, index);
            index++;
        }
        // All rows are created in one batch, and updateView then sends the rebuilt grid to the
        // client.
        model.batchCreateNewEntryRow("entryentity",ts);
        model.endInit();
        this.getView().updateView("entryentity");
    }
    
    @SuppressWarnings("incomplete-switch")
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
    	super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        switch(operateKey) {
        	case "refresh": {
        		// A refresh runs the full query again with the same custom parameters.
        		queryConformMessage();
        		break;
        	}
        }
    }
    
    /**
     * 设置自定义字段值（实现时：map必须按照如下格式存储字段标识及值，格式:fieldid: {fieldname:defaultvalue}）
     */
    public void setExtendFieldValue(ExtPluginContext context,TableValueSetter ts,int index) {
        // The "fieldid" map holds field keys and their values. Each value is written through the
        // passed setter and row index.
        @SuppressWarnings("unchecked")
		Map<String,Object> fieldMap = (Map<String,Object>) context.getParamMap2().get("fieldid");	
        // If the map is null or empty, nothing is added to the row.
        if(null != fieldMap && fieldMap.size() > 0) {
            for(Map.Entry<String,Object> entry:fieldMap.entrySet()) {
            	ts.set(entry.getKey(),entry.getValue(),index);
            }
        }
    }
}
