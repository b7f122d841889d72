/*
 * Only when a src_competebill record with the project's id has isviepublish set does it demand a
 * tnd_quotebill row for the project that is marked iscompete and belongs to the latest negotiation
 * round; a missing row yields the message, and anything else returns succed.
 */
package kd.scm.src.formplugin.vie;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * Description: 竞价发布校验
 */
public class SrcBidStartVerifierQuoteBill implements ISrcBidStartVerifier {

	private static final long serialVersionUID = 1L;

	@Override
	public String verify(long projectId) {

		QFilter qfilters = new QFilter("id", "=", projectId);
		// 竞价单需发布
		qfilters.and("isviepublish", "=", "1");
		if (!QueryServiceHelper.exists("src_competebill", qfilters.toArray())) {
			return "succed";
		}

		QFilter quoteFilter = new QFilter("project", "=", projectId);
		quoteFilter.and("iscompete", "=", "1");
		// 最新轮次
		String negTurns = PdsVieHelper.getLastNegTurns(PdsVieHelper.getLastNegTurnsObj(projectId));
		quoteFilter.and("turns", "=", negTurns);
		if (!QueryServiceHelper.exists("tnd_quotebill", quoteFilter.toArray())) {
			return ResManager.loadKDString("该项目未发布竞价，请通过议价单(电子竞价)发布后，再启动竞价。", "SrcBidStartVerifierQuoteBill_2", "scm-src-formplugin",
					new Object[] {});
		}

		return "succed";
	}

}
