package kd.scm.src.common.patternfilter;

import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;

/**
 * 评审方案（src_pattern）的扩展过滤：其简单类名是评审方案匹配字段所属过滤的编号
 */
public interface IPatternFilter extends IExtFilterPlugin<ExtFilterContext> {
}
