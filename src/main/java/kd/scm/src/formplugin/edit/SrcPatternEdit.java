/*
 * Form plugin for a sourcing pattern tied to one project. It takes the project from the show
 * parameter and restricts the package and purchase-list pickers to that project. It rebuilds the
 * entry grid whenever the project changes. On save it fills a default score parameter and formula
 * and stores the match fields collected under the IPatternFilter key.
 */
package kd.scm.src.formplugin.edit;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.patternfilter.IPatternFilter;

public class SrcPatternEdit extends AbstractFormPlugin implements BeforeF7SelectListener {
	
	@Override
	public void beforeBindData(EventObject eventobject) {
		super.beforeBindData(eventobject);
		// A project passed by the caller overrides the bound value; without that custom parameter,
		// the model's project stays as loaded.
		Object projectId = this.getView().getFormShowParameter().getCustomParam("project");
		if(projectId != null) {
			this.getModel().setValue("project", projectId);
		}
		PdsCommonUtils.setIsvId(getView());
	}
	
	@Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
		// Both lookups share this plugin's beforeF7Select, which tells them apart by property
		// name.
		BasedataEdit packageEdit = this.getControl("package");
		packageEdit.addBeforeF7SelectListener(this);
		
		BasedataEdit purlistEdit = this.getControl("purlist");
		purlistEdit.addBeforeF7SelectListener(this);
	}
	
	/*
	 * 当项目变化时清空所有行
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String propertyName = e.getProperty().getName();
		switch (propertyName) {
			case "project":
				//清空所有的行
				AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
				// Rows chosen under the old project could reference packages of another project,
				// so all rows are dropped and one new row is created with its package value at 0.
				model.deleteEntryData("entryentity");
				TableValueSetter ts = new TableValueSetter();
				ts.set("package", 0, 0);
				model.batchCreateNewEntryRow("entryentity",ts);
				break;
			default:
				break;
		}
	}

	/**
	 * 点击保存按钮后触发该事件，针对一些没有填写值得字段写上默认值
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		String opKey = ((AbstractOperate) args.getSource()).getOperateKey();
		switch (opKey) {
		case "save":
			// A scoring parameter equal to zero, including 0.00 because compareTo ignores scale,
			// is replaced by 1.
			if (getModel().getDataEntity().getBigDecimal("scorepara").compareTo(BigDecimal.ZERO) == 0) {
				getModel().setValue("scorepara", 1);
			}
			// 公式为空则设置默认值
			if (StringUtils.isEmpty(getModel().getDataEntity().getString("scoreformula"))) {
				// An empty formula gets "2"; an existing formula is kept as it is.
				getModel().setValue("scoreformula","2");
			}
			
			//将已设置的匹配字段存入数据库
			getModel().setValue("matchfield",ExtFilterUtils.getMatchFields(getView(), IPatternFilter.class.getSimpleName()));
			break;
		default:
			break;
		}
	}

	/**
	 * 在F7选择之前的事件 对标段、采购清单进行过滤 1.若当前项目为空则提示请先填写寻源项目 2.标段、采购清单均根据当前项目进行过滤
	 */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		// 获取F7的列表显示参数
		ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
		// 创建过滤条件
		QFilter qFilter = null;
		// 获得控件标识
		String objectName = evt.getProperty().getName();
		// 获取当前单据的寻源项目的数据包
		DynamicObject projectObj = this.getModel().getDataEntity().getDynamicObject("project");
		// 控件名称的switch结构
		switch (objectName) {
			case "package":
			case "purlist":
				// With no project there is nothing to filter on, so the picker is cancelled with a
				// prompt instead of listing every record.
				if (projectObj == null) {
					this.getView().showTipNotification(ResManager.loadKDString("请先填写寻源项目。", "SrcPatternEdit_0", "scm-src-formplugin"));
					evt.setCancel(true);
					break;
				}
				// The filter replaces the picker's list filter, so only packages or purchase lists
				// whose project id equals the current project's key are offered.
				qFilter = new QFilter("project.id", "=", projectObj.getPkValue());
				showParameter.getListFilterParameter().setFilter(qFilter);
				break;
			default:
				break;
		}
	}
}
