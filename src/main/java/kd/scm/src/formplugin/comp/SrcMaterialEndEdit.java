/*
 * Edit-form plugin for a bill whose entry rows pair suppliers with purchase items (purlist) of the
 * project chosen on the parent page. Before binding, it fills in a default filter scheme. Its
 * scheme, supplier and purchase-item pickers are narrowed to that parent project. The "getpurlist"
 * operation rebuilds the entry grid from the items the scheme matches, after dropping ended items
 * and items not yet in a sourced status. Changing a row's item or unticking issource resets that
 * row's source type, bid name and quantity, and clicking a row's project link opens that project
 * bill.
 */
package kd.scm.src.formplugin.comp;

import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsPurlistUtils;

/**
 * 物料结束单编辑页面插件
 */
public class SrcMaterialEndEdit extends AbstractBillPlugIn implements BeforeF7SelectListener,HyperLinkClickListener {
	
	/**
	 * 供应商
	 */
	private final static String SUPPLIER_F7 = "supplier";
	
	/**
	 * 采购条目
	 */
	private final static String PURLIST_F7 = "purlist";
	
	/**
	 * 标的物方案
	 */
	private final static String SCHEME_F7 = "scheme";
	
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		// Runs before binding so that a default scheme is already in the model when the form first
		// renders.
		setDefaultScheme();
	}

    /**
	 * 设置标的物流标过滤方案默认值
	 */
	public void setDefaultScheme() {
		// Only an empty scheme is filled, so a scheme already stored on the bill is kept; the
		// default is chosen from the bill's own projectf7 project.
		if (null == this.getModel().getValue(SCHEME_F7)) {
			DynamicObject projectObj = this.getModel().getDataEntity().getDynamicObject("projectf7");
			SchemeFilterUtils.setSchemeDefaultValue(this.getView(), projectObj, "src_materialend_scheme", SCHEME_F7,null);
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs args) {
		super.propertyChanged(args);
		// Only the first entry of the change set is read; its row index tells the setValue calls
		// below which entry row to update.
		int index = args.getChangeSet()[0].getRowIndex();
		DynamicObject projectObj = this.getModel().getDataEntity().getDynamicObject("projectf7");
		String key = args.getProperty().getName();
		Object newValue = args.getChangeSet()[0].getNewValue();
		switch (key) {
		case PURLIST_F7:
			if (null != newValue) {
				// Picking an item copies the project's source type id and bid name onto the same
				// row; clearing the item blanks them, together with qty, through setValue2Null.
				getModel().setValue("srctype", projectObj.getLong("srctype.id"), index);
				getModel().setValue("bidname", projectObj.getString("bidname"), index);
			} else {
				setValue2Null(index);
			}
			break;
		case "issource":
			// Unticking issource resets the row, while ticking it leaves the row as it is.
			if (!(boolean) newValue)
				setValue2Null(index);
			break;
		default:
			break;
		}
	}

	/**
	 * Clears source type, bid name and quantity on one entry row; both the item-cleared path and
	 * the issource-unticked path in propertyChanged share it.
	 */
	private void setValue2Null(int index) {
		getModel().setValue("srctype", null, index);
		getModel().setValue("bidname", null, index);
		getModel().setValue("qty", null, index);
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		BasedataEdit schemeControl = getView().getControl(SCHEME_F7);
		if (null != schemeControl) {
			schemeControl.addBeforeF7SelectListener(this);
		}
		BasedataEdit supplierControl = getView().getControl(SUPPLIER_F7);
		if (null != supplierControl) {
			supplierControl.addBeforeF7SelectListener(this);
		}
		BasedataEdit purlistControl = getView().getControl(PURLIST_F7);
		if (null != purlistControl) {
			purlistControl.addBeforeF7SelectListener(this);
		}
		
		// Hyperlink clicks in the entry grid go to hyperLinkClick, which reacts only to the
		// project column.
		EntryGrid entryGrid = this.getView().getControl("entryentity");
		entryGrid.addHyperClickListener(this);
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
		String propertyName = evt.getProperty().getName();
		// The project id comes from the parent view's project, not from this bill's projectf7;
		// when it is 0 every picker opens without the filters added below.
		long projectId = SrmCommonUtil
				.getPkValue(this.getView().getParentView().getModel().getDataEntity().getDynamicObject("project"));
		if(projectId == 0) {
			return;
		}
		switch (propertyName) {
		case SCHEME_F7:
			DynamicObject billObj = this.getView().getModel().getDataEntity()
					.getDynamicObject("projectf7");
			Map<String, Object> paramMap = new HashMap<>(1);
			paramMap.put("ismustinput", true);
			SchemeFilterUtils.setSchemeF7Filter(evt, billObj, "src_materialend_scheme",paramMap);
			break;
		case SUPPLIER_F7:
			// The supplier picker gets the setSupStatusShowAll custom parameter plus an id filter
			// built from the project's purchase-item rows.
			showParameter.setCustomParam("setSupStatusShowAll", "true");
			evt.getCustomQFilters().add(getSupplierQFilter(evt));
			break;
		case PURLIST_F7:
			// The purchase-item picker is restricted to the supplier already set on the row being
			// edited.
			evt.getCustomQFilters().add(getPurlistQFilter(evt));
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		AbstractOperate formOperate = (AbstractOperate) args.getSource();
		String key = formOperate.getOperateKey();
		switch (key) {
		case "getpurlist":
			// Rebuilding happens inside beforeDoOperation and does not cancel the operation
			// itself.
			createPurlistEntry();
			break;
		default:
			break;
		}
	}

	/**
	 * 生成采购条目
	 */
	public void createPurlistEntry() {
		// Without a scheme there is nothing to filter on, so the grid is left as it is and a tip
		// is shown instead.
		if(!verifyData()) {
			return;
		}
		AbstractFormDataModel model = (AbstractFormDataModel) this.getView().getModel();
		// Existing rows are deleted before the lookup, so a run that finds nothing leaves the grid
		// empty.
		model.deleteEntryData("entryentity");
		/******过滤出所有符合方案中的采购条目********/
		Map<String, Object> paramMap = new HashMap<>(1);
		DynamicObject projectObj = this.getModel().getDataEntity().getDynamicObject("projectf7");
		String number = this.getView().getModel().getDataEntity().getString("scheme.number");
		paramMap.put("number", number);
		// Candidates are all ids that the scheme matches for the bill's project; the scheme number
		// is passed both as an argument and as the only map entry.
		List<Long> purlistIds = SchemeFilterUtils.getAllSchemeIds(projectObj, number, paramMap);
		// The scheme's isResourceAfterPurlistEnd extension value, defaulting to false, decides
		// whether the new rows are pre-marked for sourcing.
		boolean isResource = PdsCommonUtils.object2Boolean(ExtParameterUtils.getExtParameterValueByNumber("pds_extfilter",number,"isResourceAfterPurlistEnd",false));
		long projectId = SrmCommonUtil.getPkValue(this.getView().getParentView().getModel().getDataEntity().getDynamicObject("project"));
		// Ids of items already ended in the parent's project are removed from the candidates, so
		// ended items are never offered again.
		Set<Long> endPurlisIds =  PdsPurlistUtils.getPurilstEndIds(projectId);
		/**去除掉已经结束的采购条目**/
		purlistIds.removeAll(endPurlisIds);
		/******过滤出已寻源(已初始化)的采购条目*********/
		Set<Long> validPurlisIds = PdsPurlistUtils.getValidPurilstIds(projectId,
				PdsCommonUtils.buildSet(ProjectStatusEnums.TOQUOTE.getValue(),
						ProjectStatusEnums.QUOTED.getValue(),
						ProjectStatusEnums.OPENED.getValue(),
						ProjectStatusEnums.CLOSED.getValue(),
						ProjectStatusEnums.DECIDED.getValue(),
						ProjectStatusEnums.SIGNED.getValue()));
		// True only if at least one remaining candidate is in the to-quote through signed
		// statuses; for example, candidates {1,2} and valid {2,3} intersect in {2}, so a single
		// row is built.
		boolean isValid = PdsCommonUtils.getIntersectSet(new HashSet<>(purlistIds),validPurlisIds).size()>0;
		// When there are no candidates or none is valid, a tip naming the scheme is shown and the
		// grid stays empty.
		if (null != purlistIds && purlistIds.size() != 0 && isValid) {
			// 按有效状态统计各采购条目的数量
			Map<Long, Integer> countMap = PdsPurlistUtils.getValidPurilstCount(projectId,
					PdsCommonUtils.buildSet(ProjectStatusEnums.QUOTED.getValue(),
										    ProjectStatusEnums.OPENED.getValue(),
										    ProjectStatusEnums.CLOSED.getValue(),
										    ProjectStatusEnums.DECIDED.getValue(),
										    ProjectStatusEnums.SIGNED.getValue()));
			TableValueSetter ts = new TableValueSetter();
			int index = 0;
			for (long purlistId : purlistIds) {
				// Candidates outside the valid statuses are skipped, and index advances only for
				// kept rows, so row numbers stay contiguous; for candidates [5,6,7] with only 5
				// and 7 valid, the result is rows 0 and 1.
				if (!validPurlisIds.contains(purlistId)) {
					continue;
				}
				ts.set("purlist", purlistId, index);
				// The count comes from a status map that leaves out to-quote, so it is keyed by
				// item id over a narrower status set than validPurlisIds.
				ts.set("count", countMap.get(purlistId), index);
				// With sourcing on, rows are marked "1" and get the project's source type and bid
				// name, the same values propertyChanged copies when an item is picked; otherwise
				// rows are marked "0".
				if (isResource) {
					ts.set("issource", "1", index);
					ts.set("srctype", projectObj.getLong("srctype.id"), index);
					ts.set("bidname", projectObj.getString("bidname"), index);
				} else {
					ts.set("issource", "0", index);
				}
				index++;
			}
			// All collected rows are inserted in one batch call.
			model.batchCreateNewEntryRow("entryentity",ts);
		} else {
			this.getView().showTipNotification(String.format(
					ResManager.loadKDString("无符合条件的记录，请检查：%1$s。", "SrcMaterialEndEdit_0", "scm-src-formplugin",
							new Object[0]),
					this.getModel().getDataEntity().getString("scheme.name")));
		}
	}
	
	/**
	 * 校验数据
	 * @return
	 */
	public boolean verifyData() {
		// Requires only a chosen scheme; a notification is shown and false is returned when it is
		// missing.
		DynamicObject schemeObj = this.getModel().getDataEntity().getDynamicObject(SCHEME_F7);
		if(null == schemeObj) {
			this.getView().showTipNotification(ResManager.loadKDString("标的物流标过滤方案 不能为空。", "SrcMaterialEndEdit_1",
					"scm-src-formplugin", new Object[0]));
			return false;
		}
		return true;
	}
	
	/**
	 * 供应商过滤
	 * @param evt
	 * @return
	 */
	private QFilter getSupplierQFilter(BeforeF7SelectEvent evt) {
		// Queries src_purlistf7 rows of the parent project that have a supplier, an entry status
		// of A–D and are not business items, then returns a filter on the supplier ids those rows
		// hold; duplicates collapse in the set.
		long projectId = SrmCommonUtil
				.getPkValue(this.getView().getParentView().getModel().getDataEntity().getDynamicObject("project"));
		QFilter qfilters = new QFilter("project", "=", projectId);
		qfilters.and(SUPPLIER_F7, ">", 0);
		qfilters.and("entrystatus", "in", PdsCommonUtils.buildSet("A", "B", "C", "D"));
		qfilters.and("isbizitem", "=", "0");// 不是商务条款
		DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistf7", "supplier.id",
				qfilters.toArray());
		Set<Long> supplierIds = rows.stream().map(e->e.getLong("supplier.id")).collect(Collectors.toSet());
		QFilter supFilters = new QFilter("id", "in", supplierIds);
		return supFilters;
	}

	/**
	 * 采购条目过滤
	 * @param evt
	 * @return
	 */
	private QFilter getPurlistQFilter(BeforeF7SelectEvent evt) {
		// Unlike the supplier filter, these criteria are applied to the picker directly, adding
		// the row's supplier and excluding the project's ended items.
		long projectId = SrmCommonUtil
				.getPkValue(this.getView().getParentView().getModel().getDataEntity().getDynamicObject("project"));
		DynamicObject row = this.getModel().getEntryRowEntity("entryentity", evt.getRow());
		long supplierId = row.getLong("supplier.id");
		QFilter qfilters = new QFilter("project", "=", projectId);
		qfilters.and(SUPPLIER_F7, "=", supplierId);
		qfilters.and("entrystatus", "in", PdsCommonUtils.buildSet("A", "B", "C", "D"));
		qfilters.and("isbizitem", "=", "0");//不是商务条款
		qfilters.and("id","not in",PdsPurlistUtils.getPurilstEndIds(projectId));
		return qfilters;
	}

	@Override
	public void hyperLinkClick(HyperLinkClickEvent args) {
		// Only the project column reacts; the row's project is opened as an src_project bill in
		// edit status on a new main tab.
		if(args.getFieldName().equals("project")) {
			DynamicObject entryObj = getModel().getEntryRowEntity("entryentity", args.getRowIndex());
			long billId = SrmCommonUtil.getPkValue(entryObj.getDynamicObject("project"));
			OpenFormUtils.openBillPage(this.getView(), "src_project", billId,
					BillOperationStatus.EDIT, ShowType.MainNewTabPage, null, null);
		}
	}
}
