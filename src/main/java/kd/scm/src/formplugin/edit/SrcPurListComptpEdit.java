/*
 * Hosts a purchase-list component inside a parent bill page, such as a project, purchase list,
 * compare, decision, negotiation, tender or quote bill, and fills, guards and validates its entry
 * grid from that parent. Before binding it reads the project's currency and the ranking parameter
 * and sets the multi-package flag. After binding it copies flags and button visibility from the
 * parent, then loads rows: purchase-list entry ids come from an F7 query or a project/supplier
 * filter, the component bills are loaded, their entries go into the grid in one batch, and
 * sub-entries are written row by row. Row edits drive the shared calculator, row deletes are
 * checked against isdecision, isnew and issrc, and save or submit trims rows, refreshes reference
 * prices and runs the submit checks. Almost every step first needs a parent view and returns early
 * when there is none.
 */
package kd.scm.src.formplugin.edit;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.SubEntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.BizLog;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.LowTimer;
import kd.scm.common.util.ParamUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.common.util.cal.ICal;
import kd.scm.pds.common.enums.SrcNegotiatetypeEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.GridColorStyleData;
import kd.scm.pds.common.util.GridColorStyleUtils;
import kd.scm.pds.common.util.PdsBizNodeUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsOrderByUtils;
import kd.scm.pds.common.util.SrcCalImpl;
import kd.scm.pds.common.util.SupplierUtil;
import kd.scm.src.common.bizquery.ISrcReferPriceHandler;
import kd.scm.src.common.hyperlink.SrcPurListHyperlinkHandler;
import kd.scm.src.common.util.SrcDecisionUtil;
import kd.scm.src.common.util.SrcNegotiateUtil;
import kd.scm.src.common.util.SrcProjectUtil;
import kd.scm.src.common.util.SrcPurListUtil;
import kd.scm.src.common.util.SrcQuickPurUtil;

/**
 * 采购清单
 */
public class SrcPurListComptpEdit extends AbstractBillPlugIn implements BeforeF7SelectListener, HyperLinkClickListener {

	private static Log log = LogFactory.getLog(SrcPurListComptpEdit.class);
	/**
	 * One calculator per plugin instance; propertyChanged hands it every main-entry field change
	 * so that dependent amounts on the current row are recomputed.
	 */
	private ICal cal = new SrcCalImpl();

	@Override
	public void initialize() {
		// 按编码设置行数据时不自动新增行
		getView().getPageCache().put("BOS.setRowDataByNumberAutoAddRow", "false");
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		// For a new bill, rows are only pre-filled when the form was opened with the isFromQuoTool
		// parameter; createDataByQuoTool returns at once otherwise.
		super.afterCreateNewData(e);
		createDataByQuoTool();
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// The area F7 listener is only attached when the form has an area control; the main entry
		// grid's hyperlink clicks go to hyperLinkClick, which passes them to extension plugins.
		BasedataEdit areaEdit = (BasedataEdit) getView().getControl("area");
		if (null != areaEdit) {
			areaEdit.addBeforeF7SelectListener(this);
		}
		// 超链接事件
		EntryGrid entry = (EntryGrid) this.getControl("entryentity");
		entry.addHyperClickListener(this);

	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		// Only the area field is routed here; other basedata fields keep their default F7
		// behaviour.
		if ("area".equals(beforeF7SelectEvent.getProperty().getName())) {
			setAreaSelect(beforeF7SelectEvent);
		}
	}

	private void setAreaSelect(BeforeF7SelectEvent beforeF7SelectEvent) {
		int row = beforeF7SelectEvent.getRow();
		DynamicObject districtObj = this.getModel().getEntryRowEntity("entryentity", row).getDynamicObject("district");
		if (districtObj == null) {
			return;
		}
	}

	@Override
	public void afterAddRow(AfterAddRowEventArgs e) {
		super.afterAddRow(e);
		// issrc is set in afterBindData by setIsSrc from the parent's application, so rows added
		// while the parent is outside the src application are the only ones marked isnew.
		Boolean issrc = (Boolean) this.getModel().getValue("issrc");
		// Each added row is flagged isnew, which is what later lets beforeDeleteRow allow the user
		// to delete that row.
		if (StringUtils.equals("entryentity", e.getEntryProp().getName()) && !issrc) {
			int rowIndex = 0;
			RowDataEntity[] rowData = e.getRowDataEntities();
			for (int i = 0; i < rowData.length; i++) {
				rowIndex = rowData[i].getRowIndex();
				this.getModel().setValue("isnew", Boolean.TRUE, rowIndex);
			}
		}
	}

	/**
	 * 删除前，控制只能删除本单新增行
	 * 
	 */
	@Override
	public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {

		super.beforeDeleteRow(e);
		if (!StringUtils.equals("entryentity", e.getEntryProp().getName())) {
			return;
		}
		// All selected rows are checked for isdecision first, before the quick-purchase exemption,
		// so a decided row can never be deleted; for example, deleting rows 0 and 2 when row 2 is
		// decided cancels the whole delete.
		int[] rowIndexs = e.getRowIndexs();
		for (final int index : rowIndexs) {
			final boolean isDecision = (Boolean) this.getModel().getValue("isdecision", index);
			if (isDecision) {
				this.getView().showMessage(ResManager.loadKDString("不允许删除已定标分录。", "SrcPurListComptpEdit_14", "scm-src-formplugin", new Object[0]));
				e.setCancel(true);
				return;
			}
		}

		// 快速定标不校验新增行
		if (SrcQuickPurUtil.isQuickPurchase(this.getView(), Collections.singletonList("src_decision"))) {
			// A quick purchase in the decision bill skips the isnew check, so any undecided row
			// may be removed there.
			return;
		}
		final Boolean issrc = (Boolean) this.getModel().getValue("issrc");
		for (final int index : rowIndexs) {
			final Boolean isnew = (Boolean) this.getModel().getValue("isnew", index);
			// Rows not added in this bill are blocked only when issrc is false; inside the src
			// application any undecided row can be deleted.
			if (!isnew && !issrc) {
				this.getView().showMessage(ResManager.loadKDString("仅能删除自己新增的标的。", "SrcPurListComptpEdit_0", "scm-src-formplugin", new Object[0]));
				e.setCancel(true);
				return;
			}
		}

	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// 加载组件带入的数据
		LowTimer timer = new LowTimer();

		// The flag setters run before loadCompData, and setDataChanged(false) at the end keeps the
		// rows loaded here from marking the page as modified.
		setVisible();
		setIsSrc();
		setManagetype();
		setIsAdd();
		setIsOffLine();
		setCurr();

		Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
		Object isFromQuoToolRefer = params.get("isFromQuoTool_refer");
		// When the form is opened as a quote-tool reference, the advanced toolbar is hidden so the
		// grid is shown without editing actions.
		if (isFromQuoToolRefer != null)
			this.getView().setVisible(Boolean.FALSE, new String[] { "advcontoolbarap" });

		BizLog.log("###afterbinddata costtime:" + timer.msValue());
		// The timer is reset between the flag phase and the data-load phase so each logged time
		// covers only its own phase.
		timer.reset();
		this.loadCompData();
		getModel().setDataChanged(false);

		BizLog.log("###afterbinddata loadCompData costtime:" + timer.msValue());
	}

