/*
 * Drives a bill form whose "entryentity" rows are a project's plan items. Before binding, it fills
 * a default plan scheme when opened from a project parent view, and it hides or locks editing
 * controls based on the app, the user type and the project's open and bill status. Choosing a
 * scheme replaces every entry row with copies of that scheme's rows. Editing begin date, end date
 * or hours on a row recomputes that row's time fields. Item hyperlinks open the source bill
 * recorded on the row, and rows without one draw the item as plain text.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.enums.BidOpenStatusEnums;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SrcDateUtils;
import kd.scm.src.common.calc.analy.SrcAnalyFacade;

/**
 * 源单计划
 */
public class SrcSourcePlanEdit extends AbstractBillPlugIn implements BeforeF7SelectListener, HyperLinkClickListener {
	
	/**
	 * Re-entry guard: calculateDate writes the very fields that trigger it, so nested
	 * propertyChanged calls return at once while this is true.
	 */
	private boolean isChanging = false;
	
	private void packageEntryData(PackageDataEvent event) {
		
		DynamicObject dy = event.getRowData();
		// A srcbillid of 0 means the row has no source bill, so the planitem cell renders without
		// a link; openTargetBill refuses such rows too.
		if(dy.getLong("srcbillid") == 0){
			event.getNoLinkKey().add("planitem");
		}
		
	}
	
	@Override
	public void beforeBindData(EventObject evt) {
		//设置默认采购计划方案
		setDefaultScheme();
		//设置是否可用控件
		setBizItemEnable();
	}
	
	public void setDefaultScheme() {
		IFormView parentView = this.getView().getParentView();
		// Opened without a parent view, no default scheme is applied.
		if(null == parentView) return;
		
		//如果为项目管理业务流程，带出默认采购方案
		if(null == this.getModel().getValue("planscheme") && ("src_project".equals(parentView.getEntityId()) || "src_preproject".equals(parentView.getEntityId()))) {
			DynamicObject projectObj = this.getModel().getDataEntity().getDynamicObject("projectf7");
			SchemeFilterUtils.setSchemeDefaultValue(this.getView(), projectObj, "src_planscheme_filter", "planscheme", null);
		}
	}
	
