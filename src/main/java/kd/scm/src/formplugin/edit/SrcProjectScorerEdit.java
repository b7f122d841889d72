/*
 * Fills this form's scorer entry with every distinct scorer linked to the parent view's project,
 * skipping disabled scorers. createEntryEntity() finds the project id on the parent form, then
 * gathers scorer ids into one set. The ids come from the "scorer" field of the caller's
 * "entryentity" rows and from saved records of three expert-configuration entities.
 * createEntryEntity(Set) then deletes the old rows and writes one "bidder" row per id. On
 * "confirm", five evaluation-configuration parent forms also get scorer entry data built from this
 * view.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.src.common.util.SrcUsualUserUtils;

import org.apache.commons.lang3.StringUtils;

public class SrcProjectScorerEdit  extends AbstractBillPlugIn {
	
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// The entry is generated when new data is created for this form, so it starts pre-filled
		// from the parent project.
		createEntryEntity();
	}
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		super.beforeDoOperation(evt);
		AbstractOperate formOperate = (AbstractOperate)evt.getSource();
		String opKey = formOperate.getOperateKey();
		
		switch(opKey) {
			case "confirm":
				IFormView parentView = this.getView().getParentView();
				if(parentView == null) {
					return;
				}
				// Only these five parent entity types trigger the write-back on confirm; with any
				// other parent, or no parent, confirm proceeds with no extra step.
				if(StringUtils.equals(parentView.getEntityId(), "src_bidopen_config") ||
						StringUtils.equals(parentView.getEntityId(), "src_assesscfg_batch") ||
						StringUtils.equals(parentView.getEntityId(), "src_aptitudeconfig") ||
						StringUtils.equals(parentView.getEntityId(), "src_aptitudeconfig2") ||
						StringUtils.equals(parentView.getEntityId(), "src_evaluateconfig")) {
					// 评标相关配置界面，根据当前界面生成评分人分录数据
					SrcUsualUserUtils.createScorerEntryData(getView());
				} 
				break;
			default:
				break;
		}
	}
	
	public void createEntryEntity() {
		IFormView parentView = this.getView().getParentView();
		if(Objects.isNull(parentView)) {
			return;
		}
		// 获取父界面的项目ID
		long projectId = 0;
		// 批量配置评标专家界面--父界面项目模型值
		if("src_assesscfg_batch".equals(parentView.getEntityId())) {
			// The batch expert form holds the project in "project", the other parents in
			// "projectf7"; an id of 0 means no project is chosen, and the method stops before
			// touching the entry.
			projectId = parentView.getModel().getDataEntity().getLong("project.id");
		} else {
			projectId = parentView.getModel().getDataEntity().getLong("projectf7.id");
		}
		if(projectId == 0) {
			return;
		}
		// 获取entryentity中的所有评标人去重
		Set<Long> scorerSet= new HashSet<>(16);
		DynamicObjectCollection rows = null;
		if("src_assesscfg_batch".equals(parentView.getEntityId())) {
			// For the batch form, the scorer rows sit on that form's own parent, so the view chain
			// is walked two levels up.
			rows = parentView.getParentView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
		} else {
			rows = parentView.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
		}
		for (DynamicObject row : rows) {
			// Collecting into a HashSet removes duplicates: scorer 101 found in two rows and in a
			// saved config ends up as a single row.
			scorerSet.addAll(MultiBasedataUtils.getBasedataIdSet(row, "scorer"));
		}
		
		// 获取开评标随机抽取评标人界面所有评标专家（src_bidopenconfig）
		QFilter qfilter = new QFilter("billid", "=", projectId);
		// The same filter is reused for all three entities, so each must have "billid" and
		// "scorer" fields; "scorer > 0" drops rows without a scorer.
		qfilter.and("scorer", ">", 0);
		getProjectScorer(scorerSet, qfilter, "src_bidopenconfig");
		
		// 获取资格配置界面所有评标专家（src_aptitudeconfigf7）
		getProjectScorer(scorerSet, qfilter, "src_aptitudeconfigf7");
		
		// 获取资格配置界面所有评标专家（src_aptitudeconfig2f7）
		getProjectScorer(scorerSet, qfilter, "src_aptitudeconfig2f7");
		// With nothing collected, the existing rows stay as they were, since only
		// createEntryEntity(Set) deletes rows.
		if(scorerSet.size() == 0) {
			return;
		}
		
		// 去除未启用的评分人
		Set<Long> userIds = SrcUsualUserUtils.getUnEnabledScorerIds();
		if(null != userIds && userIds.size() > 0) {
			scorerSet.removeAll(userIds);
		}
		
		// 创建新分录
		createEntryEntity(scorerSet);
	}
	
	/**
	 * 获取基础资料单（确保单据上基础资料字段名称一致，否则需加判断）
	 * @param scorerSet
	 * @param qfilter
	 * @param entityName
	 */
	public void getProjectScorer(Set<Long> scorerSet, QFilter qfilter, String entityName) {
		// Only the "scorer" field is loaded, because the caller reads nothing else from these
		// records.
		DynamicObject[] rows = BusinessDataServiceHelper.load(entityName, "scorer", qfilter.toArray());
		for(DynamicObject row : rows) {
			scorerSet.addAll(MultiBasedataUtils.getBasedataIdSet(row, "scorer"));
		}
	}
	
	/**
	 * 批量创建新分录
	 * 
	 * @param scorerSet
	 */
	public void createEntryEntity(Set<Long> scorerSet) {
		 AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		 // Old rows are removed first, so the entry holds exactly the current set; row order
		 // follows HashSet iteration, not any sort.
		 model.deleteEntryData("entryentity");
		 TableValueSetter ts = new TableValueSetter();
		 Iterator<Long> ite = scorerSet.iterator();
		 int index = 0;
		 while(ite.hasNext()) {
			 // Indexes run 0..n-1 and match the n rows the batch call creates; for the set {7, 9},
			 // row 0 gets bidder 7 and row 1 gets bidder 9.
			 ts.set("bidder", ite.next(), index++);
		 }
		 model.batchCreateNewEntryRow("entryentity", ts);
	}
}
