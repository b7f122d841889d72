/*
 * Builds the list filter for bid-document configuration rows without calling the inherited
 * setFilter. An extension filter configured in pds_extfilter for the list's form id is combined
 * with an access rule. Under that rule, the current user must have created the row, or the row id
 * must be in the project-member id list for the entity. The result goes into the custom filters.
 */
package kd.scm.src.formplugin.list;

import kd.bos.context.RequestContext;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.src.common.util.SrcProjectMemberUtil;

/***
 * 招标资料(标书费类型)配置列表插件
 *
 */
public class SrcPlaceonfileList extends SrcBidbillCompTplList {
	
	@Override
	public void setFilter(SetFilterEvent e) {
		BillList billList = (BillList) e.getSource();
		String entityKey = billList.getBillFormId();
		// 动态SQL
		QFilter qfilter = ExtFilterUtils.getExtQFilters("pds_extfilter", entityKey, this.getView(), null);
		
		// 必须是招标资料的创建人（采购）或项目成员才能看到数据
		Object isbidderAuth = ParamUtil.getParamObj("0DUM2+6E41IA", "isbidderauth");
		// A missing parameter counts as enabled, so only an explicit false turns the access rule
		// off.
		if (null == isbidderAuth || (boolean) isbidderAuth){
			QFilter authFilter = new QFilter("creator", "=", RequestContext.get().getCurrUserId())
					.or("id", "in", SrcProjectMemberUtil.getProjMemberIDListByBizObj(entityKey));
			// Example: an extension filter F with access rule A gives F and A; with no extension
			// filter, A alone is used.
			qfilter = qfilter == null ? authFilter : qfilter.and(authFilter);
		}
		// When there is neither an extension filter nor an access rule, no filter is added.
		if (qfilter != null) {
			e.getCustomQFilters().add(qfilter);
		}
	}
}
