/*
 * Fills the scorer on an index type row when the chosen type's basetype is "2", defaulting it to
 * the bill creator or, failing that, the current user. Nothing is filled when the header flag
 * isbizscore is set or the row already has scorers.
 */
package kd.scm.src.formplugin.compext;

import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.IExtendPlugin;

/**
 * 开标配置选择指标类型后默认填充商务评审人
 *
 */
public class SrcBidOpenConfigSetBizScorer implements IExtendPlugin {

	private static final long serialVersionUID = 1L;

	public void setBizScorer(IFormView view, PropertyChangedArgs evt) {
		String key = evt.getProperty().getName();
		// 获取指标类型当前行
		if ("indextype".equals(key)) {
			// Only the first entry of the change set is used to find the changed row.
			int index = evt.getChangeSet()[0].getRowIndex();
			IDataModel model = view.getModel();
			DynamicObject row = model.getEntryRowEntity("entryentity", index);
            DynamicObject indexTypeObj = row.getDynamicObject("indextype");
			if(indexTypeObj != null && "2".equals(indexTypeObj.getString("basetype"))){
				// 商务评分时 获取是否启用商务评审人校验
				if (view.getModel().getDataEntity().getBoolean("isbizscore")) {
					return;
				}
				// 如果已经有评审人，则直接返回
				if (Objects.nonNull(row.get("scorer")) && row.getDynamicObjectCollection("scorer").size() > 0 ) {
					return;
				}
				// 获取单据创建人ID
				long creatorId = SrmCommonUtil.getPkValue(model.getDataEntity().getDynamicObject("creator"));
				// 如果创建人ID为0，即未获取到，则采用当前用户ID
				if (creatorId == 0) {
					creatorId = RequestContext.get().getCurrUserId();
				}
				// scorer is set from an array of base data ids, here holding a single id.
				Object[] basedataIds = {creatorId};
				model.setValue("scorer",basedataIds, index);
			}
		}
	}
}
