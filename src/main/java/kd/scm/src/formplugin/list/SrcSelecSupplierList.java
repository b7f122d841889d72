/*
 * Restricts a project list to the parents of projects whose tendertype is "2". The parent ids come
 * from a query run each time the filter is built.
 */
package kd.scm.src.formplugin.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**@功能描述：指定供应商主页
 */
public class SrcSelecSupplierList extends AbstractListPlugin {
    @Override
    public void setFilter(SetFilterEvent e) {

        super.setFilter(e);
        List<QFilter> qFilters = e.getQFilters();
        qFilters.add(new QFilter("id", "in", getPorjectId()));
    }
    /**
     * Collects parentid, not id, from every src_project_base row with tendertype "2". Duplicates
     * stay in the list when several rows share a parent.
     */
    public List<Long> getPorjectId(){
        //先查询确定 in 内的值
        List<Long> projectlist =new ArrayList<>();
        DynamicObjectCollection projectcols = QueryServiceHelper.query("src_project_base", "id,parentid", new QFilter[]{new QFilter("tendertype", "=", "2")});
        if( projectcols.size()>0){
            for (DynamicObject obj : projectcols) {
                projectlist.add(obj.getLong("parentid"));
            }
        }
       return  projectlist;
    }

}
