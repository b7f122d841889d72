/*
 * Loads the project members of the current bill for the mobile form. initContext fixes the suffix
 * "_member", from which the entry name and the excluded field are built. getData loads rows from
 * src_project_referf7 whose parentid is the bill's primary key and stores them in the context.
 * setData hands that context to PdsMobUtils.createEntry.
 */
package kd.scm.src.formplugin.mob;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.mob.IPdsMobDataHandler;
import kd.scm.pds.common.mob.PdsMobDataContext;
import kd.scm.pds.common.mob.PdsMobUtils;

/**
 * <p>项目成员相关移动数据处理</p>
 *
 */
public class SrcMobMemberHandler implements IPdsMobDataHandler {

    private static final long serialVersionUID = 6088527457609911395L;

    @Override
    public void initContext(PdsMobDataContext context) {
        // The suffix is set first because the next lines read it back: "_member" gives entry
        // "entry_member" and excluded field "biztype_member".
        context.setSuffix("_member");
        context.setEntryEntity("entry" + context.getSuffix());

        // 格式化时排除的字段
        Set<String> excludeFields = new HashSet<>(1);
        excludeFields.add("biztype" + context.getSuffix());
        context.setExcludedFields(excludeFields);
    }

    @Override
    public void getData(PdsMobDataContext context) {
        String projectId = String.valueOf(SrmCommonUtil.getPkValue(context.getBillObj()));
        QFilter qfilter = new QFilter("parentid", "=", projectId);
        String selectFields = DynamicObjectUtil.getSelectfields("src_project_referf7", false);
        DynamicObject[] rows = BusinessDataServiceHelper.load("src_project_referf7", selectFields, qfilter.toArray());
        // With no match, the context gets no rows from this handler.
        if (rows == null || rows.length == 0) {
            return;
        }

        context.setRows(rows);
    }

    @Override
    public void setData(PdsMobDataContext context) {
        PdsMobUtils.createEntry(context);
    }

}
