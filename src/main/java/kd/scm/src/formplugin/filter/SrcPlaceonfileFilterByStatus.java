/*
 * Archive-scheme filter that limits the candidate projects to those in either of two ID sets
 * fetched from PdsProjectIdUtils: decided projects and terminated projects. Both lookups are
 * passed null and run on every call, and their results are OR-combined into one id condition.
 */
package kd.scm.src.formplugin.filter;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.archive.schemefilter.IFileSchemeFilter;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.util.PdsProjectIdUtils;

/**
 * 归档方案过滤：过滤状态为定标或终止的项目
 */
public class SrcPlaceonfileFilterByStatus implements IFileSchemeFilter {
	
	private static final long serialVersionUID = 1L;

	@Override
	public Map<String, Object> getQFilter(ExtFilterContext context) {
		QFilter decisionFilter = new QFilter("id", "in", PdsProjectIdUtils.getDecisionProjectIds(null));
		QFilter terminatedFilter = new QFilter("id", "in", PdsProjectIdUtils.getTerminatedProjectIds(null));
		// OR means a project qualifies if it is in either set, so a project ID found in both lists
		// is still matched once.
		return getQFilterMap(decisionFilter.or(terminatedFilter), null);
	}
}
