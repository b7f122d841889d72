/*
 * Loads technical assessment summary rows from src_bidassess_tec into the component's entry,
 * filtered by project and by index basetype. It then locks the offline input score on rows that
 * may not be edited. Both the filter and the lock read the parent view's bill, so nothing is
 * loaded without a parent view.
 */
package kd.scm.src.formplugin.compext;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extplugin.IExtendPlugin;
import kd.scm.pds.common.util.PdsOrderByUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcBidAssessUtils;

/**
 * 技术评审汇总加载数据
 *
 */
public class SrcBidassessTecsumLoadEntryData implements IExtendPlugin {

	private static final long serialVersionUID = 1L;

	public void loadEntryData(IFormView view, EventObject evt) {
		IFormView parentView = view.getParentView();
		if (null == parentView) {
			return;
		}

		QFilter qfilters = getBidAssessSumFilter(view);

		// id and seq are handed to the loader as excluded fields, and rows are sorted by the
		// order-by setting keyed "orderby007".
		Set<String> excFields = new HashSet<>();
		excFields.add("id");
		excFields.add("seq");
		String orderBy = PdsOrderByUtils.getOrderByString("orderby007");

		TemplateUtil.loadCompEntryData(view, "src_bidassess_tec", qfilters, excFields, "entryentity",
				orderBy, false);
		// 线下评分时，非商务指标的"评估得分(线下)"设为不可编辑
		setTec_Oth_IndexEnable(view);
	}

	/**
	 * Locking applies only when scoretype isn't "1", the project open type is "2" and the parent
	 * page is src_compare. In that case inputscore is disabled on each row whose basetype isn't
	 * "2" and whose index type number isn't SYS002. A row with basetype "2", or with number
	 * SYS002, stays editable.
	 */
	protected void setTec_Oth_IndexEnable(IFormView view) {
		String scoreType = view.getModel().getDataEntity().getString("scoretype");
		if (scoreType.equals("1")) {
			return;
		}

		String openType = view.getModel().getDataEntity().getString("projectf7.opentype");
		if (!openType.equals("2")) {
			return;
		}

		if (!view.getParentView().getEntityId().equals("src_compare")) {
			return;
		}

		DynamicObjectCollection rows = view.getModel().getEntryEntity("entryentity");
		for (int i = 0; i < rows.size(); i++) {
			String baseType = rows.get(i).getString("scoretask.basetype");
			String baseTypeNumber = rows.get(i).getString("scoretask.indextype.number");
			if (!baseType.equals("2") && !baseTypeNumber.equals("SYS002")) { // 只有商务指标及SYS002指标可修改
				view.setEnable(Boolean.valueOf(false), i, new String[] { "inputscore" });
			}
		}
	}

	/**
	 * 需要加载的数据，按指标类型过滤
	 */
	private QFilter getBidAssessSumFilter(IFormView view) {

		// Every condition below is ANDed onto this project filter.
		QFilter projectFilter = SrcBidAssessUtils.getProjectFilter(view);

		// 需要排除商务指标时，过滤商务指标及SYS002指标
		if (SrcBidAssessUtils.isNeedExcludeBizIndex(view)) {
			QFilter indexFilter = new QFilter("scoretask.basetype", "!=", "2");
			indexFilter.and("scoretask.indextype.number", "!=", "SYS002");
			projectFilter.and(indexFilter);
		}


		DynamicObject billObj = view.getParentView().getModel().getDataEntity();
		// 技术标
		if (SrcBidAssessUtils.isParallelOpenTec(billObj)) {
			QFilter indexFilter = new QFilter("scoretask.basetype", "!=", "2");
			projectFilter.and(indexFilter);
		} else if (SrcBidAssessUtils.isParallelOpenBiz(billObj)) { // 商务标
			QFilter indexFilter = new QFilter("scoretask.basetype", "=", "2");
			projectFilter.and(indexFilter);
		} else {
			if (SrcBidAssessUtils.isNeedIndexTypeControl(billObj)) {
				// Under index type control the bid assess bill sees only non-business indexes and
				// the compare bill only business ones. Any other bill name gets no basetype
				// condition.
				if ("src_bidassess".equals(billObj.getDataEntityType().getName())) {
					QFilter indexFilter = new QFilter("scoretask.basetype", "!=", "2");
					projectFilter.and(indexFilter);
				} else if ("src_compare".equals(billObj.getDataEntityType().getName())) {
					QFilter indexFilter = new QFilter("scoretask.basetype", "=", "2");
					projectFilter.and(indexFilter);
				}
			}
		}
		return projectFilter;
	}

}
