/*
 * Drives a dialog for adding suppliers to a project. On new data it copies the caller's custom
 * parameters into the header, fills the addsupplier combo with the modes that suit the project,
 * and builds the entry grid for the chosen mode. Changing the mode rebuilds the grid. Each mode
 * reads its own query source and writes one row per result through a TableValueSetter. After a
 * successful confirm, the parent view is refreshed and the dialog closes.
 */
package kd.scm.src.formplugin.comp;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsPurlistUtils;

/**
 * 补充招标（竞价）供应商
 *
 *
 */
public class SrcAddSupplierEdit extends AbstractFormPlugin implements BeforeF7SelectListener{
	
	@Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        // Order matters here: the combo build reads project from the data entity and the grid
        // build reads addsupplier, so header values must be set first.
        setDefaultValue();
        setComboListValie();
        createEntryEntity();
    }
	
	/**
	 * @Description: 设置默认值
	 */
	public void setDefaultValue() {
		Map<String,Object> paramMap = this.getView().getFormShowParameter().getCustomParams();
		this.getView().getModel().setValue("entityname", paramMap.get("entityname"));
		this.getView().getModel().setValue("project", paramMap.get("project"));
		this.getView().getModel().setValue("billid", paramMap.get("billid"));
		this.getView().getModel().setValue("turns", paramMap.get("turns"));
	}

	/**
	 * @Description: 设置下拉式容器的值
	 */
	public void setComboListValie() {
		//添加补充供应商方式
		List<ComboItem> data = new ArrayList<ComboItem>(4);  
	    data.add(new ComboItem(new LocaleString(ResManager.loadKDString("按 项目 补充供应商", "SrcAddSupplierEdit_0", "scm-src-formplugin", new Object[0])), "1"));
	    //按标段分包时提供按标段补充，否则存在标包时提供按标包补充
		boolean isByPackage = PdsCommonUtils.isByPackage(this.getModel().getDataEntity().getDynamicObject("project"));
		boolean isByBidPackage = false;
		if(isByPackage) {
		    data.add(new ComboItem(new LocaleString(ResManager.loadKDString("按 标段 补充供应商", "SrcAddSupplierEdit_1", "scm-src-formplugin", new Object[0])), "2"));
		}else {
			long projectId = PdsCommonUtils.object2Long(PdsCommonUtils.getCustomParamValue(this.getView(), "project"));
			// parentid is compared as a string, so the numeric project id is converted with
			// String.valueOf; the same filter shape is used in createBidPackageEntry.
			QFilter qfilter = new QFilter("parentid", QCP.equals, String.valueOf(projectId));
			isByBidPackage = QueryServiceHelper.exists("src_bidpackagef7", qfilter.toArray());
			if(isByBidPackage) {
			    data.add(new ComboItem(new LocaleString(ResManager.loadKDString("按 标包 补充供应商", "SrcAddSupplierEdit_2", "scm-src-formplugin", new Object[0])), "3"));
			}
		}
	    data.add(new ComboItem(new LocaleString(ResManager.loadKDString("按 标的 补充供应商", "SrcAddSupplierEdit_3", "scm-src-formplugin", new Object[0])), "4"));
	    ComboEdit comboEdit = this.getControl("addsupplier");   
	    comboEdit.setComboItems(data); 
	}
	
	/**
	 * @Description: 值变化事件
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs args) {
		String key = args.getProperty().getName();
		// Only a change of addsupplier matters here; it rebuilds the grid for the new mode.
		switch(key) {
			case "addsupplier":
				createEntryEntity();
				break;
		}
	}
	
	/**
	 * @Description: 操作后事件
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs evt) {
		super.afterDoOperation(evt);
		 FormOperate operate = (FormOperate)evt.getSource();
		 String key = operate.getOperateKey();
		 switch(key) {
		     case "confirm":
		    	 // A failed confirm leaves the dialog open so the user can correct it; the parent
		    	 // is refreshed before closing so it shows the added suppliers.
		    	 if(evt.getOperationResult().isSuccess()) {
		    		 PdsCommonUtils.refreshParentView(this.getView());
		    		 this.getView().invokeOperation("close");
		    	 }
		    	 break;
		 }
	}
	
	public void createEntryEntity() {
		long projectId = PdsCommonUtils.object2Long(PdsCommonUtils.getCustomParamValue(this.getView(), "project"));
		// All four mode columns are hidden first, and the switch below re-shows only the one for
		// the current mode.
		this.getView().setVisible(false,new String[]{"projectid","package","packagename","purlist"});
		String addSupplier = this.getModel().getDataEntity().getString("addsupplier");
		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		model.deleteEntryData("entryentity");
		// Rows are deleted before this check, so a missing or zero project leaves an empty grid.
		if(projectId==0) {
			return;
		}
		TableValueSetter ts = new TableValueSetter();
		switch(addSupplier) {
			case "1":
				this.getView().setVisible(true,new String[]{"projectid"});
				createProjectEntry(projectId,ts);
				break;
			case "2":
				this.getView().setVisible(true,new String[]{"package"});
				createPackageEntry(projectId,ts);
				break;
			case "3":
				this.getView().setVisible(true,new String[]{"packagename"});
				createBidPackageEntry(projectId,ts);
			    break;
			case "4":
				this.getView().setVisible(true,new String[]{"purlist"});
				createPurlistEntry(projectId,ts);
		        break;
		}
		// Each ts.set(field, value, i) fills row i, so all rows are created in one batch. A mode
		// value that matches no case gives an empty setter and no rows.
		model.batchCreateNewEntryRow("entryentity", ts);
	}

	/**
	 * @Description: 创建分录
	 * @param projectId
	 */
	public void createProjectEntry(long projectId,TableValueSetter ts) {
		// Project mode always yields exactly one row, at index 0.
		ts.set("projectid", projectId, 0);
	}
	
	/**
	 * @Description: 构造分包分录
	 */
	private void createPackageEntry(long projectId,TableValueSetter ts) {
		QFilter qfilter = new QFilter("project", QCP.equals, projectId);
		// One row is written per src_packagef7 record of the project, with the row index taken
		// from the loop.
		DynamicObjectCollection rows = QueryServiceHelper.query("src_packagef7", "package.id",qfilter.toArray());
        for(int i = 0; i< rows.size(); i++) {
        	ts.set("package", rows.get(i).getLong("package.id"), i ); 
        }
	}
	
	/**
	 * @Description: 构造标包分录信息
	 */
	private void createBidPackageEntry(long projectId,TableValueSetter ts) {
		QFilter qfilter = new QFilter("parentid", QCP.equals, String.valueOf(projectId));
		DynamicObjectCollection rows = QueryServiceHelper.query("src_bidpackagef7", "packagename",qfilter.toArray());
        for(int i = 0; i< rows.size(); i++) {
        	ts.set("packagename", rows.get(i).getString("packagename"), i ); 
        }
	}

	/**
	 * @Description: 构造标的分录信息
	 * @param projectId
	 */
	private void createPurlistEntry(long projectId,TableValueSetter ts) {
		Set<Long> purListEndIds = PdsPurlistUtils.getPurilstEndIds(projectId);
		// Only unassigned lines are kept: supplier 0, isbizitem "0", and an id not among those
		// returned by getPurilstEndIds. For example, if lines A, B and C match and B is in that
		// set, A becomes row 0 and C becomes row 1.
		QFilter qfilter = new QFilter("project",QCP.equals,projectId).and("supplier", QCP.equals, 0L);
		qfilter.and("purlist.id",QCP.not_in,purListEndIds);
		qfilter.and("isbizitem", QCP.equals, "0");
		DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistf7", "purlist.id",qfilter.toArray());
        for(int i = 0; i< rows.size(); i++) {
        	ts.set("purlist", rows.get(i).getLong("purlist.id"), i ); 
        }
	}
	
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
    	String key = evt.getProperty().getName();
    	ListShowParameter showParameter = (ListShowParameter)evt.getFormShowParameter();
    	switch(key) {
    	case "supplier":
    		//选择供应商时显示全部状态的供应商
    		showParameter.setCustomParam("setSupStatusShowAll", "true");
    		break;
    	}
    }
    
    @Override
    public void registerListener(EventObject e) {
    	super.registerListener(e);
    	// The null check covers a form without a supplier control; without this registration,
    	// beforeF7Select would never run.
    	BasedataEdit basedataEdit = (BasedataEdit)this.getView().getControl("supplier");
    	if(null != basedataEdit) {
    		basedataEdit.addBeforeF7SelectListener(this);
    	}
    }
    
}
