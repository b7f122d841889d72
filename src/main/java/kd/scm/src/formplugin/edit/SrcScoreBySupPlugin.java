/*
 * Builds a supplier scoring form whose score_entry grid gets two extra columns per supplier, a
 * checkbox and a text field. The columns come from the "supplier" map in the show parameters.
 * Three steps must agree on the same keys. loadCustomControlMetas sends the column layout,
 * getEntityType registers matching non-stored properties on a cloned entity type, and
 * beforeBindData attaches runtime controls to the grid. onGetControl serves controls for keys of
 * the form prefix_supplierKey. Data loading, initialization, property changes and operations are
 * handed to extension plugins found by interface name.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsMetadataUtil;
import kd.scm.src.common.score.SrcScoreFacade;
import kd.scm.src.common.util.SrcScoreBySupUtil;

/**
 * 
 * @description 供应商评分插件（动态Entry + 动态列）
 */


public class SrcScoreBySupPlugin extends AbstractFormPlugin implements ClickListener {
    
    /**
     * Key of the grid and of its entry entity; the dynamic columns, properties and controls are
     * all attached under it.
     */
    private static final String KEY_ENTRYENTITY = "score_entry";

    /**
     * Stops re-entry: while the extension plugins handle one change, a nested propertyChanged call
     * on this instance skips them.
     */
    private volatile boolean isChanging;
    /**
     * Show parameter kept from loadCustomControlMetas; getSupMap falls back to the view's
     * parameter when it is null.
     */
    private FormShowParameter param;
    /**
     * loadCustomControlMetas
     * 加载自定义控件
     */
    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        // The event source is kept so getSupMap can read "supplier" from it here.
        this.param = (FormShowParameter) e.getSource();
        EntryAp entryAp = this.createDynamicEntryAp();
        // 返回控件
        Map<String, Object> mapEntry = new HashMap<>(2);
        mapEntry.put("id", KEY_ENTRYENTITY);
        // Only the built control's columns list is sent, under the grid's id, adding the dynamic
        // columns to the existing grid.
        mapEntry.put("columns", entryAp.createControl().get("columns"));
        e.getItems().add(mapEntry);
    }

    /**
     * getEntityType
     * 通过原始实体构建新实体
     * 克隆原实体，增加动态属性
     */
    public void getEntityType(GetEntityTypeEventArgs e) {
        MainEntityType oldMainType = e.getOriginalEntityType();
		MainEntityType newMainType = null;
		try {
			// Properties are registered on a clone, which then becomes the form's entity type; a
			// failed clone is rethrown as KDException.
			newMainType = (MainEntityType) oldMainType.clone();
		} catch (CloneNotSupportedException exp) {
			throw new KDException(exp, new ErrorCode("LoadCustomControlMetasSample", exp.getMessage()), new Object[0]);
		}
		this.registDynamicProps(newMainType);
        e.setNewEntityType(newMainType);
    }

    /**
	 * afterCreateNewData:
	 * 自定义初始化加载数据方法
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
        // 通过自定义参数设置字段默认值
        this.getModel().setValue("scoretype", PdsCommonUtils.getCustomParamValue(this.getView(), "scoretype"));
        this.getModel().setValue("project", PdsCommonUtils.getCustomParamValue(this.getView(), "projectid"));
        ExtPluginContext context = new ExtPluginContext();
        context.setView(getView());
        context.setEventObj(e);
        SrcScoreBySupUtil.excuteExtPlugin(context, "ISrcScoreBySupLoadData");// 加载数据或者增加数据行
        SrcScoreBySupUtil.excuteExtPlugin(context, "ISrcScoreInitSupData");// 进行初始化
    }

    /**
	 * beforeBindData:
	 * 将动态列控件加入分录表格
	 */
	@Override
	public void beforeBindData(EventObject e) {
        // The layout is rebuilt from metadata and the supplier map, so the same columns created in
        // loadCustomControlMetas get runtime controls bound to this view.
        EntryAp dynamicEntryAp = this.createDynamicEntryAp();
        EntryGrid entryGrid = this.getView().getControl("score_entry");
        List<Control> fieldEdits = ((Container) dynamicEntryAp.buildRuntimeControl()).getItems();
        for (Control fieldEdit : fieldEdits) {
            fieldEdit.setView(this.getView());
            entryGrid.getItems().add(fieldEdit);
        }
		// Evaluation scoring hides the package and index-type fields.
		boolean isEvaluateScore = SrcScoreFacade.isEvaluateScore(this.getView().getEntityId());
		if (isEvaluateScore) {
			this.getView().setVisible(false, new String[]{"package", "indextype"});
		}

	}
    
    /**
	 * onGetControl:
	 * 为动态列创建字段控件
	 */
	public void onGetControl(OnGetControlArgs e) {
        // Only a key with exactly two parts whose second part is a supplier key gets a control. A
        // supplier key that contains an underscore splits into more parts and gets none here.
        String[] keys = e.getKey().split("_");
        if (keys.length == 2) {
            LinkedHashMap<String, String> supMap = this.getSupMap();
            if (null != supMap.get(keys[1])) {
                FieldEdit fieldControl = new FieldEdit();
                // The "prefixtext" prefix gets a text editor; any other prefix gets a plain
                // FieldEdit.
                if ("prefixtext".equals(keys[0])) {
                    fieldControl = new TextEdit();
                }
                fieldControl.setKey(e.getKey());
                fieldControl.setEntryKey(KEY_ENTRYENTITY);
                fieldControl.setEntryControlKey(KEY_ENTRYENTITY);
                fieldControl.setView(this.getView());
                fieldControl.setModel(this.getModel());
                e.setControl(fieldControl);
            }

        }
        
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        if (!this.isChanging) {
            this.isChanging = true;
            ExtPluginContext context = new ExtPluginContext();
            context.setView(getView());
            context.setPropertyChangeArgs(evt);
            context.setVerifyOk(false);
            SrcScoreBySupUtil.excuteExtPlugin(context, "ISrcScoreBySupProChange");
		    // If a plugin throws, this reset is skipped and isChanging stays true, so later
		    // changes no longer reach the plugins.
		    this.isChanging = false;
		}
    }

    /**
     * createDynamicEntryAp
     * 创建动态EntryAp
     */
    private EntryAp createDynamicEntryAp() {
        // The first EntryAp in the src_scorebysupplier metadata is the base; without one, a blank
        // EntryAp is used.
        FormMetadata meta = PdsMetadataUtil.getFormMetaData("src_scorebysupplier");
        EntryAp entryAp = new EntryAp();
        for (ControlAp<?> ap : meta.getItems()) {
            if (ap instanceof EntryAp) {
                entryAp = (EntryAp) ap;
                break;
            }
        }
        // 动态列
        LinkedHashMap<String, String> supMap = this.getSupMap();
        Iterator<Entry<String, String>> it = supMap.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<String, String> sup = it.next();
            String cbFiledText = SrcScoreBySupUtil.getCheckBoxKey(sup.getKey());
            // 重新设置ID及KEY
            CheckBoxField cbField = new CheckBoxField();
            cbField.setId(cbFiledText);
            cbField.setKey(cbFiledText);
            // Unchecked by default. setFireUpdEvt makes edits in either column raise change events
            // that reach propertyChanged.
            cbField.setDefValue(false);
            EntryFieldAp cbFieldAp = new EntryFieldAp();
            cbFieldAp.setId(cbFiledText);
            cbFieldAp.setKey(cbFiledText);
            cbFieldAp.setName(new LocaleString(this.getFiledName(cbField, sup.getValue())));
            cbFieldAp.setFireUpdEvt(true); // 参与事件
            cbFieldAp.setField(cbField);
            entryAp.getItems().add(cbFieldAp);

            String filedText = SrcScoreBySupUtil.getTextKey(sup.getKey());
            // 重新设置ID及KEY
            TextField field = new TextField();
            field.setId(filedText);
            field.setKey(filedText);
            field.setEditStyle(2);;
            EntryFieldAp fieldAp = new EntryFieldAp();
            fieldAp.setId(filedText);
            fieldAp.setKey(filedText);
            fieldAp.setName(new LocaleString(this.getFiledName(field, sup.getValue())));
            fieldAp.setFireUpdEvt(true); // 参与事件
            fieldAp.setField(field);
            entryAp.getItems().add(fieldAp);
        }
		return entryAp;
    }

    /**
     * registDynamicProps:注册动态属性
     */
    private void registDynamicProps(MainEntityType newMainType) {
        // Registers the same keys that createDynamicEntryAp uses, as boolean and text properties.
        // Both are ignored by the database, so their values live only in the form model.
        EntryType entryType = (EntryType) newMainType.getAllEntities().get(KEY_ENTRYENTITY);
        // 动态列
        LinkedHashMap<String, String> supMap = this.getSupMap();
        Iterator<Entry<String, String>> it = supMap.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<String, String> sup = it.next();
			/******** 注册动态列1 ******/
			String cbFiledText = SrcScoreBySupUtil.getCheckBoxKey(sup.getKey());
            BooleanProp checkbox = new BooleanProp();
			checkbox.setName(cbFiledText);
			checkbox.setDisplayName(new LocaleString());
			checkbox.setDbIgnore(true);
            checkbox.setAlias("");
			entryType.registerSimpleProperty(checkbox);
			/******** 注册动态列2 ******/
			String filedText = SrcScoreBySupUtil.getTextKey(sup.getKey());
			TextProp textProp = new TextProp();
			textProp.setName(filedText);
			textProp.setDisplayName(new LocaleString());
            textProp.setDbIgnore(true);
            textProp.setAlias("");
			entryType.registerSimpleProperty(textProp);
        }
	}

    /**
     * 获取字段名称
     */
	private String getFiledName(Field<?> prop, String name) {
        // Every branch returns name unchanged, whatever the field type.
        if(prop instanceof CheckBoxField) {
            return name;
        } else if (prop instanceof TextField) {
            return name;
        }
        return name;
	}

    /**
     * Reads "supplier" from the kept show parameter, or else from the view's. With neither
     * available it returns an empty map.
     */
    private LinkedHashMap<String, String> getSupMap() {
        LinkedHashMap<String, String> supMap = new LinkedHashMap<>(32);
        IFormView view = this.getView();
        if (null == this.param && null != view) {
            this.param = view.getFormShowParameter();
        }
        if (null == this.param) {
            return new LinkedHashMap<>();
        }
        Object supObject = this.param.getCustomParam("supplier");
        // A LinkedHashMap is returned as the same instance, in the caller's order. Any other value
        // must be a non-null Map, which is copied in its own iteration order; otherwise putAll or
        // the cast throws.
        if (supObject instanceof LinkedHashMap) {
            supMap = (LinkedHashMap<String, String>) supObject;
        } else {
            supMap.putAll((Map<? extends String, ? extends String>) supObject);
        }
        return supMap;
    }

    /**
     * afterDoOperation:
     * 操作后事件
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Every operation result, successful or failed, is passed to the ISrcScoreBySupOpHandle
        // plugins.
        ExtPluginContext context = new ExtPluginContext();
        context.setView(getView());
        context.setAfterDoOperationEventArgs(afterDoOperationEventArgs);
        SrcScoreBySupUtil.excuteExtPlugin(context, "ISrcScoreBySupOpHandle");
    }
}
