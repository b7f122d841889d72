/*
 * Adds an extension filter that drops decision bills whose systype is "3", so only other system
 * types stay listed; the single condition goes back through getQFilterMap with null as the second
 * argument.
 */
package kd.scm.src.formplugin.filter;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;

/**
 * 过滤掉外部系统生成的定标单
 */
public class SrcDecisionFilterByExosys implements IExtFilterPlugin<ExtFilterContext> {
	private static final long serialVersionUID = 1L;

	@Override
	public Map<String, Object> getQFilter(ExtFilterContext context) {
		//systype为3的单据由外部系统生成，予以排除
		QFilter decisionFilter = new QFilter("systype","!=","3");
        // The "!=" condition is the only entry built here, and nothing from the context argument
        // is used.
        return getQFilterMap(decisionFilter, null);
	}
}
