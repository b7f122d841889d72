/*
 * Controls whether the embedded bill asks for a bid document, based on the bill that opened it.
 * After data binding, setIsNeedBiddoc reads the parent's requirement. Non-project parents give it
 * as a plain field; other parents give it through srctype. If the parent requires a document, the
 * local flag is hidden and forced true. Otherwise the flag is shown and the file fields become
 * optional. On submit under a tnd_tenderbill parent that does not itself require a document,
 * checkBidTndDoc lists the rows that need a document but have no file name, and cancels the
 * operation. Without a parent view, both paths do nothing.
 */
package kd.scm.src.formplugin.comp;

import com.alibaba.druid.util.StringUtils;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.AttachmentEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * <p>
 * 是否需要标书的设置，根据父单决定字段的显示、可编辑及必录
 */
public class SrcIsNeedBiddocSetting extends AbstractBillPlugIn {
	/**
	 * <p>
	 * 数据绑定后设置是否需要标书
	 *
	 * @param e
	 */
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		setIsNeedBiddoc();
	}

	/**
	 * <p>
	 * 提交时校验需要标书的分录是否已上传标书
	 * 
	 * @param args
	 *            事件参数
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);

		// 获取当前操作标识
		String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
		switch (operateKey) {
			case "submit":
				// A true result means at least one row is missing its document; the cancel message
				// has already been placed on args, so only the cancel flag is set here.
				if (checkBidTndDoc(args)) {
					// 取消操作
					args.setCancel(true);
					return;
				}
				break;
		}
	}

	/**
	 * <p>
	 * 校验需要标书的分录是否已上传标书
	 * 
	 * @param evt 操作事件参数，用于设置取消提示
	 */
	private boolean checkBidTndDoc(BeforeDoOperationEventArgs evt) {
		IFormView parentView = this.getView().getParentView();
		if (Objects.isNull(parentView)) {
			return false;
		}

		//只检查父单为tnd_tenderbill的情况
		String parentkey = parentView.getEntityId();
		if (!StringUtils.equals("tnd_tenderbill", parentkey)) {
			return false;
		}

		//父单无数据或父单已要求标书时不校验
		DynamicObject billObj = parentView.getModel().getDataEntity();
		if (null == billObj) {
			return false;
		}

		// When the parent bill already requires a document for the whole bill, the per-row check
		// is skipped entirely.
		Boolean isneedbiddoc = billObj.getBoolean("isneedbiddoc");
		if (isneedbiddoc) {
			return false;
		}

		DynamicObjectCollection rows = this.getModel().getDataEntity(true)
				.getDynamicObjectCollection("entryentity");
		if (null == rows || rows.size() == 0) {
			return false;
		}

		//收集需要标书但未上传标书的行号
		int index = 1;
		StringBuilder sb = new StringBuilder();
		for (DynamicObject row : rows) {
			if (row.getBoolean("isneedbiddoc")) {
				if (row.getString("packfilename").length() == 0) {
					// 已失效的分录不校验
					String entryStatus = row.getString("entrystatus");
					if (Objects.equals(entryStatus, ProjectStatusEnums.INVALID.getValue())) {
						// The counter must advance here because continue skips the increment at
						// the bottom of the loop.
						index++;
						continue;
					}

					if (sb.length() == 0) {
						sb = sb.append(index);
					} else {
						sb = sb.append(',').append(index);
					}
				}
			}
			index++;
		}

		if (sb.length() > 0) {
			// The joined row list fills the single %1$s placeholder of the localized message.
			evt.setCancelMessage(String.format(ResManager.loadKDString("第%1$s行需要上传标书，请上传后操作。",
					"SrcIsNeedBiddocSetting_1", "scm-src-formplugin", new Object[0]), sb));
			return true;
		} else {
			return false;
		}
	}

	/**
	 * <p>
	 * 根据父单设置是否需要标书字段
	 */
	private void setIsNeedBiddoc() {
		IFormView parentView = this.getView().getParentView();
		if (Objects.isNull(parentView)) {
			return;
		}
		// 本单不处理
		if ("src_bidassess_doc".equals(this.getView().getEntityId())) {
			return;
		}
		String parentkey = parentView.getEntityId();

		// 获取父单数据包进行后续处理
		DynamicObject billObj = parentView.getModel().getDataEntity();
		if (null == billObj) {
			return;
		}

		//非项目型单据直接取isneedbiddoc，项目型单据取srctype.isneedbiddoc
		boolean isneedbiddoc = true;
		// Reading a property the parent entity does not define throws, and that case is treated as
		// no document required.
		try {
			if (PdsCommonUtils.getNotProjectBill().contains(parentkey)) {

				isneedbiddoc = billObj.getBoolean("isneedbiddoc");
			} else {
				isneedbiddoc = billObj.getBoolean("srctype.isneedbiddoc");
			}
		} catch (Exception e) {

			// 检查字段不存在的话，就认为非是必须的
			isneedbiddoc = false;
		}

		// When a document is required, the user cannot change the choice; isneedbiddoc_p records
		// the requirement instead.
		if (isneedbiddoc) {
			// 需要标书时隐藏字段并标记需要标书
			this.getView().setVisible(Boolean.FALSE, new String[] { "isneedbiddoc" });
			this.getView().getModel().setValue("isneedbiddoc_p", Boolean.TRUE);
		} else {
			// 显示是否需要标书字段
			this.getView().setVisible(Boolean.TRUE, new String[] { "isneedbiddoc" });

			// 父单不是项目、标书、项目发布时，字段不可编辑
			if (!(StringUtils.equals("src_project", parentkey) || StringUtils.equals("src_biddoc", parentkey)
					|| StringUtils.equals("src_bidpublish", parentkey))) {
				this.getView().setEnable(Boolean.FALSE, -1, new String[] { "isneedbiddoc" });
			}

			// 如果不要求则不必录入
			ComboEdit packfiletype = this.getControl("packfiletype");
			packfiletype.setMustInput(false);

			TextEdit packfilename = this.getControl("packfilename");
			packfilename.setMustInput(false);

			AttachmentEdit bidattach = this.getControl("bidattach");
			bidattach.setMustInput(false);
		}
	}
}