	public void setBizItemEnable() {
		
		// Missing project values fall back to "1" and "A" before the status comparisons below.
		String openStatus = PdsCommonUtils.object2String(this.getModel().getDataEntity().get("projectf7.openstatus"), "1");
		String billStatus = PdsCommonUtils.object2String(this.getModel().getDataEntity().get("projectf7.billstatus"), "A");
		
		// When PdsCommonUtils.isTnd holds for the app and user type, or the form runs as a
		// workflow task, editing buttons and itemanalyse are hidden and the entry's item and date
		// columns are locked.
		if(PdsCommonUtils.isTnd(this.getView().getFormShowParameter().getAppId(),RequestContext.get().getUserType()) || "wftask".equals(this.getView().getFormShowParameter().getAppId())) {
			this.getView().setVisible(false, 
					new String[]{"planscheme","newentry1","deleteentry1","moveentryup","moveentrydown","itemanalyse"});
			this.getView().setEnable(false, -1, 
					new String[]{"planitem","begindate","enddate"});
		}else if(!BidOpenStatusEnums.NOOPEN.getValue().equals(openStatus) || !BillStatusEnum.SAVE.getVal().equals(billStatus)) {
			this.getView().setVisible(false, 
					new String[]{"planscheme","newentry1","deleteentry1","moveentryup","moveentrydown"});
			this.getView().setEnable(false, -1, 
					new String[]{"planitem","begindate","enddate"});
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String opKey = args.getOperateKey();
		
		switch(opKey) {
			case "itemanalyse":
				// Opens the src_planitemf7 list limited to records of the current project.
				long projectId = this.getModel().getDataEntity().getLong("projectf7.id");
				QFilter projectFilter = new QFilter("project", QCP.equals, projectId);
				
				OpenFormUtils.openListPage(this.getView(), "src_planitemf7", ShowType.MainNewTabPage, SrcAnalyFacade.getFormShowPara(projectId), projectFilter ,null);
				break;
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		String objectName = evt.getProperty().getName();
		
		switch(objectName) {
			case "planscheme":
				//采购计划方案过滤
				DynamicObject projectObj = this.getModel().getDataEntity().getDynamicObject("projectf7");
				// Narrows the planscheme picker by the current project through the
				// src_planscheme_filter rules.
				SchemeFilterUtils.setSchemeF7Filter(evt, projectObj, "src_planscheme_filter", null);
				break;
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs evt) {
		super.propertyChanged(evt);
		switch(evt.getProperty().getName()) {
			case "planscheme":
				//生成事项分录
				createPlanItemEntry();
				break;
			case "begindate":
			case "enddate":
			case "hours":
				calculateDate(evt);
				break;
		}
		
	}

	/**
	 * 时间计算
	 */
	public void calculateDate(PropertyChangedArgs evt) {
		if(isChanging) {
			return;
		}
		isChanging = true;
		
		// Only the row of the first change-set entry is recomputed and refreshed.
		DynamicObject row = this.getModel().getEntryRowEntity("entryentity", evt.getChangeSet()[0].getRowIndex());
		
		// Passes the changed field's name along with the three field keys, so SrcDateUtils can
		// tell which value the user edited.
		SrcDateUtils.calculateDateTimes(evt.getProperty().getName(), row, "begindate", "enddate", "hours");
		
		this.getView().updateView("entryentity", evt.getChangeSet()[0].getRowIndex());
		
		isChanging = false;
	}

	/**
	 * 根据采购方案生成事项
	 */
	public void createPlanItemEntry() {
		
		// The concrete model type is needed for beginInit, endInit and batchCreateNewEntryRow.
		AbstractFormDataModel model = (AbstractFormDataModel) this.getView().getModel();
		
		DynamicObject schemeObj = this.getModel().getDataEntity().getDynamicObject("planscheme");
		
		// Clearing the scheme, or choosing one with no rows, leaves the current entry rows
		// untouched.
		if(null == schemeObj) return;
		
		DynamicObjectCollection rows = schemeObj.getDynamicObjectCollection("entryentity");
		
		if(rows.size() == 0) return;
		// When the parent's source is empty, scheme rows for items SYS001 and SYS002 are not
		// copied.
		boolean isNotDemand = null == this.getView().getParentView().getModel().getValue("source");//来源为空时，不生成SYS001、SYS002事项
		//删除所有事项记录
		model.deleteEntryData("entryentity");
		model.beginInit();
		//更新事项记录
		List<String> properties = DynamicObjectUtil.getDynamicAllProperties(rows.get(0));
		// id and fseq are skipped so the new entry rows get their own ids and sequence numbers.
		Set<String> excFields = new HashSet<>();
		excFields.add("id");
		excFields.add("fseq");
		TableValueSetter ts = new TableValueSetter();
		// index advances only for copied rows, so skipped rows leave no gaps: for scheme rows
		// SYS001, X, Y with an empty source, X lands at 0 and Y at 1.
		int index = 0;
		for(DynamicObject row : rows) {
			String itemNumber = row.getString("planitem.number");
			if(isNotDemand && ("SYS001".equals(itemNumber) || "SYS002".equals(itemNumber))){
				continue;
			}
			for(String pro : properties) {
				if(!excFields.contains(pro)) {
					try {
						Object object = row.get(pro);
						// Referenced records are written by primary key rather than as objects.
						if(object instanceof DynamicObject) {
							ts.set(pro, ((DynamicObject)object).getPkValue(), index);
						} else {
							ts.set(pro, row.get(pro), index);
						}
					} catch (Exception e) {
						// A property that fails to read is logged and left out; the row is still
						// created from the other values.
						BizLog.log(e.getMessage());
					}
				}
			}
			index++;
		}
		
		model.batchCreateNewEntryRow("entryentity", ts);
		model.endInit();
		
		this.getView().updateView("entryentity");
		
	}
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Hooks the scheme picker filter, the item hyperlink and the per-row link suppression in
		// packageEntryData.
		BasedataEdit templateEdit =  this.<BasedataEdit>getControl("planscheme");
		templateEdit.addBeforeF7SelectListener(this);
		
		//事项名称超链接
		EntryGrid entryGrid = getView().getControl("entryentity");
		entryGrid.addHyperClickListener(this);
		
		EntryGrid grid = this.<EntryGrid>getControl("entryentity");
		grid.addPackageDataListener(this::packageEntryData);
	}

	@Override
	public void hyperLinkClick(HyperLinkClickEvent args) {
		String fieldName = args.getFieldName();

		switch (fieldName) {
			case "planitem":
				openTargetBill(args);
				break;
			default:
				break;
		}
	}


	public void openTargetBill(HyperLinkClickEvent args) {

		int rowIndex = args.getRowIndex();
		DynamicObject row = this.getModel().getEntryRowEntity("entryentity", rowIndex);		
	
		long billId = row.getLong("srcbillid");
		// Only rows with a positive source bill id can be opened; others get a notice.
		if(billId>0) {
			long nodeId = row.getLong("planitem.biznode.id");
			// The row's recorded bill type wins; if it is blank, the entity is looked up from the
			// item's business node.
			String entityName =  row.getString("srcbilltype");
			if(StringUtils.isBlank(entityName)) {
				entityName = PdsCommonUtils.getNodeEntityNameById(nodeId);
			}
				
        	// With no entity found, the click does nothing.
        	if(null == entityName) return;
			try {
				OpenFormUtils.openBillPage(this.getView(), entityName, billId, BillOperationStatus.VIEW, ShowType.MainNewTabPage, null, null);
			}catch (Exception e){
				this.getView().showTipNotification(ResManager.loadKDString("您查看的单据不存在，或者没有查看权限。",
						"SrcSourcePlanEdit_0", "scm-src-formplugin", new Object[0]));
			}
		}else {
			this.getView().showTipNotification(ResManager.loadKDString("您只能查看已完成的单据。",
					"SrcSourcePlanEdit_1", "scm-src-formplugin", new Object[0]));
		}
	}
}
