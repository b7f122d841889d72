/*
 * Adds one filter on the linked index type's base type to the score-analysis list. By default it
 * excludes base types "4" and "7". When the form was opened with a non-blank "basetype" custom
 * parameter, that value replaces the default, and "projectids" can narrow the rows further to the
 * given projects.
 */
package kd.scm.src.formplugin.list;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * @desc 评分分析-分类过滤
 */
public class SrcScoreAnalyseListBaseTypeFilter extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilters = e.getQFilters();
        Map<String, Object> paramMap=this.getView().getFormShowParameter().getCustomParams();
        QFilter qfilters=new QFilter("billid.indextype.basetype","!=","4");
        qfilters.and("billid.indextype.basetype","!=","7");
        // Entering this branch discards the default exclusion entirely, so a caller passing
        // basetype "4" gets exactly those rows. Project ids are only applied inside this branch,
        // so without basetype they are ignored.
        if(null != paramMap && paramMap.size()>0&&!StringUtils.isBlank(paramMap.get("basetype"))){
            Object baseTypeObj = paramMap.get("basetype");
            // A Set or List becomes an "in" filter; any other value, such as a single string, is
            // compared with "=".
            if(baseTypeObj instanceof Set|| baseTypeObj instanceof List){
                qfilters=new QFilter("billid.indextype.basetype","in",paramMap.get("basetype"));
            }else{
                qfilters=new QFilter("billid.indextype.basetype","=",paramMap.get("basetype"));
            }

            Set<Long> projectIds= PdsCommonUtils.object2Set(paramMap.get("projectids"));
            if(null!=projectIds && projectIds.size()>0){
                qfilters.and("project","in",projectIds);
            }
        }
        qFilters.add(qfilters);
    }
}
