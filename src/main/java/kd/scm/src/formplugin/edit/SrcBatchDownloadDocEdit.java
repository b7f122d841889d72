/*
 * Hooks the "entryentity" grid so that clicking or double-clicking a "bidattach" cell passes the
 * clicked row to the SrcBatchDownloadDocAfterHandler extension. Only bills whose origin is "2" do
 * this, and the parent bill and this page's project go along with the row. The "bachdowload"
 * operation instead runs the SrcBatchDownloadDocHandler extension with just the view. Cell events
 * arrive only after registerListener has attached this plugin to the grid.
 */
package kd.scm.src.formplugin.edit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.src.formplugin.compext.SrcBatchDownloadDocAfterHandler;
import kd.scm.src.formplugin.compext.SrcBatchDownloadDocHandler;

public class SrcBatchDownloadDocEdit extends AbstractBillPlugIn implements CellClickListener {

    /**
     * Operation key compared in beforeDoOperation; it must match the key configured on the button
     * as spelled here.
     */
    private static String OPKEY_BACHDOWLOAD = "bachdowload";

    /* (non-Javadoc)
     * @see kd.bos.form.plugin.AbstractFormPlugin#registerListener(java.util.EventObject)
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);

        // Without this listener registration cellClick and cellDoubleClick are never called.
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        entryGrid.addCellClickListener(this);
    }
    
    public void cellClick(CellClickEvent args) {
    	
        // 判断是否是我们指定的字段
        if (StringUtils.equals("bidattach", args.getFieldKey())) {

        	updateDocDownStatus(args);
        }
    }
    
    
    
    
    /**
     * A double click goes through the same path as a single click.
     */
    public void cellDoubleClick(CellClickEvent args) {
        // 判断是否是我们指定的字段
        if (StringUtils.equals("bidattach", args.getFieldKey())) {

        	updateDocDownStatus(args);
        }
    }
    
    /* (non-Javadoc)
     * @see kd.bos.form.events.FormBeforeDoOperationListener#beforeDoOperation(kd.bos.form.events.BeforeDoOperationEventArgs)
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The event source is cast to AbstractOperate to read the operation key.
        String opkey = ((AbstractOperate) args.getSource()).getOperateKey();
        
        if (opkey.equals(OPKEY_BACHDOWLOAD)){
	        ExtPluginContext context = new ExtPluginContext();
	        context.setView(this.getView());
	
	        // The handler is looked up by its simple class name, with the full class name also
	        // passed.
	        ExtPluginFactory.executeExtplugin(SrcBatchDownloadDocHandler.class.getSimpleName(), context,
	                true, SrcBatchDownloadDocHandler.class.getName());
        }
       
    }
    
    public void updateDocDownStatus(CellClickEvent args){
  
  		// 来源不为2的数据直接返回
  		if(!"2".equals(this.getView().getModel().getDataEntity().getString("origin"))){
  			return;
  		}
  		
    	// The bill object comes from the parent view's model, while the project comes from this
    	// page's own "projectf7" field.
    	DynamicObject billObj = this.getView().getParentView().getModel().getDataEntity();
    	DynamicObject  projectObj = this.getModel().getDataEntity().getDynamicObject("projectf7");
        DynamicObject row = this.getModel().getEntryRowEntity("entryentity", args.getRow());
	    // The handler receives a one-element list holding only the clicked row.
	    List<DynamicObject> sourceObjs = new ArrayList<DynamicObject>(1);
	    sourceObjs.add(row);
	    
        ExtPluginContext context = new ExtPluginContext();
        context.setView(this.getView());
        context.setSourceObjs(sourceObjs);
        context.setBillObj(billObj);
        context.setProjectObj(projectObj);
        context.setProjectId(projectObj.getLong("id"));

        ExtPluginFactory.executeExtplugin(SrcBatchDownloadDocAfterHandler.class.getSimpleName(), context,
                true, SrcBatchDownloadDocAfterHandler.class.getName());
        
       
    }
    
}
