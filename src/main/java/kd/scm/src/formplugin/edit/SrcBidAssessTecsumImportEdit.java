/*
 * Shapes the Excel export and import of technical score rows in quick bid assessment. On export,
 * setColumn picks the columns, setExcelHeader builds titles that mark required columns, and
 * getRowVal fills the cells, reading package, supplier, index type and index score through each
 * row's score task. On import, getVal accepts only the editable fields and checks the assessment
 * result and the required values. getMustInputProMap and getEditablePros build their results on
 * the first call and keep them in fields for the life of the plugin instance, so export headers
 * and import checks share one required-field map.
 */
package kd.scm.src.formplugin.edit;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.scm.common.util.DateUtil;
import kd.scm.common.util.excel.ExcelDataEntity;
import kd.scm.pds.common.edit.AbstractBillImportEdit;
import kd.scm.pds.common.util.PdsCompConfigUtil;
import kd.scm.src.common.util.SrcComponentUtil;

/**
 * 
 * 说明 : 快速评标-技术评分汇总表导入界面插件！
 */
public class SrcBidAssessTecsumImportEdit extends AbstractBillImportEdit {
	
	/**
	 * The file name is the component title, when the parent entity and this entity yield one,
	 * followed by the current time as a 14-digit yyyyMMddHHmmss stamp; with no title the name is
	 * only the stamp.
	 */
	protected String getExportDataTitile() {
		String parentEntityKey = getView().getParentView().getEntityId();
		String entityKey = getModel().getDataEntityType().getName();
		//导出文件生成时间
		String fileName = DateUtil.date2str(new Date(), "yyyyMMddHHmmss");
		String title = SrcComponentUtil.getCompTitleByBidComp(parentEntityKey , entityKey);
		if(null != title) {
			fileName = title + fileName;
		}
		return fileName;
	}

	/**
	 * Uses the same title lookup as the export name, but the suffix is a fixed localized resource
	 * string instead of a timestamp.
	 */
	protected String getExportTplTitle() {
		String parentEntityKey = getView().getParentView().getEntityId();
		String entityKey = getModel().getDataEntityType().getName();
		// 模板
		String fileName = ResManager.loadKDString("\u6a21\u677f", "SrcBidAssessTecsumImportEdit_0", "scm-src-formplugin", new Object[0]);
		String title = SrcComponentUtil.getCompTitleByBidComp(parentEntityKey , entityKey);
		if(null != title) {
			fileName = title + fileName;
		}
		return fileName;
	}
	
	@Override
	protected void setColumn(ExcelDataEntity excelData) {
		super.setColumn(excelData);
		
		IFormView parentView = getView().getParentView();
		// Without a parent view, the column list from super.setColumn is kept as is.
		if(null == parentView) {
			return;
		}
		String entityKey = getView().getEntityId();
		//根据构件类型设置导入模板的显示列。
		DynamicObject parentObj = parentView.getModel().getDataEntity(true);
		List<String> visiableProList = PdsCompConfigUtil.getVisiblePros(parentObj, entityKey, this.getEntryKey());
		// Columns configured as visible for this entity and entry replace the list entirely, so
		// the four extra columns and the scorer removal apply only when the configuration returns
		// no columns.
		if(visiableProList.size() > 0) {
			excelData.setColumnKeyList(visiableProList);
		} else {
			List<String> columnList = excelData.getColumnKeyList();
			List<String> newColumnList = new ArrayList<>(columnList); 
			List<String> addColumnList = new ArrayList<>(4);
			//子界面拥有标段、供应商信息
			addColumnList.add("package");
			addColumnList.add("supplier");
			addColumnList.add("basetype");
			addColumnList.add("indexscore"); //指标分值
			// The extra columns go in at index 1, right after the first column: [a, b, scorer]
			// becomes [a, package, supplier, basetype, indexscore, b] after scorer is removed.
			// addAll at index 1 needs at least one column to be present already.
			newColumnList.addAll(1, addColumnList);
			
			//评标小组不需要导入！
			newColumnList.remove("scorer");
			excelData.setColumnKeyList(newColumnList);
		}
		
		
	}

