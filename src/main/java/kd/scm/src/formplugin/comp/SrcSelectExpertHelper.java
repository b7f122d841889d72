/*
 * Handles two operations on an entry-based bill. "selectexpert" opens the pds_selectexpert page
 * for the focused entryentity row. It passes the parent project id, that row's package, index type
 * and date range, and the scorer ids already used by rows sharing the same package, index type and
 * scheme. "logquery" opens the pds_expselectlog list filtered by the project. When the selection
 * page closes with a non-empty map, closedCallBack writes the returned expert ids back into the
 * scorer field. They go either into the row named by the map's currentrow key, or, when the flow
 * parameter isOneRowPerExpert is on, one expert per empty or appended row.
 */
package kd.scm.src.formplugin.comp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.OpenFormUtils;

public class SrcSelectExpertHelper extends AbstractBillPlugIn {
    
    /**
     * Routes by operate key. Any other key falls through without touching the event, so that
     * operation runs as usual.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        String operateKey = ((AbstractOperate) e.getSource()).getOperateKey();
        switch (operateKey) {
            case "selectexpert":
                selectExpert();
                break;
            case "logquery":
                // The project id comes from this form's own projectf7 reference and filters the
                // log list on its "project" field.
                QFilter qfilters = new QFilter("project", "=", this.getModel().getDataEntity().getLong("projectf7.id"));
                OpenFormUtils.openListPage(this.getView(), "pds_expselectlog", ShowType.MainNewTabPage, null, qfilters, null);
                break;
            default:
                break;
        }
    }
    
    /**
     * 选择评委
     */
    private void selectExpert() {
        // The project comes from the parent view rather than this form, so without a parent
        // nothing opens.
        IFormView parentView = getView().getParentView();
        if (parentView == null) {
            return;
        }
        DynamicObject projectObj = parentView.getModel().getDataEntity();
        long projectId = SrmCommonUtil.getPkValue(projectObj);
        // This map starts with the project id, gets the row context from getCurrentRowInfo, and is
        // handed whole to pds_selectexpert.
        Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("project", projectId);
        
        // Stops when no current row can be resolved, so the page is never opened without a target
        // row.
        if (!getCurrentRowInfo(paramMap)) {
            return;
        }
        // The action id "pds_selectexpert" must match the case in closedCallBack, or the returned
        // experts are dropped.
        OpenFormUtils.openDynamicPage(getView(), "pds_selectexpert", ShowType.MainNewTabPage, paramMap,
                new CloseCallBack(this, "pds_selectexpert"));
    }
    
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        // The instanceof test also rejects a null return, such as a page closed without a result.
        if (!(returnData instanceof Map)) {
            return;
        }
        Map<String, Object> paramMap = (Map<String, Object>) returnData;
        if (paramMap == null || paramMap.size() == 0) {
            return;
        }
        // 选择确定后，才会有返回值
        String actionId = closedCallBackEvent.getActionId();
        switch (actionId) {
            case "pds_selectexpert":
                // 设置当前评委
                setScorerValue(paramMap);
                break;
            default:
                break;
        }
    }
    
    /**
     * 设置评委
     * @param paramMap
     */
    private void setScorerValue(Map<String, Object> paramMap) {
        // A missing currentrow means there is no row to update. Otherwise the value is cast
        // straight to int, so it must be the Integer index that getCurrentRowInfo stored.
        Object currentRow = paramMap.get("currentrow");
        if (StringUtils.isBlank(currentRow)) {
            return;
        }
        int index = (int) currentRow;
        // addAll below extends this same list in place before it is written to the model.
        List<Long> newExpertIds = (List<Long>) paramMap.get("expertuser");
        if (newExpertIds == null || newExpertIds.size() == 0) {
            return;
        }
        // 专家随机选择时是否每人占一行，默认为false,从所有参数中获取，与标签同级
        long sourceFlowId = SrmCommonUtil.getPkValue(getView().getParentView().getModel().getDataEntity().getDynamicObject("srctype"));
        boolean isOneRowPerExpert = ExtParameterUtils.convertToBoolen(
                ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, "isOneRowPerExpert", false, SrmCommonUtil.getPkValue(getView().getParentView().getModel().getDataEntity())));
        IDataModel model = getModel();
        // isadd是否追加
        boolean isAdd = (boolean) (paramMap.get("isadd") == null ? Boolean.valueOf(false) : paramMap.get("isadd"));
        if (isAdd && !isOneRowPerExpert) {//如果是追加添加专家且配置每人占一行，则跳过添加已有专家逻辑
            // 追加时把已选专家加入进来
            Set<Long> expertIds = MultiBasedataUtils.getBasedataIdSet( model.getEntryEntity("entryentity").get(index), "scorer");
            newExpertIds.addAll(expertIds);
        }
        setScorerValue(model, newExpertIds, paramMap, index, isOneRowPerExpert);
    }
    
    /**
     * Writes the experts in one of two ways: all of them into the row at index, or one expert per
     * row.
     */
    private void setScorerValue(IDataModel model, List<Long> newExpertIds, Map<String, Object> paramMap, int index, boolean isOneRowPerExpert) {
        if (!isOneRowPerExpert) {
            
            // Replaces the whole multi-valued scorer field of that row with the list and stores
            // the returned condition in qfilter_tag.
            model.setValue("scorer", newExpertIds.toArray(new Object[0]), index);
            model.setValue("qfilter_tag", paramMap.get("condition"), index);
            
        } else {
            //如果专家随机选择时每人占一行
            int rowCount = model.getEntryRowCount("entryentity");
            // 999999 marks "no empty row found" and is clamped to rowCount below. For example,
            // with 3 rows all filled the index becomes 3 and the first expert goes into a new row
            // appended at 3.
            index = 999999;
            for (int i = 0; i < rowCount; i++) {
                //获取当前行所有记录
                if (model.getEntryRowEntity("entryentity", i).getDynamicObjectCollection("scorer").size() == 0) {
                    index = i;
                    break;
                }
            }
            index = index < rowCount ? index : rowCount;
            //如果之前没有可用空行
            for (long newExpertId : newExpertIds) {
                // Skips rows that already have scorers. With rows [empty, filled, empty] and two
                // experts, the first goes to row 0, row 1 is skipped, and the second goes to row
                // 2.
                while (index < rowCount && model.getEntryRowEntity("entryentity", index).getDynamicObjectCollection("scorer").size() > 0) {
                    index++;
                }
                if (index >= rowCount) {
                    // rowCount is not refreshed after appending, so once the index passes the
                    // original rows every later expert also appends a new row.
                    model.appendEntryRow("entryentity", index, 1);
                }
                model.setValue("scorer", new Object[] {newExpertId}, index);
                model.setValue("qfilter_tag", paramMap.get("condition"), index);
                index++;
            }
        }
    }
    
    /**
     * 获取当前行
     * @param paramMap
     * @return
     */
    private boolean getCurrentRowInfo(Map<String, Object> paramMap) {
        // Creates a row when the entry is empty, so the current-row lookup below has something to
        // point at.
        DynamicObjectCollection entreObj = getModel().getEntryEntity("entryentity");
        if (null == entreObj || entreObj.size() == 0) {
            IDataModel model = getModel();
            model.createNewEntryRow("entryentity");
        }
        
        // A negative index means no row is focused, and the page is then not opened.
        int currentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
        if (currentRowIndex < 0) {
            return false;
        }
        DynamicObject row = getModel().getEntryEntity("entryentity").get(currentRowIndex);
        if (null == row) {
            return false;
        }
        // The row index travels to the selection page under currentrow and is read back from the
        // returned map in setScorerValue.
        paramMap.put("currentrow", currentRowIndex);
        paramMap.put("packageid", row.getLong("package.id"));
        paramMap.put("packagename", row.getString("package.packagename"));
        paramMap.put("indextypeid", row.getLong("indextype.id"));
        paramMap.put("datefrom", row.getDate("datefrom"));
        paramMap.put("dateto", row.getDate("dateto"));
        
        Set<Long> selectScorerIds = getSelectScorerIds(row);
        paramMap.put("select_ids", selectScorerIds);
        
        return true;
    }
    
    /**
     * Collects scorer ids from every row whose package, index type and scheme ids all equal the
     * current row's, the current row included. The result is passed to the page as select_ids.
     */
    private Set<Long> getSelectScorerIds(DynamicObject currRow) {
        Set<Long> selectScorerIds = new HashSet<>();
        long packageId = currRow.getLong("package.id");
        long indexTypeId = currRow.getLong("indextype.id");
        long schemeId = currRow.getLong("scheme.id");
        DynamicObjectCollection rows = getModel().getEntryEntity("entryentity");
        for (DynamicObject row : rows) {
            if (packageId == row.getLong("package.id")
                    && indexTypeId == row.getLong("indextype.id")
                    && schemeId == row.getLong("scheme.id")) {
                selectScorerIds.addAll(MultiBasedataUtils.getBasedataIdSet(row, "scorer"));
            }
        }
        return selectScorerIds;
    }
}
