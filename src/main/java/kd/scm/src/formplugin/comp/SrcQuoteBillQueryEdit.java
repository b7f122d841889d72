/*
 * Fills a read-only grid with the confirmed tender and quote bills of the parent form's project,
 * and shows the business components of the selected row's source bill in up to five embedded tab
 * pages. After data binding, afterBindData loads the grid, selects the first row and opens that
 * row's components. Each later row click does the same for the clicked row. Both paths run
 * hideContainer first and then openPurlistComp, which calls showComponent once for each component
 * that has data, so only pages that received a component stay visible.
 */
package kd.scm.src.formplugin.comp;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.BidOpenStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;

public class SrcQuoteBillQueryEdit extends AbstractFormPlugin implements RowClickEventListener {

	public static final String TABPAGEAP = "tabpageap";

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);

		IFormView view = this.getView();
		IFormView parentView = view.getParentView();
		// Without a parent form there is no project to query, so the grid stays empty.
		if (parentView == null) {
			return;
		}
		DynamicObject billObj = parentView.getModel().getDataEntity(true);

		// Projects whose open status is NOOPEN or NEGOTIATE load no rows and show no components.
		if (BidOpenStatusEnums.NOOPEN.getValue().equals(billObj.getString("openstatus"))
				|| BidOpenStatusEnums.NEGOTIATE.getValue().equals(billObj.getString("openstatus"))) {
			return;
		}
		
		long projectId = SrmCommonUtil.getPkValue(billObj);
		
		QFilter qFilter = new QFilter("project", "=", projectId);
		qFilter.and(new QFilter("billstatus", "=", "C"));

		Set<String> excFields = new HashSet<>();
		excFields.add("id");
		excFields.add("seq");

		String orderBy = "turns,supplier,billdate";
		// Both bill types load into the same entryentity with the same filter, excluded fields and
		// sort, and tender bills are loaded first.
		TemplateUtil.loadCompEntryData(this.getView(), "tnd_tenderbill", qFilter, excFields, "entryentity", orderBy,
				true);
		TemplateUtil.loadCompEntryData(this.getView(), "tnd_quotebill", qFilter, excFields, "entryentity", orderBy,
				true);
		
		// Pages are hidden before components are opened, so only pages filled by openPurlistComp
		// become visible; this runs even when the grid is empty.
		this.hideContainer(TABPAGEAP);
		int rowCount = this.getModel().getEntryRowCount("entryentity");
		if (rowCount > 0) {
			EntryGrid entryGrid = this.getControl("entryentity");
			entryGrid.selectRows(0);
			
			// The srcbillid and srcentitykey of row 0 identify the source bill whose components
			// are shown.
			long billId = (long) this.getModel().getValue("srcbillid",0);
			String entityKey = (String) this.getModel().getValue("srcentitykey",0);
			this.openPurlistComp(billId, entityKey);
		}
		
		// Clears the changed flag set by the loading above, so the filled grid does not count as
		// unsaved edits.
		this.getModel().setDataChanged(false);
	}

	/**
	 * 影藏内嵌页签
	 *
	 * @param tarKey 页面标示
	 */
	public void hideContainer(String tarKey) {
		IFormView view = this.getView();
		String targetPage;
		// Hides tarKey0 through tarKey(max-1); with tabpageap and a maximum of 5 that is
		// tabpageap0 to tabpageap4.
		for (int i = 0; i < this.getMaxSize(); ++i) {
			targetPage = tarKey + i;
			view.setVisible(Boolean.FALSE, new String[] { targetPage });
		}
	}

	/**
	 * 打开业务组件
	 *
	 */
	private void openPurlistComp(long billId, String entityKey) {

		// A billId of 0 means the row has no source bill, so nothing is loaded or shown.
		if (billId == 0) {
			return;
		}

		Set<String> compKeySet = TemplateUtil.getPurListCompKeySet();
		DynamicObject quoteObj = BusinessDataServiceHelper.loadSingle(billId, entityKey);

		// index advances only for components that have data, so pages fill without gaps: if the
		// first of three keys has no data, the other two go to tabpageap0 and tabpageap1.
		int index = 0;
		for (String compKey : compKeySet) {
			DynamicObject compObj = TemplateUtil.getCompData(quoteObj, compKey);
			if (null == compObj) {
				continue;
			}

			this.showComponent(entityKey, compObj, TABPAGEAP + index);
			index++;

			// Stops once all five pages are used, so any further components are not shown.
			if (index >= this.getMaxSize()) {
				return;
			}
		}
	}

	/**
	 * 打开业务组件
	 *
	 * @param entityKey 单据标识
	 * @param compObj 组件数据
	 * @param targetPage 页面位置
	 */
	private void showComponent(String entityKey, DynamicObject compObj, String targetPage) {
		// The component's entity type name serves as the form id to open.
		String compKey = compObj.getDynamicObjectType().getName();
		BillShowParameter bs = new BillShowParameter();
		bs.setFormId(compKey);
		bs.getOpenStyle().setShowType(ShowType.InContainer);
		bs.getOpenStyle().setTargetKey(targetPage);
		bs.setBillStatus(BillOperationStatus.VIEW);
		DynamicObject compRegObj = PdsCommonUtils.getCompRegData(entityKey, compKey);
		String showTitile = PdsCommonUtils.getShowCompTitle(entityKey, compKey, compRegObj);
		TabPage tabpage = (TabPage)getView().getControl(targetPage);
		if(tabpage!= null) {
			tabpage.setText(new LocaleString(showTitile));
		}
		// The page was hidden by hideContainer and must be made visible again before the form is
		// placed in it.
		this.getView().setVisible(Boolean.TRUE, new String[]{targetPage});
		bs.setPkId(compObj.getPkValue());
		this.getView().showForm(bs);
	}


	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		EntryGrid entryGrid = this.getControl("entryentity");
		entryGrid.addRowClickListener(this);
		
	}

	@Override
	public void entryRowClick(RowClickEvent evt) {
		long billId = (long) this.getModel().getValue("srcbillid", evt.getRow());
		String entityKey = (String) this.getModel().getValue("srcentitykey", evt.getRow());
		// Components of the previously selected row are hidden before those of the clicked row are
		// opened.
		this.hideContainer(TABPAGEAP);
		this.openPurlistComp(billId, entityKey);
	}

	/**
	 * This count also sets how many tabpageapN keys hideContainer hides and openPurlistComp can
	 * fill.
	 */
	private int getMaxSize() {
		return 5;
	}

}