	/**
	 * 设置标题头！
	 * @throws IOException 
	 */
	protected void setExcelHeader(ExcelDataEntity excelDataEntity, IDataModel model) throws IOException {
		// Required columns are found by the key entry key plus '.' plus column, the same form
		// getVal uses; the positions collected in mustInputIndexList are column-list indices
		// handed to setColumnTitleColor.
		Map<String, String> mustInputProMap = this.getMustInputProMap();
		//构造表头
		List<String> columnTitleList = new ArrayList<>();
		//必录字段的
		List<Integer> mustInputIndexList = new ArrayList<>(mustInputProMap.size());
		for(int i = 0 ; i < excelDataEntity.getColumnKeyList().size() ; i ++) {
			String column = (String) excelDataEntity.getColumnKeyList().get(i);
			DynamicProperty pro = (DynamicProperty)model.getDataEntityType().findProperty(column);
			if(null != pro) {
				StringBuilder headTitileSb = new StringBuilder();
				//通过配置进行配置显示的字段！
				String configKey = getEntryKey() + "." + column;
				// The configured required check wins, and scoretask gets its own localized
				// required prefix only when it is not configured, so a column never receives both
				// prefixes.
				if(null != mustInputProMap.get(configKey)) {
					headTitileSb.append('*');
					mustInputIndexList.add(i);
				} else if("scoretask".equals(column)) { //评审任务为必录项目
					headTitileSb.append(ResManager.loadKDString("*(\u52ff\u6539\u52ff\u5220)", "SrcBidAssessTecsumImportEdit_1", "scm-src-formplugin", new Object[0]));
					mustInputIndexList.add(i);
				}
				headTitileSb.append(pro.getDisplayName().toString());
				// When the entity asks for it, a ${column} suffix puts the field key into the
				// header text.
				if(excelDataEntity.isAddColumnKeyToHeader()) {
					headTitileSb.append("${").append(column).append('}');
				}
				columnTitleList.add(headTitileSb.toString());
			} else {
				//额外数据
				StringBuilder headTitileSb = new StringBuilder();
				// Columns with no model property are the four added in setColumn and get localized
				// labels; any other unknown column gets an empty title plus the optional key
				// suffix.
				if("package".equals(column)) {
					headTitileSb.append(ResManager.loadKDString("\u6807\u6bb5", "SrcBidAssessTecsumImportEdit_7", "scm-src-formplugin", new Object[0]));
				} else if("supplier".equals(column)) {
					headTitileSb.append(ResManager.loadKDString("\u4f9b\u5e94\u5546", "SrcBidAssessTecsumImportEdit_8", "scm-src-formplugin", new Object[0]));
				} else if ("basetype".equals(column)) {
					headTitileSb.append(ResManager.loadKDString("\u6307\u6807\u7c7b\u578b", "SrcBidAssessTecsumImportEdit_9", "scm-src-formplugin", new Object[0]));
				} else if ("indexscore".equals(column)) {
					headTitileSb.append(ResManager.loadKDString("\u6307\u6807\u5206\u503c", "SrcBidAssessTecsumImportEdit_10", "scm-src-formplugin", new Object[0]));
				}
				if(excelDataEntity.isAddColumnKeyToHeader()) {
					headTitileSb.append("${").append(column).append('}');
				}
				columnTitleList.add(headTitileSb.toString());
			}
		}
		excelDataEntity.setExcelHeader(columnTitleList);
		this.setColumnTitleColor(excelDataEntity, mustInputIndexList);
	}

	/**
	 * 不需要重现拷贝分录行！
	 */
	@Override
	protected boolean isAddNew() {
		return false;
	}

	/**
	 * 评标结果列的批注说明
	 */
	@Override
	protected void addComment(Map<String, String> commentMap) {
		super.addComment(commentMap);
		// The note is registered for the isaptitude column and describes the three codes accepted
		// by getAptResultList.
		commentMap.put("isaptitude", ResManager.loadKDString("0:\u672a\u8bc4\u6807,1:\u8bc4\u6807\u5408\u683c,2:\u8bc4\u6807\u4e0d\u5408\u683c", "SrcBidAssessTecsumImportEdit_11", "scm-src-formplugin", new Object[0]));
	}
	