	private void setIsOffLine() {
		IFormView parentView = this.getView().getParentView();
		if (parentView == null) {
			return;
		}
		DynamicObject data = parentView.getModel().getDataEntity();
		DynamicObject srcType = null;
		// The lookup is wrapped because reading srctype can throw when the parent entity has no
		// such field; that case is treated the same as an empty source type.
		try {
			srcType = data.getDynamicObject("srctype");
		} catch (Exception e) {
		}
		if (null == srcType) {
			return;
		}
		DynamicObject sourceClass = srcType.getDynamicObject("sourceclass");
		if (null == sourceClass) {
			return;
		}
		String srcClassNumber = sourceClass.getString("number");

		IDataModel model = this.getModel();
		// A source class with this number switches the component to offline purchase-list
		// negotiation with origin 3; any other source class sets online negotiation with origin 1.
		if ("C011402".equals(srcClassNumber)) {
			model.setValue("negotiatetype", SrcNegotiatetypeEnums.OFFLINE_PURLIST.getValue());
			model.setValue("origin", "3");
		} else {
			model.setValue("negotiatetype", SrcNegotiatetypeEnums.ONLINE.getValue());
			model.setValue("origin", "1");
		}
	}

	/**
	 * 设置管理类型
	 */
	private void setManagetype() {
		IFormView parentView = this.getView().getParentView();
		if (parentView == null) {
			return;
		}
		String parentEntityId = parentView.getEntityId();
		// Purchase-list and project parents hold managetype themselves; for other parents the
		// value is taken from this component's own project reference and left unchanged when that
		// is empty.
		if ("src_purlist".equals(parentEntityId) || "src_project".equals(parentEntityId)) {
			Object managetype = parentView.getModel().getValue("managetype");
			this.getModel().setValue("managetype", managetype);
		} else {
			Object project = this.getModel().getValue("project");
			if(Objects.nonNull(project)){
				String managetype = ((DynamicObject)project).getString("managetype");
				this.getModel().setValue("managetype", managetype);
			}
		}
	}

	/**
	 * 设置货物分包显示
	 */
	private void setIsMultiPackage() {
		IFormView parentView = this.getView().getParentView();
		if (parentView == null) {
			return;
		}
		// 不设置设计器的值
		String entityId = parentView.getEntityId();
		// The form designer is also a parent view, and writing values there would change
		// design-time data, so it is skipped.
		if ("ide_formdesigner".equals(entityId)) {
			return;
		}
		DynamicObject parentObj = parentView.getModel().getDataEntity();

		// 非采购清单/项目单据，或单据已审核时，取父单据的分包设置
		if (!"src_purlist".equals(entityId) && !"src_project".equals(entityId)
				|| BillStatusEnum.AUDIT.getVal().equals(parentObj.getString("billstatus"))) {
			final IDataModel model = this.getModel();
			// The flag is reset to false first, so that if reading the parent's value throws, the
			// component is left with multi-package off.
			model.setValue("ismultipackage", Boolean.FALSE);
			
			try {
				// Negotiation, tender and quote bills reach the flag through their project
				// reference, so the dotted path project.ismultipackage is read; other parents hold
				// the field directly.
				if(Objects.equals("src_negotiatebill", entityId)||Objects.equals("tnd_tenderbill", entityId)
						||Objects.equals("tnd_quotebill", entityId)){
					model.setValue("ismultipackage", parentObj.getBoolean("project.ismultipackage"));
				}else{
					model.setValue("ismultipackage", parentObj.getBoolean("ismultipackage"));
				}
			} catch (Exception e) {
				BizLog.log("###setIsMultiPackage setValeException:" + e.getMessage());
			}
			
			return;
		}
		// 未审核的采购清单/项目单据
		Boolean isMultiPackage = Boolean.TRUE;
		// Only an unaudited purchase-list or project parent reaches this point, and there
		// multi-package is always turned on so that packages can still be edited.
		this.getModel().setValue("ismultipackage", isMultiPackage);
	}

	
	public void setIsSrc() {
		IFormView parentView = this.getView().getParentView();
		if (parentView == null) {
			return;
		}
		// 获取父页面的模型
		String appId = parentView.getModel().getDataEntityType().getAppId();
		if (appId.equals("src")) {
			this.getModel().setValue("issrc", true);
		} else if (appId.equals("tnd")) {
			this.getModel().setValue("issrc", false);
		}
	}

	public void setIsAdd() {
		IFormView parentView = this.getView().getParentView();
		if (parentView == null) {
			return;
		}
		String entityId = parentView.getEntityId();
		// Only these three parent bills carry an isadd field; for any other parent the component
		// keeps its own value.
		if (entityId.equals("src_purlist") || entityId.equals("tnd_quotebill") || entityId.equals("tnd_tenderbill")) {
			Boolean isadd = (Boolean) parentView.getModel().getValue("isadd");
			this.getView().getModel().setValue("isadd", isadd);
		}
	}

	public void setCurr() {
		// Loading the data entity with entries and walking its entry collection keeps i equal to
		// the model row index used by setValue; rows with no project or no project currency keep
		// their current loccurr.
		DynamicObject obj = this.getModel().getDataEntity(true);
		DynamicObjectCollection cols = obj.getDynamicObjectCollection("entryentity");
		for (int i = 0; i < cols.size(); i++) {
			DynamicObject col = cols.get(i);
			DynamicObject project = col.getDynamicObject("project");
			if (null != project) {
				DynamicObject curr = project.getDynamicObject("currency");
				if (null != curr) {
					this.getModel().setValue("loccurr", curr.getPkValue(), i);
				}
			}
		}
	}

