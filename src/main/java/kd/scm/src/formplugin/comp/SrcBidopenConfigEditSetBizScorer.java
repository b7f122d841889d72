/*
 * Hands every property change to extension plugins registered under the simple name of
 * SrcBidOpenConfigSetBizScorer. After binding, when the parent's bill type is valid, it applies
 * the other-judge ratio setting. It also unlocks the four score ratio fields while the parent bill
 * has status "A" and the ratios add up to zero or less.
 */
package kd.scm.src.formplugin.comp;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.formplugin.compext.SrcBidOpenConfigSetBizScorer;

public class SrcBidopenConfigEditSetBizScorer extends AbstractBillPlugIn {

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		// Each property change goes to the extensions, with no base-class call.
		setBizScorer(this.getView(), e);
	}

	private void setBizScorer(IFormView view, PropertyChangedArgs evt) {
        // Extensions are looked up by simple class name, and each one is called in list order with
        // the same view and event.
        List<SrcBidOpenConfigSetBizScorer> validators = ExtPluginFactory.getInstance()
                .getExtPluginInstancesSingle(SrcBidOpenConfigSetBizScorer.class.getSimpleName(), null);
        for (SrcBidOpenConfigSetBizScorer validator : validators) {
        	validator.setBizScorer(view, evt);
        }
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		IFormView parentView = this.getView().getParentView();
		if (!PdsCommonUtils.isValidBillType(parentView)) {
			// 父页面单据类型无效
			return;
		}
		// 判断启用其他评委, 再设置字段可编辑性
		// 1.启用其他评委
		PdsCommonUtils.isEnableOthRatio(this.getView(), "ratio_oth");

		// 2.单据暂存且评分比例合计不大于0时, 各比例字段可编辑
		
		BigDecimal ratio_tec = this.getModel().getDataEntity().getBigDecimal("ratio_tec");
		BigDecimal ratio_biz = this.getModel().getDataEntity().getBigDecimal("ratio_biz");
		BigDecimal ratio_oth = this.getModel().getDataEntity().getBigDecimal("ratio_oth");
		BigDecimal ratio_syn = this.getModel().getDataEntity().getBigDecimal("ratio_syn");
		// 单据状态是暂存
		if ("A".equals(parentView.getModel().getDataEntity().getString("billstatus"))
				// 比例和
				&& ratio_tec.add(ratio_biz).add(ratio_oth).add(ratio_syn).compareTo(BigDecimal.ZERO) <= 0) {
			// For example, status "A" with all four ratios at 0 gives a sum of 0 and unlocks the
			// fields. Any positive sum leaves them as the layout sets them.
			this.getView().setEnable(true, new String[] { "ratio_biz", "ratio_tec", "ratio_oth", "ratio_syn" });
		}
	}
}
