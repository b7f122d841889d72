/*
 * Edit-form behaviour for a requirement application bill and its "entryentity" grid. Field changes
 * keep the grid selection on the edited row, set the quantity scale, reset the source flow and
 * rerun a shared calculator. Save and submit first refresh reference prices through extension
 * plugins. After operations, the plugin bulk-resets row quantities or statuses and shows
 * project-push tips. It also stamps the current user as purchaser on new rows and recomputes
 * header totals when rows are deleted.
 */
package kd.scm.src.formplugin.edit;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.cal.ICal;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsHyperLinkUtils;
import kd.scm.pds.common.util.PdsReportUtils;
import kd.scm.pds.common.util.SrcCalImpl;
import kd.scm.src.common.bizquery.ISrcReferPriceHandler;
import kd.scm.src.common.hyperlink.SrcPurListHyperlinkHandler;
import kd.scm.src.common.pushproject.SrcPushProjectUtils;
import kd.scm.src.common.util.SrcProjectUtil;

/**
 * 需求申请单的编辑界面插件
 * 
 *
 */
public class SrcApplyEdit extends AbstractBillPlugIn implements HyperLinkClickListener {
	/**
	 * Registers this plugin as the entry grid's hyperlink listener, so hyperLinkClick receives the
	 * grid's link clicks.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		EntryGrid entryGrid = this.getView().getControl("entryentity");
		entryGrid.addHyperClickListener(this);
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String fieldKey = e.getProperty().getName();
		
		// For entry fields, the grid selection moves to the changed row when that row is not
		// already current. Here and below, only the first change in the change set is read.
		if (Objects.equals(e.getProperty().getParent().getName(), "entryentity") ) {
			int rowIndex = e.getChangeSet()[0].getRowIndex();
			int currRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
			if(rowIndex >= 0 && currRowIndex != rowIndex) {
				EntryGrid grid = (EntryGrid) this.getControl("entryentity");
		        grid.selectRows(rowIndex, true);
			}
		}
		Object newValue = e.getChangeSet()[0].getNewValue();
		// A cleared (null) value stops here, so the unit scale, the source-flow reset and the
		// calculator are all skipped.
		if (Objects.isNull(newValue)) {
			return;
		}
		int index = e.getChangeSet()[0].getRowIndex();
		switch (fieldKey) {
			case "unit":
				PdsCommonUtils.setScaleByUnit(this.getModel(), (DynamicObject) newValue,
						(BigDecimal) this.getModel().getValue("reqqty", index), "reqqty", index);
				break;
			// biztype resets the source flow and then falls through to the default branch, which
			// only breaks.
			case "biztype":
				SrcProjectUtil.resetSoureFlow(this.getView(), e);
			default:
				break;
		}
		// Runs for every non-null change, header fields included, with "entryentity" as the entry
		// key.
		cal.proChanged(this.getModel(), "entryentity", fieldKey);
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		FormOperate formOperate = (FormOperate) args.getSource();
		String key = formOperate.getOperateKey();
		switch (key) {
			case "save":
				this.updateReferPrice();
				break;
			// Submit also saves the full data entity at once, so the refreshed reference prices
			// are stored before submission goes on.
			case "submit":
				this.updateReferPrice();
			    SaveServiceHelper.save(new DynamicObject[] { this.getModel().getDataEntity(true)});
			    break;
				
			case "createpdf"://生成PDF
				PdsReportUtils.openCreatePdf(this.getView(),false,null);
				break;	
			default:
				break;
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		FormOperate formOperate = (FormOperate) args.getSource();
		String key = formOperate.getOperateKey();
		switch (key) {
			// Sets every row's demandqty to 0, then saves the bill and refreshes the view so it
			// shows the stored values.
			case "resetdemandqty":
				DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
				for (DynamicObject row : rows) {
					row.set("demandqty", 0);
				}
				SaveServiceHelper.save(new DynamicObject[] { this.getModel().getDataEntity(true)});
				this.getView().invokeOperation("refresh");
				break;
			case "resetdemandstatus":
				DynamicObjectCollection objs = this.getModel().getEntryEntity("entryentity");
				for (DynamicObject obj : objs) {
					obj.set("demandstatus","B");
				}
				SaveServiceHelper.save(new DynamicObject[] { this.getModel().getDataEntity(true)});
				this.getView().invokeOperation("refresh");
				break;
			case "audit":
				SrcPushProjectUtils.showTipsAfterApplyAudit(this.getView(), args);
				break;
			case "pushproject":
				SrcPushProjectUtils.applyManualPushProject(this.getView());
				SrcPushProjectUtils.showTipsAfterApplyAudit(this.getView(), args);
				break;
			default:
				break;
		}
	}

	@Override
	public void hyperLinkClick(HyperLinkClickEvent args) {
		// A sourceno click opens src_demand by that row's bill number. The extension plugin below
		// runs for every click, sourceno included.
		if (StringUtils.equals("sourceno", args.getFieldName())) {
			PdsHyperLinkUtils.editOpenFormByEntryBillNo(this.getView(), args, "sourceno", "src_demand");
		}
		ExtPluginContext context = new ExtPluginContext();
		context.setView(this.getView());
		context.setHyperLinkClickEvent(args);
		ExtPluginFactory.executeExtplugin(SrcPurListHyperlinkHandler.class.getSimpleName(), context, true);
	}
	@Override
	public void afterAddRow(AfterAddRowEventArgs e) {
		int count = this.getModel().getEntryRowCount("entryentity");
		// Only rows added to "entryentity" are stamped, each with the current user's id in
		// purchasers.
		if (e.getEntryProp().getName().equals("entryentity")&&count>0) {
			RowDataEntity[] rows = e.getRowDataEntities();
			for (RowDataEntity row : rows) {
				this.getModel().setValue("purchasers", RequestContext.get().getCurrUserId(), row.getRowIndex());
			}
		}
	}
	@Override
	public void afterCreateNewData(EventObject e) {
		// On a new bill, only the last entry row, if there is one, receives the current user.
		int count=this.getModel().getEntryRowCount("entryentity");
		if(count>0) {
			int index=count-1;
			this.getModel().setValue("purchasers", RequestContext.get().getCurrUserId(),index);
		}
	}
	@Override
	public void afterDeleteRow(AfterDeleteRowEventArgs e) {
		String fieldName=e.getEntryProp().getName();
		if("entryentity".equals(fieldName)) {
			DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
			// When the entry is empty the header totals are reset to zero.
			this.calcTotalAmount(rows, this.getModel());
		}
	}
	/**
	 * For example, two rows with amounts 100 and 50 give a sumamount of 150; sumtaxamount is
	 * summed the same way from taxamount.
	 */
	private void calcTotalAmount(DynamicObjectCollection rows,IDataModel model) {
		BigDecimal sumTaxAmount=BigDecimal.ZERO;
		BigDecimal sumAmount=BigDecimal.ZERO;
		for (DynamicObject row : rows) {
			sumTaxAmount = sumTaxAmount.add(row.getBigDecimal("taxamount"));
			sumAmount=sumAmount.add(row.getBigDecimal("amount"));
		}
		model.setValue("sumtaxamount",sumTaxAmount);
		model.setValue("sumamount",sumAmount);
		
	}

	/**
	 * Passes the entry rows, the header currency id and the field paths for currency, material and
	 * unit to the plugins registered as "ISrcReferPriceHandler_apply". The grid is then redrawn so
	 * that values the plugins wrote into the rows appear.
	 */
	public void updateReferPrice() {
		// 创建插件上下文
		ExtPluginContext context = new ExtPluginContext();
		context.setView(this.getView());
		// 入参为源单行数据
		context.setRows(this.getModel().getEntryEntity("entryentity").toArray(new DynamicObject[0]));
		// 设置数据参数
		context.getParamMap().put("currency", this.getModel().getDataEntity().getLong("currency.id"));
		context.getParamMap().put("fieldnamecurrency", "currency.id");
		context.getParamMap().put("fieldnamematerial", "material.id");
		context.getParamMap().put("fieldnameunit", "unit.id");
		// 执行扩展插件
		ExtPluginFactory.executeExtplugin(ISrcReferPriceHandler.class.getSimpleName() + "_apply", context, false);
		// 刷新
		this.getView().updateView("entryentity");
	}

	/**
	 * Calculator used by propertyChanged for every non-null field change of this plugin instance.
	 */
	private ICal cal = new SrcCalImpl();
}