	/**
	 * 按父页面项目加载采购清单组件数据
	 */
	protected void loadCompData() {
		log.info("SrcPurListComptpEdit start loadCompData.");
		IFormView parentView = this.getView().getParentView();
		if (null == parentView) {
			return;
		}

		// The parent is looked up again in the current session by page id, and loading stops when
		// the session no longer holds that page.
		final String pageId = parentView.getPageId();
		parentView = SessionManager.getCurrent().getView(pageId);
		if (null == parentView) {
			return;
		}

		// 父页面是比价单/定标单
		final String entityKey = parentView.getEntityId();
		// For compare and decision parents the parent key is only logged; loading continues the
		// same way as for any other parent.
		if (entityKey.equals("src_compare") || entityKey.equals("src_decision")) {
			BizLog.log(String.format(ResManager.loadKDString("父页面标识：%1$s", "SrcPurListComptpEdit_12", "scm-src-formplugin", new Object[0]), entityKey));
		}

		// 没有模板
		DynamicObject templateDy = null;
		// Reading template is guarded because a parent form without that field throws; a missing
		// or non-reference template also ends the load with no rows.
		try {
			Object template = parentView.getModel().getValue("template");
			if (null == template || !(template instanceof DynamicObject)) {
				return;
			}
			templateDy = (DynamicObject) template;
		} catch (Exception e) {
			BizLog.log(ResManager.loadKDString("父页面单据没有模板。", "SrcPurListComptpEdit_2", "scm-src-formplugin", new Object[0]));
			return;
		}

		// 设置不带入采购清单附件，不进行后面处理
		if (!templateDy.getBoolean("isattachpurlist")) {
			return;
		}

		// 获取父页面项目id
		Long projectId = (Long) parentView.getModel().getDataEntity().getPkValue();
		// A primary key of 0 means the parent bill has not been saved yet, so there are no
		// purchase-list rows to query.
		if (projectId.longValue() == 0) {
			return;
		}

		// 设置数据
		Object[] projectIds = getProjectIds(parentView);
		final StringBuilder logMsg = new StringBuilder();
		logMsg.append("SrcPurListComptpEdit projectIds:");
		logMsg.append(Arrays.toString(projectIds));
		log.info(logMsg.toString());

		final String compKey = this.getView().getEntityId(); // 组件标识

		this.setCompData(compKey, projectIds);
		// The tiered advanced toolbar is hidden only after the data has been set, and only on this
		// load path, not on the quote-tool path.
		this.getView().setVisible(false, "tieredadvconap");
	}

	public void createDataByQuoTool() {
		Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
		Object isFromQuoTool = params.get("isFromQuoTool");
		// 获取报价明细预览父页面
		if (null == isFromQuoTool) {
			return;
		}
		IFormView parentView = this.getView().getParentView();
		if (null == parentView) {
			return;
		}
		final String pageId = parentView.getPageId();
		// The parent is taken from the session by page id, and its projectid field becomes the
		// single parent id for setCompData.
		final IFormView view = SessionManager.getCurrent().getView(pageId);
		Object projectId = view.getModel().getValue("projectid");
		final String compKey = this.getView().getEntityId(); // 组件标识
		this.setCompData(compKey, projectId);
	}