	/**
	 * 评标结果列的可选取值范围
	 */
	@Override
	protected void addCellRangeList(Map<String, List<String>> cellRangeListMap) {
		super.addCellRangeList(cellRangeListMap);
		// Limits isaptitude cells to the codes 0, 1 and 2, the same list that getVal checks on
		// import.
		List<String> aptResult = this.getAptResultList();
		cellRangeListMap.put("isaptitude", aptResult);
	}
	
	

	@Override
	public Object getRowVal(DynamicObject col, String column, int i) {
		// Every branch starts from an empty string, so a missing score task or linked record
		// exports a blank cell rather than null.
		Object val = "";
		Object columnVal = null;
		if("scoretask".equals(column)) {
			columnVal = col.get(column);
			if(columnVal == null) {
				val =  "";
			} else {
				// The score task is written as its billno, the property that getBdPro names for
				// linking it back on import.
				val = ((DynamicObject)columnVal).get("billno");
			}
		} else if(column.equals("package")) {
			DynamicObject scoretask = col.getDynamicObject("scoretask");
			if(scoretask != null) {
				DynamicObject packageObj = scoretask.getDynamicObject("package");
				if(packageObj != null) {
					val = packageObj.get("packagename"); //标段名称
				} 
			}
		} else if(column.equals("supplier")) {
			DynamicObject scoretask = col.getDynamicObject("scoretask");
			if(scoretask != null) {
				DynamicObject supplier = scoretask.getDynamicObject("supplier");
				if(supplier != null) {
					val = supplier.get("name"); // 供应商名称
				} 
			}
		} else if(column.equals("basetype")) {
			DynamicObject scoretask = col.getDynamicObject("scoretask");
			if(scoretask != null) {
				DynamicObject indextype = scoretask.getDynamicObject("indextype");
				if(indextype != null) {
					val = indextype.get("name"); // 指标类型名称
				}  
			}
		} else if(column.equals("indexscore")) {
			DynamicObject scoretask = col.getDynamicObject("scoretask");
			if(scoretask != null) {
				BigDecimal indexscore = scoretask.getBigDecimal("indexscore");
				// A zero index score exports blank; other values are rounded HALF_UP to getScale
				// places, so 7.456 becomes 7.46 with the default scale of 2.
				if(indexscore.compareTo(BigDecimal.ZERO) == 0) {
					val = "";
				} else {
					val =indexscore.setScale(this.getScale(column, i), RoundingMode.HALF_UP); // 指标分值
				}
			}
		} else if(column.equals("inputscore")) {
			// inputscore follows the same blank-for-zero rule, and a non-null value that is not a
			// BigDecimal also stays blank.
			columnVal = col.get(column);
			if(columnVal == null) {
				val = "";
			} else if(columnVal instanceof BigDecimal) {
				if(((BigDecimal)columnVal).compareTo(BigDecimal.ZERO) == 0 ) {
					val = "";
				} else {
					val =((BigDecimal)columnVal).setScale(this.getScale(column, i), RoundingMode.HALF_UP);
				}
			}
		} else {
			// All other columns use the base class formatting.
			val = super.getRowVal(col, column, i);
		}
		return val;
	}

	/**
	 * 默认的小数位数为2
	 * @param column
	 * @param rowIndex
	 * @return
	 */
	protected int getScale(String column, int rowIndex) {
		// Fixed at 2 for every column and row; subclasses can override it per column or row.
		return 2;
	}
	
	protected String getUniqueColumnName() {
		// Names scoretask as the unique column, the one exported as its billno.
		return "scoretask";
	}

	@Override
	protected String getGroupVal(DynamicObject col, String pro) {
		return super.getGroupVal(col, pro);
	}
	
	/**
	 * 只需要关联一个属性即可，例如： number,name。
	 */
	@Override
	protected String getBdPro(String bdKey) {
		return "billno";
	}
	
