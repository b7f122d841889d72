/*
 * Adds an extension filter that drops sourcing projects whose systype is "3"; the single condition
 * goes back through getQFilterMap with null as the second argument.
 */
package kd.scm.src.formplugin.filter;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;

/**
 * 过滤掉外部系统生成的寻源项目
 */
public class SrcProjectFilterByExosys implements IExtFilterPlugin<ExtFilterContext> {
	private static final long serialVersionUID = 1L;

	@Override
	public Map<String, Object> getQFilter(ExtFilterContext context) {
		//systype为3的单据由外部系统生成，予以排除
		QFilter decisionFilter = new QFilter("systype","!=","3");
        // Nothing from the context argument is used, so the condition is the same on every call.
        return getQFilterMap(decisionFilter, null);
	}
}
