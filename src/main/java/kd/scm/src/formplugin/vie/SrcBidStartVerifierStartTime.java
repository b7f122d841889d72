/*
 * Refuses to start bidding before the planned open date on the src_competebill record whose id is
 * the project id, and shows that date to the second in the message.
 */
package kd.scm.src.formplugin.vie;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.util.DateUtil;

/**
 * Description: 还没到竞价开始时间校验
 */
public class SrcBidStartVerifierStartTime implements ISrcBidStartVerifier {

	private static final long serialVersionUID = 1L;

	@Override
	public String verify(long projectId) {

		QFilter qfilters = new QFilter("id", "=", projectId);
		// 预计的竞价开始时间
		DynamicObject competeBillObj = QueryServiceHelper.queryOne("src_competebill", "planopendate", qfilters.toArray());
		Date openDate = competeBillObj.getDate("planopendate");
		// A missing planned date becomes now, which is not after the later now, so the check
		// passes.
		if (openDate == null) {
			openDate = TimeServiceHelper.now();
		}
		if (openDate.after(TimeServiceHelper.now())) {
			return String.format(
					ResManager.loadKDString("该项目还没到预计竞价开始时间为%1$s。", "SrcBidStartVerifierStartTime_1", "scm-src-formplugin", new Object[] {}),
					DateUtil.date2str(openDate, "yyyy-MM-dd HH:mm:ss"));
		}
		return "succed";
		}
	}