	/**
	 * 设置组件显示数据
	 * 
	 * @param compKey
	 *            组件标识
	 * @param parentIds
	 *            父单据标识
	 * 
	 */
	private void setCompData(String compKey, Object[] parentIds) {
		final IFormView view = this.getView();
		if (null == view) {
			return;
		}
		final AbstractFormDataModel model = (AbstractFormDataModel) view.getModel();

		// The item component writes into itementity; every other component key writes into
		// entryentity.
		final String entryKey = this.getCompEntryKey(compKey);
		// For parents outside the tender set, existing rows are cleared before reloading, unless
		// the flow configuration asks to show the list only after a business open and none has
		// happened yet; in that case the method returns and the grid is left as it was.
		if (!getShowPurlistInfoBill().contains(view.getParentView().getEntityId())) {
			DynamicObject billObj = view.getParentView().getModel().getDataEntity(true);
			// The flow configuration is looked up by the parent's source type id, and the parent
			// bill's id is passed as the extra key for that parameter.
			long sourceFlowId = SrmCommonUtil.getPkValue(view.getParentView().getModel().getDataEntity(true).getDynamicObject("srctype"));
			boolean isShowPurlistInfoBeforeBizOpe = ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, "isShowPurlistInfoBeforeBizOpe", false, SrmCommonUtil.getPkValue(billObj)));
			if (isShowPurlistInfoBeforeBizOpe && !this.hasBizOpen(parentIds)) {
				return;
			}
			model.deleteEntryData(entryKey);
		}

		final EntryGrid entryGrid = (EntryGrid) view.getControl(entryKey);
		if (null == entryGrid) {
			return;
		}

		final List<String> properties = DynamicObjectUtil.getContainerProperties(entryGrid);
		final TableValueSetter ts = new TableValueSetter();
		int i = 0;
		// getComponetDataMap returns null only when there is no parent view; that is treated as an
		// empty map, so the grid ends up with no rows.
		Map<String, DynamicObject> entryId_entryMap = getComponetDataMap(compKey, parentIds);
		if (null == entryId_entryMap) {
			entryId_entryMap = new HashMap<String, DynamicObject>(1);
		}

		assert null != entryId_entryMap;
		for (final Map.Entry<String, DynamicObject> entryMap : entryId_entryMap.entrySet()) {
			DynamicObject col = entryMap.getValue();
			// Entry ids returned by the F7 query but not found among the loaded bills stay null
			// and are skipped, and i only advances for written rows; for example, {101: A, 102:
			// null, 103: B} gives setter rows 0 and 1.
			if (null == col) {
				continue;
			}
			SrcPurListUtil.setCompData(ts, entryMap, properties, i);
			i++;
		}

		log.info("SrcPurListComptpEdit loadDataSize:" + ts.getCount());

		// Rows are created in one batch inside the init bracket, and the sub-entry pass below
		// reads srcentryid by row index, so it relies on these rows sitting at indices 0 to count
		// minus 1.
		model.beginInit();
		model.batchCreateNewEntryRow(entryKey, ts);
		model.endInit();

		// 刷新表格显示
		view.updateView(entryKey);
		// 设置子单据体数据
		this.setSubEntryGridData(entryId_entryMap, entryGrid, ts.getCount());
		if (!compKey.equals("src_purlist_item")) {
		}
	}

	/**
	 * 展示所有显示采购清单的单据
	 * 
	 * @return
	 */
	private static Set<String> getShowPurlistInfoBill() {
		// A new set is built on each call; parents in it keep their existing rows and skip the
		// business-open check in setCompData.
		final Set<String> billSet = new HashSet<String>(8);

		billSet.add("tnd_project");
		billSet.add("tnd_tenderbill");
		billSet.add("tnd_quotebill");

		return billSet;
	}

	/**
	 * 设置子单据内容
	 * 
	 * @param entryId_entryMap
	 * @param entryGrid
	 * @param rowCount
	 */
	public void setSubEntryGridData(final Map<String, DynamicObject> entryId_entryMap, final EntryGrid entryGrid, final int rowCount) {
		// Only the first rowCount rows, the ones just written, are visited, and each row's
		// srcentryid is used to find its source entry in the map.
		final List<String> subEntryKeyList = entryGrid.getSubEntryGrids();
		final StringBuilder logMsg = new StringBuilder();
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			final Object srcEntryId = this.getModel().getValue("srcentryid", rowIndex);
			// Map keys are string forms of entry primary keys; a null srcentryid becomes "null",
			// matches nothing and leaves that row without sub-entries.
			DynamicObject rowObj = entryId_entryMap.get(String.valueOf(srcEntryId));
			// Selecting the row makes it the current entry row, so the delete and batch create in
			// setSubVal act on that row's sub-entries; selection is cleared with -1 once all rows
			// are done.
			entryGrid.selectRows(rowIndex);
			if (null != rowObj) {
				for (final String subEntryKey : subEntryKeyList) {
					final DynamicObjectCollection subEntryCols = rowObj.getDynamicObjectCollection(subEntryKey);
					// Empty source collections are skipped, which also means the row's existing
					// sub-entry rows are not cleared for them.
					if (subEntryCols.size() == 0) {
						continue;
					}
					this.setSubVal(subEntryKey, subEntryCols, logMsg);
				}
			}
		}

		// Field errors collected by setSubVal are written in one log line; when there were none,
		// only the fixed marker is logged.
		log.info(logMsg.length() == 0 ? "###set subVal:" : logMsg.toString());
		entryGrid.selectRows(-1); // 取消选择
	}

	private void setSubVal(final String subEntryKey, final DynamicObjectCollection subEntryCols, final StringBuilder logMsg) {
		final SubEntryGrid subEntryGrid = (SubEntryGrid) this.getControl(subEntryKey);
		final List<String> subProperties = DynamicObjectUtil.getContainerProperties(subEntryGrid);
		final TableValueSetter ts = new TableValueSetter();
		final AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();

		// The current row's sub-entries are cleared first, so repeated loads replace rather than
		// append rows.
		model.deleteEntryData(subEntryKey);
		for (int index = 0; index < subEntryCols.size(); index++) {
			final DynamicObject subCol = subEntryCols.get(index);
			for (final String pro : subProperties) {
				final DynamicProperty property = subCol.getDynamicObjectType().getProperty(pro);
				// Grid fields that the source sub-entry type lacks are skipped; reference values
				// are stored by primary key because the setter takes ids for basedata fields.
				if (null == property) {
					continue;
				}
				try {
					final Object proVal = subCol.get(pro);
					if (proVal instanceof DynamicObject) {
						ts.set(pro, ((DynamicObject) proVal).getPkValue(), index);
					} else {
						ts.set(pro, proVal, index);
					}
				} catch (Exception e) {
					logMsg.append("###set property exception：").append(e.getMessage()).append('；');
				}
			}
		}

		model.beginInit();
		model.batchCreateNewEntryRow(subEntryKey, ts);
		model.endInit();

		this.getView().updateView(subEntryKey);
	}

	public boolean hasBizOpen(final Object[] projectIds) {
		// With more than one id the answer is true without a query; a single id is checked through
		// SrcProjectUtil.
		if (projectIds.length > 1) {
			return true;
		}
		return SrcProjectUtil.hasBizOpen(projectIds[0]);
	}

	public void setGridColor(final Set<String> purlistIds) {
		// Rows whose purlist value is in the given set get the fixed background colour in the main
		// entry grid.
		final GridColorStyleData styleData = new GridColorStyleData();
		styleData.setView(this.getView());
		styleData.setEntryName("entryentity");
		styleData.setFieldName("purlist");
		styleData.setCondition(purlistIds);
		styleData.setBackColor("#eaebef");
		GridColorStyleUtils.setGridRowColor(styleData);
	}

	private String getCompEntryKey(final String compKey) {
		if ("src_purlist_item".equals(compKey)) {
			return "itementity";
		}
		return "entryentity";
	}

	/**
	 * 帶入数据
	 * 
	 * @param compKey
	 *            组件标识
	 * @param parentId
	 *            父单据Id
	 */
	private void setCompData(final String compKey, final Object parentId) {
		// Wraps a single parent id into the one-element array the main overload expects.
		this.setCompData(compKey, new Object[] { parentId });
	}

	/**
	 * @param compKey
	 *            组件标识
	 * @param parentIds
	 *            父单据标识
	 * @return 组件对象
	 */
	private Map<String, DynamicObject> getComponetDataMap(final String compKey, final Object[] parentIds) {
		QFilter filter = null;
		final IFormView parentView = this.getView().getParentView();
		if (parentView == null) {
			return null;
		}
		List<Long> entryIDList = new ArrayList<Long>();
		List<Long> compIDList = new ArrayList<Long>();

		String entryKey = this.getCompEntryKey(compKey);
		// For the item component, entries are filtered by itemproject and by supplier; entryIDList
		// stays empty here, so the map starts empty and every loaded entry is added.
		if ("src_purlist_item".equals(compKey)) {
			// 按项目和供应商过滤分录
			filter = new QFilter(entryKey + "." + "itemproject", "in", parentIds);
			List<Long> supIdList = null;
			String entityId = this.getView().getParentView().getEntityId();
			if (entityId.equals("tnd_project")) {
				// A tnd_project parent uses the suppliers of the current user's business partner;
				// other parents use the suppliers that have tendered on these bills.
				supIdList = PdsCommonUtils.getSupplierByUserOfBizPartner();
			} else {
				supIdList = this.getIsTenderSupplierList(parentIds);
			}
			String supType = SupplierUtil.getSupType(null);// 获取当前的供应商类型
			// With the src_supplier type, a single src_supplier record for those suppliers is
			// loaded and its id is used in an equality filter; with bd_supplier the supplier ids
			// are used directly; any other type adds no supplier filter.
			if ("src_supplier".equals(supType)) {
				DynamicObject decCols = BusinessDataServiceHelper.loadSingle(supType, "id", new QFilter[] { new QFilter("supplier.id", "in", supIdList) });
				filter.and(entryKey + "." + "itemsupplier", "=", decCols.get("id"));
			} else if ("bd_supplier".equals(supType)) {
				filter.and(entryKey + "." + "itemsupplier", "in", supIdList);
			}
		} else {
			DynamicObjectCollection purListF7Cols = this.getPurListF7Data(compKey, parentIds);
			if (null != purListF7Cols) {
				// The F7 query gives entry ids and bill ids in matching order, so a bill id is
				// repeated once for each of its entries.
				entryIDList = purListF7Cols.stream().map(obj -> obj.getLong("entryid")).collect(Collectors.toList());
				compIDList = purListF7Cols.stream().map(obj -> obj.getLong("billid")).collect(Collectors.toList());
			}

			filter = new QFilter("entitykey", "=", compKey);
			filter.and(entryKey + "." + "id", "in", entryIDList);
		}
		// 采购清单id:组件数据
		Map<String, DynamicObject> entryId_objMap;
		// The map is pre-seeded with each entry id mapped to null, in F7 order, so the grid
		// follows the F7 sort and ids with no loaded entry stay null for setCompData to skip.
		entryId_objMap = new LinkedHashMap<String, DynamicObject>(entryIDList.size());
		for (final long entryId : entryIDList) {
			entryId_objMap.put(String.valueOf(entryId), null);
		}

		DynamicObject[] objs = null;
		// When bill ids exist, the component bills are loaded whole by id with the full entity
		// type; otherwise the filter built above is used with the entity and entry select fields.
		if (compIDList.size() > 0) {
			final DynamicObject newCompObj = BusinessDataServiceHelper.newDynamicObject(compKey);
			objs = BusinessDataServiceHelper.load(compIDList.toArray(new Object[0]), newCompObj.getDynamicObjectType());
		} else {
			String selectFields = DynamicObjectUtil.getSelectfields(compKey, false);
			selectFields = DynamicObjectUtil.getEntrySelectfields(selectFields, compKey, entryKey, false);
			final StringBuilder msg = new StringBuilder();
			msg.append("getComponetDataMap filter:");
			msg.append(filter);
			log.info(msg.toString());
			objs = BusinessDataServiceHelper.load(compKey, selectFields, filter.toArray());
		}
		for (final DynamicObject obj : objs) {
			final String entityKey = obj.getString("entitykey");
			// Only objects whose entitykey equals the component key contribute entries.
			if (entityKey.equals(compKey)) {
				final DynamicObjectCollection entryCols = obj.getDynamicObjectCollection(entryKey);
				for (final DynamicObject entryCol : entryCols) {
					final String entryId = String.valueOf(entryCol.getPkValue());
					// Non-item components keep only entries listed by the F7 query; for example,
					// F7 entries 11 and 12 from a bill that also holds entry 13 yield keys 11 and
					// 12, and 13 is dropped.
					if (!entryIDList.contains(Long.valueOf(entryId)) && !"src_purlist_item".equals(compKey)) {
						continue;
					}
					entryId_objMap.put(entryId, entryCol);
				}
			}
		}
		return entryId_objMap;
	}

	/**
	 * 取出已投标的供应商id
	 * 
	 * @return
	 */
	protected List<Long> getIsTenderSupplierList(final Object[] parentIds) {
		// Only supplier rows marked istender on the given bills are queried; the stream filters
		// istender again and returns their supplier ids.
		final QFilter bidOpenSupFilter = new QFilter("billid", "in", parentIds);
		bidOpenSupFilter.and("istender", "=", "1");
		final DynamicObjectCollection bidOpenSupCols = QueryServiceHelper.query("src_bidopensupplier", "suppliertype,supplier,istender", bidOpenSupFilter.toArray());// 投标供应商

		final List<Long> tenderSupList = bidOpenSupCols.stream().filter(col -> col.getBoolean("istender")).map(col -> col.getLong("supplier")).collect(Collectors.toList());
		return tenderSupList;
	}

	private DynamicObjectCollection getPurListF7Data(final String compKey, final Object[] parentIds) {
		QFilter filter = new QFilter("project", "in", parentIds);

		// 供应商用户按节点和供应商过滤，其他用户只看已审核的清单
		final String userType = RequestContext.get().getUserType();
		// A user type containing "3" takes the supplier path; if it also contains "1", the user is
		// only treated as a supplier when the parent entity is a supplier node.
		if (null != userType && userType.contains("3")) {
			IFormView parentView = this.getView().getParentView();
			if (null != parentView) {
				final String parentEntityKey = parentView.getEntityId();
				boolean isSupplier = true;
				if (userType.contains("1")) {
					final boolean isExists = PdsBizNodeUtils.isSupplierNode(parentEntityKey);
					if (!isExists) {
						isSupplier = false;
					}
				}
				if (isSupplier) {
					String supType = SupplierUtil.getSupType(null);// 获取当前的供应商类型
					String supFilterPro = SupplierUtil.getSupProBySupType(supType);
					List<String> entryStatusList = new ArrayList<String>();
					// A tnd_apply parent limits rows to status A and to rows whose supplier field
					// is 0; other parents add the registered-supplier filter for the current user
					// and exclude status A.
					if ("tnd_apply".equals(parentEntityKey)) {
						entryStatusList.add("A");
						filter.and("entrystatus", "in", entryStatusList);
						filter.and(supFilterPro, "=", 0L);
					} else {
						filter.and(SupplierUtil.getRegistSupFilterByCurrUserId());
						entryStatusList.add("A");
						filter.and("entrystatus", "not in", entryStatusList);
					}

				} else {
					// A mixed user type on a parent that is not a supplier node falls back to
					// status C rows, the same as the non-supplier path.
					filter.and("entrystatus", "=", "C");
				}
			}

		} else {
			filter.and("entrystatus", "=", "C");
		}

		final StringBuilder selectFieldsSb = new StringBuilder();
		selectFieldsSb.append("entryid").append(',').append("billid");
		// Rows come back in the configured orderby001 order, and getComponetDataMap keeps that
		// order.
		String orderBy = PdsOrderByUtils.getOrderByString("orderby001");
		final DynamicObjectCollection cols = QueryServiceHelper.query("src_purlistf7", selectFieldsSb.toString(), new QFilter[] { filter }, orderBy);
		return cols;
	}

	/**
	 * 获取父单据标识
	 * 
	 * @param view
	 *            父页面
	 * @return
	 */
	private Object[] getProjectIds(IFormView view) {
		Long projectId = (Long) view.getModel().getDataEntity().getPkValue();
		Object[] projectIds = { projectId };
		return projectIds;
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		LowTimer timer = new LowTimer();

		// Header values are set before multi-package so that both are in the model before the form
		// binds.
		setHeadData();
		setIsMultiPackage();
		BizLog.log("###beforebinddata costtime:" + timer.msValue());
	}

	private void setHeadData() {

		IFormView parentView = this.getView().getParentView();
		if (parentView == null) {
			return;
		}
		final Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
		final Object isFromQuoTool = params.get("isFromQuoTool");
		Object pkVal = null;
		final String entityKey = parentView.getEntityId();
		// The project id is taken from projectid for the quote tool, from the project reference on
		// tender, quote and negotiation bills, and otherwise from the parent's own primary key.
		if (null != isFromQuoTool) {

			pkVal = parentView.getModel().getValue("projectid");
		} else if ("tnd_quotebill".equals(entityKey) || "tnd_tenderbill".equals(entityKey) || "tnd_negotiatebill".equals(entityKey)) {
			pkVal = SrmCommonUtil.getPkValue(parentView.getModel().getDataEntity().getDynamicObject("project"));
		} else {
			pkVal = parentView.getModel().getDataEntity().getPkValue();
		}

		if (null == pkVal) {
			return;
		}
		// The key is parsed through its string form, so both Long values and string ids are
		// accepted.
		final QFilter filter = new QFilter("id", "=", Long.parseLong(pkVal.toString()));
		DynamicObject projectObj = QueryServiceHelper.queryOne("src_project_base", "currency,taxtype", new QFilter[] { filter });
		if (null == projectObj) {
			return;
		}
		IDataModel model = this.getModel();
		model.setValue("curr", projectObj.get("currency"));

		// 设置排名结果 取排名参数
		model.setValue("orderratioresult", PdsCommonUtils.object2String(ParamUtil.getParamObj("0DUM2+6E41IA", "orderratio"), "1"));
	}

	public void setCategorySelect(BeforeF7SelectEvent beforeF7SelectEvent, DynamicObject sourceObj) {
		ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter().getShowParameter();
		// The F7 list is limited to ids equal to either category reference on the given source
		// object.
		QFilter qFilter = new QFilter("id", "=", sourceObj.get("entryentitynotyear.category2.id")).or(new QFilter("id", "=", sourceObj.get("entryentityyear.category3.id")));
		showParameter.getListFilterParameter().setFilter(qFilter);
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		// Sub-entry field changes are ignored, so the calculator only ever sees main-entry fields.
		if (Objects.equals(e.getProperty().getParent().getName(), "subentryentity"))
			return;
		final String propertyName = e.getProperty().getName();
		final IDataModel model = this.getModel();
		// The first change set's row is used; when it differs from the current row, that row is
		// selected so the calculator, which receives no row index, works on the row that changed.
		int rowIndex = e.getChangeSet()[0].getRowIndex();
		int currRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
		if (rowIndex >= 0 && currRowIndex != rowIndex) {
			EntryGrid grid = (EntryGrid) this.getControl("entryentity");
			grid.selectRows(rowIndex, true);
		}
		// Recalculation is skipped whenever the page cache holds purlist_cal_by_import, whatever
		// its value.
		String calByImport = this.getPageCache().get("purlist_cal_by_import");
		if (null == calByImport) {
			cal.proChanged(model, "entryentity", propertyName);
		}
	}

	private void setVisible() {
		final IFormView view = this.getView();
		IFormView parentView = view.getParentView();
		if (parentView == null) {
			return;
		}
		String formId = parentView.getFormShowParameter().getFormId();
		long parentId = this.getModel().getDataEntity().getLong("parentid");
		DynamicObject parentData = parentView.getModel().getDataEntity();
		// Both negotiation buttons start hidden and each parent form id case decides whether to
		// show them again; parents not listed leave them hidden.
		view.setVisible(false, new String[] { "addnegbill" });
		view.setVisible(false, new String[] { "viewnegbill" });

		switch (formId) {
		case "src_compare": // 比价单
		case "src_compete": // 竞价单
			view.setVisible(Boolean.FALSE, new String[] { "addentry", "deleteentry", "copyentryrow", "advconbaritemap1", "import", "importdata", "exporttpl" });
			// Compare and compete parents lose row editing and import actions, and the negotiation
			// buttons come back only while the parent is not audited.
			if (!SrcNegotiateUtil.isAudit(parentId, formId)) {
				view.setVisible(true, new String[] { "addnegbill" });
				view.setVisible(true, new String[] { "viewnegbill" });
			}
			break;
		case "src_scorertask":
			if (!SrcNegotiateUtil.isAudit(parentId, formId)) {
				view.setVisible(true, new String[] { "addnegbill" });
				view.setVisible(true, new String[] { "viewnegbill" });
			}
			break;
		case "src_predecision": // 预定标单
			view.setVisible(Boolean.FALSE, new String[] { "addentry", "deleteentry", "copyentryrow", "advconbaritemap1", "import", "importdata", "exporttpl" });
			String sourceclass = parentView.getModel().getDataEntity().getString("sourceclass.number");
			// A predecision parent with this source class number returns with the negotiation
			// buttons still hidden.
			if ("C011402".equals(sourceclass)) {
				return;
			}
			if (!SrcNegotiateUtil.isAudit(parentId, formId)) {
				view.setVisible(true, new String[] { "addnegbill" });
				view.setVisible(true, new String[] { "viewnegbill" });
			}
			break;
		case "src_decision": // 定标单
			// 公开快速采购时显示删除按钮
			if (SrcQuickPurUtil.isPublicQuickPurchase(this.getView())) {
				view.setVisible(true, new String[] { "deleteentry" });
			} else {
				view.setVisible(false, new String[] { "deleteentry" });
			}

			String sourceclass1 = parentView.getModel().getDataEntity().getString("sourceclass.number");
			if ("C011402".equals(sourceclass1)) {
				return;
			}
			// 定标单控制逻辑
			if (SrcDecisionUtil.isDecisionConfirm(this.getModel().getDataEntity(), true)) {
				if (parentView.getModel().getDataEntity().getBoolean("srctype.isnegotiable")) {
					view.setVisible(true, new String[] { "addnegbill" });
					view.setVisible(true, new String[] { "viewnegbill" });
				}
			} else {
				view.setVisible(true, new String[] { "addnegbill" });
				view.setVisible(true, new String[] { "viewnegbill" });

			}

			break;
		case "src_negotiatebill":
			view.setVisible(Boolean.FALSE, new String[] { "addentry", "copyentryrow", "advconbaritemap1", "import", "exporttpl" });
			view.setVisible(Boolean.TRUE, new String[] { "historyprice", "historytaxprice", "preamount", "pretaxamount" });
			final String negotiateType = parentData.getString("negotiatetype"); // 议价类型
			// History price columns are shown for every negotiation bill, but importdata is hidden
			// only for the two online negotiation types.
			if (!StringUtils.equals(SrcNegotiatetypeEnums.ONLINE.getValue(), negotiateType) && !StringUtils.equals(SrcNegotiatetypeEnums.ONLINE_VIE.getValue(), negotiateType)) {
				break;
			}
			view.setVisible(Boolean.FALSE, new String[] { "importdata" });
			break;
		case "tnd_quotebill":
			view.setVisible(Boolean.TRUE, new String[] { "historyprice", "historytaxprice", "preamount", "pretaxamount" });
			String billStatus = parentData.getString("billstatus");

			// A quote bill with status C hides data import and template export.
			if (StringUtils.equals("C", billStatus)) {
				view.setVisible(Boolean.FALSE, new String[] { "importdata", "exporttpl" });
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperation) {
		super.beforeDoOperation(beforeDoOperation);

		IFormView parentView = this.getView().getParentView();
		if (parentView == null) {
			return;
		}

		final String operateKey = ((AbstractOperate) beforeDoOperation.getSource()).getOperateKey();
		// Only save and submit are checked; for both, rows are trimmed first and reference prices
		// refreshed for project and purchase-list parents.
		if ("submit".equals(operateKey) || "save".equals(operateKey)) {

			DynamicObject billObj = this.getModel().getDataEntity(true);
			// deleteInvalidRows removes rows whose materialnane is null or blank before the
			// operation runs.
			this.deleteInvalidRows(billObj);
			if ("src_project".equals(parentView.getEntityId()) || "src_purlist".equals(parentView.getEntityId())) {
				this.updateReferPrice();
			}

			final String pageId = parentView.getPageId();
			parentView = SessionManager.getCurrent().getView(pageId);
			if (null == parentView) {
				return;
			}
			if ("submit".equals(operateKey)) {
				// 提交时验证 采购清单页面上的组件不可保存空内容
				final String compEntityKey = this.getView().getEntityId();
				final Boolean isNull = this.checkListEntry();
				Boolean isCheck = Boolean.FALSE;
				final String entityKey = parentView.getEntityId();
				if ("src_purlist".equals(entityKey)) {
					isCheck = Boolean.TRUE;
				}
				// An empty entry grid blocks submit only when the parent is src_purlist and the
				// component is not the item component; the message names the component by its
				// shown title.
				if (isNull && !"src_purlist_item".equals(compEntityKey) && isCheck) {
					beforeDoOperation.setCancelMessage(String.format(ResManager.loadKDString("%1$s未填写内容。", "SrcPurListComptpEdit_13", "scm-src-formplugin", new Object[0]), PdsCommonUtils.getShowCompTitle(entityKey, this.getView().getEntityId(), null)));
					beforeDoOperation.setCancel(true);
					return;
				}
				// The source-list supplier check also runs only for a src_purlist parent, after
				// the empty check has passed.
				if (isCheck) {// 提交时验证按货源清单取供应商
					validDataBySourceList(beforeDoOperation);
				}
			}
		}
	}

	protected Boolean checkListEntry() {
		// A null or empty main entry collection counts as empty.
		final DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
		if (null == rows || rows.size() == 0) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	protected boolean validDataBySourceList(BeforeDoOperationEventArgs beforeDoOperation) {
		IFormView parentView = this.getView().getParentView();

		if (null == parentView) {
			return true;
		}
		final DynamicObject obj = parentView.getModel().getDataEntity();
		final boolean isSourceSup = obj.getBoolean("issourcesupplier");

		// The check only applies when the parent bill has issourcesupplier set.
		if (!isSourceSup) {
			return true;
		}

		final DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
		// 选择的物料ID
		final Set<Long> matrialIdSet = new HashSet<Long>();
		final Map<Long, DynamicObject> matId_matObjMap = new HashMap<Long, DynamicObject>();
		for (final DynamicObject row : rows) {
			final DynamicObject material = row.getDynamicObject("material");
			// Every row needs a material; the first row without one cancels the operation before
			// any source-list lookup.
			if (null == material) {
				beforeDoOperation.setCancel(true);
				beforeDoOperation.setCancelMessage(ResManager.loadKDString("按货源清单取供应商标的编码不能为空。", "SrcPurListComptpEdit_4", "scm-src-formplugin", new Object[0]));
				return false;
			}
			matrialIdSet.add(material.getLong("id"));
			matId_matObjMap.put(material.getLong("id"), material);
		}
		// Materials on several rows fall into one set entry, so each material is looked up once.
		final List<Map<String, Long>> dataList = SrcPurListUtil.getPmSourceListData(obj, matrialIdSet);
		final StringBuilder cancleMsg = new StringBuilder();
		if (dataList.size() == 0) {
			cancleMsg.append(ResManager.loadKDString("全部标的没有取到货源清单供应商。", "SrcPurListComptpEdit_5", "scm-src-formplugin", new Object[0]));
		} else { // 列出没有取到货源清单供应商的物料
			for (final Map<String, Long> dataMap : dataList) {
				final Object supplierId = dataMap.get("supplierId");
				// An entry with a Long supplierId counts as found; any other entry is reported by
				// material name, for example data [{materialId 1, supplierId 7}, {materialId 2}]
				// reports only material 2.
				if (supplierId instanceof Long) {
					continue;
				}
				final long matId = dataMap.get("materialId");
				final DynamicObject material = matId_matObjMap.get(matId);
				if (null != material) {
					cancleMsg.append(String.format(ResManager.loadKDString("标的%s没有取到货源清单供应商。", "SrcPurListComptpEdit_15", "scm-src-formplugin", new Object[0]), material.getString("name")));
					cancleMsg.append('\n');
				}
			}
		}
		// Any collected message, including the all-empty case, cancels the operation.
		if (cancleMsg.length() > 0) {
			beforeDoOperation.setCancel(true);
			beforeDoOperation.setCancelMessage(cancleMsg.toString());
			return false;
		}
		return true;
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		OperationResult operationResult;
		String compKey;
		DynamicObject billObj;
		final String operateKey = args.getOperateKey();
		switch (operateKey) {
		case "submit":
			operationResult = args.getOperationResult();
			if (!operationResult.isSuccess()) {
				return;
			}

			compKey = this.getView().getEntityId();
			billObj = this.getModel().getDataEntity(true);
			final DynamicObjectCollection rows = billObj.getDynamicObjectCollection("entryentity");
			// After a successful submit every row is stamped with the component key and the whole
			// entity is saved again; a failed submit changes nothing.
			for (final DynamicObject row : rows) {
				row.set("compkey", compKey);
			}

			SaveServiceHelper.save(new DynamicObject[] { billObj });
			break;
		case "addnegotiate":
			IFormView parentView = this.getView().getParentView();
			if (parentView == null) {
				return;
			}
			// The compare bill opened here gets the parent's project id as its primary key.
			final DynamicObject project = (DynamicObject) parentView.getModel().getValue("project");
			String projectId = project.getString("id");
			this.openNewPage("src_compare", this.getView(), projectId);
			break;
		case "batchfillentry":
			// 按当前字段校验物料与品类、计量单位的关系
			String entryCurrentFieldKey = this.getModel().getEntryCurrentFieldKey("entryentity");
			// The batch fill checks follow the field that was filled: material checks both
			// category and unit, category and unit check only their own relation.
			switch (entryCurrentFieldKey) {
				case "material":
					checkMaterialAndCategory();
					checkMaterialAndUnit();
					break;
				case "category":
					checkMaterialAndCategory();
					break;
				case "unit":
					checkMaterialAndUnit();
					break;
				default:
					break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 校验物料和计量单位
	 */
	private void checkMaterialAndUnit() {
		final DynamicObjectCollection entryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
		final StringBuffer stringBuffer = new StringBuffer();
		// i is a 1-based row number that also advances for skipped rows, so messages match the
		// visible row numbers and i - 1 is the model index.
		int i = 1;
		for (DynamicObject dynamicObject : entryEntity) {
			if (null == dynamicObject.getDynamicObject("material") || null == dynamicObject.getDynamicObject("unit")) {
				i++;
				continue;
			}
			String categoryNumberByMaterial = dynamicObject.getString("material" + "." + "baseunit" + "." + "number");
			String categoryNumber = dynamicObject.getString("unit" + "." + "number");
			// The unit must have the same number as the material's base unit; for example, a
			// mismatch on the third row clears unit at index 2 and reports row 3.
			if (!StringUtils.equals(categoryNumberByMaterial, categoryNumber)) {
				// 关系不合法时清空该行的计量单位
				this.getModel().setValue("unit", null, (i - 1));
				stringBuffer.append(MessageFormat.format(ResManager.loadKDString("第{0}行，物料和计量单位关系不合法。", "SrcPurListComptpEdit_10", "scm-src-formplugin", new Object[0]), i)).append('\n');
			}
			i++;
		}
		if (stringBuffer.length() > 0) {
			// All mismatches are shown together in one message after the loop.
			getView().showMessage(ResManager.loadKDString("字段关系不合法。", "SrcPurListComptpEdit_9", "scm-src-formplugin", new Object[0]), String.valueOf(stringBuffer), MessageTypes.Default);
		}
	}

	/**
	 * 校验物料和品类
	 */
	private void checkMaterialAndCategory() {
		final DynamicObjectCollection entryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
		final StringBuffer stringBuffer = new StringBuffer();
		int i = 1;
		for (DynamicObject dynamicObject : entryEntity) {
			if (null == dynamicObject.getDynamicObject("material") || null == dynamicObject.getDynamicObject("category")) {
				i++;
				continue;
			}

			String categoryNumberByMaterial = dynamicObject.getString("material" + "." + "group" + "." + "number");
			String categoryNumber = dynamicObject.getString("category" + "." + "number");
			// The category must have the same number as the material's group; a mismatch clears
			// that row's category and adds its 1-based row number to the message.
			if (!StringUtils.equals(categoryNumberByMaterial, categoryNumber)) {
				// 关系不合法时清空该行的品类
				this.getModel().setValue("category", null, (i - 1));
				stringBuffer.append(MessageFormat.format(ResManager.loadKDString("第{0}行，物料和品类关系不合法。", "SrcPurListComptpEdit_11", "scm-src-formplugin", new Object[0]), i)).append('\n');
			}

			i++;
		}

		if (stringBuffer.length() > 0) {
			getView().showMessage(ResManager.loadKDString("字段关系不合法。", "SrcPurListComptpEdit_9", "scm-src-formplugin", new Object[0]), String.valueOf(stringBuffer), MessageTypes.Default);
		}
	}

	private void openNewPage(String FormId, IFormView view, String PkId) {
		final BillShowParameter formshowParameter = new BillShowParameter();
		// A blank id leaves the pk unset, so the compare bill opens without a loaded record.
		if (StringUtils.isNotBlank(PkId)) {
			formshowParameter.setPkId(PkId);
		}
		formshowParameter.setFormId(FormId); // 设置表单标识
		formshowParameter.getOpenStyle().setShowType(ShowType.NewWindow);
		formshowParameter.setStatus(OperationStatus.EDIT);
		view.showForm(formshowParameter);
	}

	private void deleteInvalidRows(final DynamicObject billObj) {
		final DynamicObjectCollection rows = billObj.getDynamicObjectCollection("entryentity");
		if (rows == null || rows.size() == 0) {
			return;
		}
		// Rows are removed through the iterator so the collection can be changed during the walk;
		// the grid is then refreshed to show the removals.
		for (final Iterator<DynamicObject> it = rows.iterator(); it.hasNext();) {
			final DynamicObject obj = it.next();
			if (obj.getString("materialnane") == null || "".equals(obj.getString("materialnane").trim())) {
				it.remove();
			}
		}
		this.getView().updateView("entryentity");
	}

	public void updateReferPrice() {
		final ExtPluginContext context = new ExtPluginContext();
		context.setView(this.getView());
		// Extension plugins get the current rows, the header currency id and the field paths used
		// to read currency, material and unit from each row.
		context.setRows(this.getModel().getEntryEntity("entryentity").toArray(new DynamicObject[0]));
		context.getParamMap().put("currency", this.getModel().getDataEntity().getLong("curr.id"));
		context.getParamMap().put("fieldnamecurrency", "curr.id");
		context.getParamMap().put("fieldnamematerial", "material.id");
		context.getParamMap().put("fieldnameunit", "unit.id");
		ExtPluginFactory.executeExtplugin(ISrcReferPriceHandler.class.getSimpleName() + "_purlist", context, false);
		// The grid is refreshed afterwards so any prices written into the rows by the plugins are
		// shown.
		this.getView().updateView("entryentity");
	}

	/**
	 * 超链接事件
	 */
	@Override
	public void hyperLinkClick(HyperLinkClickEvent evt) {
		final ExtPluginContext context = new ExtPluginContext();
		context.setView(this.getView());
		context.setHyperLinkClickEvent(evt);
		// Clicks are passed to the extension plugins registered under the hyperlink handler's
		// simple class name, together with the view and the event.
		ExtPluginFactory.executeExtplugin(SrcPurListHyperlinkHandler.class.getSimpleName(), context, true);
	}

}
