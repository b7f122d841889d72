/*
 * Archive-scheme filter that keeps a project only when it is decided and also appears in the
 * win-notice ID set, or is terminated and also appears in the fail-notice ID set. Four ID sets are
 * fetched from PdsProjectIdUtils with null arguments, paired by AND, and the two pairs are joined
 * by OR.
 */
package kd.scm.src.formplugin.filter;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.archive.schemefilter.IFileSchemeFilter;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.util.PdsProjectIdUtils;

/**
 * 归档方案过滤：过滤已定标且已发中标通知，或已终止且已发未中标通知的项目
 */
public class SrcPlaceonfileFilterByStatus2 implements IFileSchemeFilter {
	
	private static final long serialVersionUID = 1L;

	@Override
	public Map<String, Object> getQFilter(ExtFilterContext context) {
		QFilter decisionFilter = new QFilter("id", "in", PdsProjectIdUtils.getDecisionProjectIds(null));
		// and() adds the second id-in condition to decisionFilter itself, so the pair acts as an
		// intersection: a decided project with no win notice drops out.
		decisionFilter.and("id", "in", PdsProjectIdUtils.getWinNoticeProjectIds(null));
		QFilter terminatedFilter = new QFilter("id", "in", PdsProjectIdUtils.getTerminatedProjectIds(null));
		terminatedFilter.and("id", "in", PdsProjectIdUtils.getFailNoticeProjectIds(null));
		// Example: project 5 decided with a win notice passes the first branch, while project 6
		// terminated without a fail notice passes neither branch.
		return getQFilterMap(decisionFilter.or(terminatedFilter), null);
	}
}
