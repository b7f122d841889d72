/*
 * Score analysis list. preOpenForm sets the caption from the basetype custom parameter, and the
 * return operation is handed to SrcScoreFacade. After scorehelper or scoretask, the score
 * assistant or a task list opens. A custom data provider fills the supplier column and works out
 * which rows fall in alternating groups. beforeCreateListColumns and the provider both write to
 * one distributed cache named only by tenant id and "src", under the keys fieldname and entryid.
 */
package kd.scm.src.formplugin.list;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.util.ListSelectUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.score.SrcScoreFacade;

public class SrcScoreAnalyseList extends AbstractListPlugin {

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		FormShowParameter showParameter = (FormShowParameter) e.getSource();
		String baseType = PdsCommonUtils.object2String(showParameter.getCustomParams().get("basetype"), "");
		// basetype "4" and "7" get the pre-qualification and post-qualification analysis captions.
		// Any other value, including the empty default, keeps the configured caption.
		if ("4".equals(baseType)) {
			showParameter.setCaption(ResManager.loadKDString("资质预审分析", "SrcScoreAnalyseList_2", "scm-src-formplugin"));
		} else if ("7".equals(baseType)) {
			showParameter.setCaption(ResManager.loadKDString("资质后审分析", "SrcScoreAnalyseList_3", "scm-src-formplugin"));
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		String opKey = ((AbstractOperate) args.getSource()).getOperateKey();

		switch (opKey) {
		case "return":
			scoreReturn(args);
			break;
		default:
			break;
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String operateKey = afterDoOperationEventArgs.getOperateKey();

		OperationResult result = afterDoOperationEventArgs.getOperationResult();
		// Only an explicit failure returns early; a null result still goes on to the switch.
		if (null != result && !result.isSuccess()) {
			return;
		}

		Map<String, Object> paramMap = this.getView().getFormShowParameter().getCustomParams();
		if (null == paramMap) {
			paramMap = new HashMap<>();
		}
		switch (operateKey) {
		case "scorehelper":
			long projectId = ListSelectUtils.selectOneFromScorerF7(this.getView());
			// The parameters are copied, so adding project does not change the list's own custom
			// parameter map.
			Map<String, Object> assistParamMap = new HashMap<>(paramMap);
			// An id of zero or less is not passed on, so the assistant then receives only the
			// list's parameters.
			if (projectId > 0) {
				assistParamMap.put("project", projectId);
			}
			OpenFormUtils.openDynamicPage(this.getView(), "src_scoreassist", ShowType.MainNewTabPage, assistParamMap, null);
			break;
		case "scoretask":
			long projectId1 = ListSelectUtils.selectOneFromScorerF7(this.getView());
			QFilter qFilter = null;
			if (projectId1 > 0) {
				qFilter = new QFilter("id", "=", projectId1);
			}
			// Here a missing basetype defaults to "5", so only "4" and "7" open the
			// src_aptitudeaudit list. qFilter stays null when the selected id is not positive.
			String baseType = PdsCommonUtils.object2String(paramMap.get("basetype"), "5");
			if ("4".equals(baseType) || "7".equals(baseType)) {
				OpenFormUtils.openListPage(this.getView(), "src_aptitudeaudit", ShowType.MainNewTabPage, null,
						qFilter, null);
			} else {
				OpenFormUtils.openListPage(this.getView(), "src_scorertask", ShowType.MainNewTabPage, null, qFilter,
						null);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 对选中的评分单据执行打回
	 * 
	 * @param args
	 */
	private void scoreReturn(BeforeDoOperationEventArgs args) {
		BillList list = (BillList) this.getView().getControl("billlistap");
		// The primary keys of all selected rows, possibly none, go to SrcScoreFacade together with
		// the operation's event args.
		Object[] objects = list.getSelectedRows().getPrimaryKeyValues();

		SrcScoreFacade.scoreReturn(this.getView(), args, objects);
	}

	@Override
	public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
		super.beforeCreateListColumns(args);
		List<IListColumn> columnList = args.getListColumns();
		List<String> fieldList = new ArrayList<>(columnList.size());
		for (int i = 0; i < columnList.size(); i++) {
			// Each column's toString value has dots turned into underscores, for example a.b.c
			// becomes a_b_c. The list is stored as a JSON array under fieldname.
			fieldList.add(columnList.get(i).toString().replace('.', '_'));
		}
		getCache().put("fieldname", SerializationUtils.toJsonString(fieldList));
	}

	@Override
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args){
        // This replaces the platform's default provider, so every page of list data passes through
        // MyListDataProvider.getData.
        args.setListDataProvider(new MyListDataProvider());
	}

	/**
     * 自定义列表数据提供者：设置供应商显示值，并缓存需交替着色的行
     *
     */
    static class MyListDataProvider extends ListDataProvider {
        @Override
        public DynamicObjectCollection getData(int paramInt1, int paramInt2){
            DynamicObjectCollection rows = super.getData(paramInt1, paramInt2);
            // An empty page is returned at once, which leaves the previous entryid cache entry
            // unchanged.
            if(rows.isEmpty()){
            	return rows;
            }
            for(DynamicObject row : rows){
                boolean ishidesupplier = row.getBoolean("project.ishidesupplier");
                // When the row's project hides suppliers, the supplier column shows the bill's
                // supplier code instead of the supplier name.
                if(ishidesupplier){
                    row.set("supplier",row.get("billid.suppliercode"));
                }else{
                    row.set("supplier", row.get("billid.supplier.name"));
                }
            }
            
            Function<DynamicObject, String> function = row -> row.getString("entryid.id");
            // A sorted copy groups rows by entry id, then bill id, then project id, all compared
            // as strings. The returned rows keep their original order.
            List<DynamicObject> sList = rows.stream()
                    .sorted(Comparator.comparing(function)
                            .thenComparing(row -> row.getString("billid.id"))
                            .thenComparing(row -> row.getString("project.id")))
                    .collect(Collectors.toList());
            boolean isSetColor = false;
            String preKey = null;
            Set<String> pkSet = new HashSet<>();
            for(DynamicObject row : sList){
                // Project, bill and entry ids joined with "|" identify a group, so a change in any
                // of the three starts a new group.
                String key = row.getString("project.id")
                        + "|" + row.getString("billid.id")
                        + "|" + row.getLong("entryid.id");
                // The first row seeds preKey, so the first group is never marked. Each later key
                // change flips the flag: keys A, A, B, C, C mark only the two B rows.
                if(preKey == null){
                    preKey = key;
                }
                if(!StringUtils.equals(key, preKey)){
                    isSetColor = !isSetColor;
                    preKey = key;
                }
                if(isSetColor){
                	pkSet.add(String.valueOf(row.getPkValue()));
                }
            }
            // Replaces the entryid entry with the marked rows' primary keys as a JSON set of
            // strings, which others reading this cache can pick up.
            getCache().put("entryid", SerializationUtils.toJsonString(pkSet));
            return rows;
        }
    }
    
    /**
     * The cache name holds only the tenant id and "src", so every list in the same tenant reads
     * and writes the same fieldname and entryid entries.
     */
    public static DistributeSessionlessCache getCache(){
    	return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(RequestContext.get().getTenantId() + "_" + "src");
    }
    
    
}