	/**
	 * 不支持编辑的字段直接返回为null
	 */
	@Override
	protected Object getVal(String column, int index, Object val, StringBuilder msg) {
		List<String> proList = getEditablePros();
		// Only inputscore, aptitudenote and isaptitude are read from the file; any other column
		// returns null before the base conversion runs, so its cell value is ignored.
		if(!proList.contains(column)) {
			return null;
		}
		
		Object proVal = super.getVal(column, index, val, msg);
		
		if("isaptitude".equals(column)) {
			//校验评标——默认只支持 0,1,2
			List<String> aptResult = getAptResultList();
			// A value outside 0, 1 and 2 appends an error naming the property and returns an empty
			// string instead of the value.
			if(!aptResult.contains(proVal)) {
				IDataEntityProperty pro =  getModel().getDataEntityType().findProperty(column);
				msg.append(String.format(ResManager.loadKDString("\u5c5e\u6027\u201c%1$s\u201d\u503c\u5f55\u5165\u4e0d\u6b63\u786e\u3002",
                        "SrcBidAssessTecsumImportEdit_12",
                        "scm-src-formplugin", new Object[0]), pro.getDisplayName()))
				.append('\n');
				return "";
			}
		}
		
		if(null == proVal) {
			StringBuilder configKeySb = new StringBuilder();
			configKeySb.append(this.getEntryKey()).append('.').append(column);
			Map<String, String> mustInputProMap = this.getMustInputProMap();
			//必录字段——导入配置
			if(null != mustInputProMap.get(configKeySb.toString()) && msg.length() == 0) {
				IDataEntityProperty pro =  getModel().getDataEntityType().findProperty(column);
				if(null != pro) {
					msg.append(String.format(ResManager.loadKDString("\u5c5e\u6027\u201c%1$s\u201d\u5fc5\u5f55\uff0c\u4e0d\u80fd\u4e3a\u7a7a\u3002", "SrcBidAssessTecsumImportEdit_6", "scm-src-formplugin", new Object[0]), pro.getDisplayName())).append('\n');
					
				}
			}
		}
		return proVal;
	}
	
	public List<String> getAptResultList() {
		// A new list is built on each call, so a caller can change it without affecting others.
		List<String> aptResult = new ArrayList<>(3);
		aptResult.add("0");
		aptResult.add("1");
		aptResult.add("2");
		return aptResult;
	}
	
	private List<String> editableProsList = null;
	/**
	 * 可编辑的字段展示
	 * @return
	 */
	private List<String> getEditablePros() {
		// Built once and then reused for every getVal call on this instance.
		if(null != editableProsList) {
			return editableProsList;
		}
		editableProsList = new ArrayList<>();
		editableProsList.add("inputscore");
		editableProsList.add("aptitudenote");
		editableProsList.add("isaptitude");
		return editableProsList;
	}
	
	private Map<String, String> mustInputProMap = null;
	
	/**
	 * 重写必录字段配置
	 * 未配置构件时默认指标填写值必录
	 */
	@Override
	public Map<String, String> getMustInputProMap() {
		// Computed once per plugin instance, so later changes to compconfigid are not picked up.
		if(null == mustInputProMap) {
			mustInputProMap = new HashMap<>(1);
			Object compConfigId = this.getModel().getValue("compconfigid");
	        // A non-blank compconfigid replaces the map with the configured required fields;
	        // otherwise only inputscore is required, keyed as the entry key plus '.inputscore'
	        // (E.inputscore when getEntryKey returns E), with the same string as its value.
	        if (null != compConfigId && String.valueOf(compConfigId).trim().length() > 0) {
	            mustInputProMap = PdsCompConfigUtil.getMustInputValByCompConfig(compConfigId);
	        } else {
	        	//默认指标填写值必录
	        	StringBuilder proKey = new StringBuilder();
				proKey.append(this.getEntryKey());
				proKey.append('.');
				proKey.append("inputscore");
				mustInputProMap.put(proKey.toString(), proKey.toString());
	        }
		}
		
		return mustInputProMap;
	}
	
	
}
