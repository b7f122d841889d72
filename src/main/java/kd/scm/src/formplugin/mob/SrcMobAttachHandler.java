/*
 * Mobile data handler that fills a bill's attachment panel; its initContext and getData do
 * nothing. setData tries three attachment sources in turn and stops at the first non-empty one:
 * the archive scheme, then the entity's "_mov_attach" field, then "_attach". Found URLs are
 * rewritten by encrptUrl before binding, and when nothing is found the panel is hidden.
 */
package kd.scm.src.formplugin.mob;

import java.util.List;
import java.util.Map;

import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadListener;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.mob.IPdsMobDataHandler;
import kd.scm.pds.common.mob.PdsMobDataContext;

public class SrcMobAttachHandler implements IPdsMobDataHandler, UploadListener {

    private static final long serialVersionUID = -7273823212019150450L;

    @Override
    public void initContext(PdsMobDataContext context) {

    }

    @Override
    public void getData(PdsMobDataContext context) {

    }

    @Override
    public void setData(PdsMobDataContext context) {
		AttachmentPanel attachmentPanel = (AttachmentPanel) context.getView().getControl("attachmentpanel");
		long billId = SrmCommonUtil.getPkValue(context.getBillObj());
		// A bill without a primary key has nothing to look up, so the panel is left unchanged.
		if (billId == 0) {
			return;
		}
		String entityName = context.getView().getEntityId();
		List<Map<String , Object>> allAttachs = AttachmentUtils.getAttachmentsByArchiveScheme(context.getView(), context.getBillObj());
		if (null == allAttachs || allAttachs.size() == 0) {
			allAttachs = AttachmentUtils.getAttachments(context.getView(), billId, entityName + "_mov_attach");
			if (null == allAttachs || allAttachs.size() == 0) {
				allAttachs = AttachmentUtils.getAttachments(context.getView(), billId, entityName + "_attach");
			}
		}
		if (allAttachs != null && allAttachs.size() != 0) {
			encrptUrl(allAttachs);
			attachmentPanel.bindData(allAttachs);
		} else {
			context.getView().setVisible(false, new String[]{"attachmentpanel"});
		}
    }

    /**
     * Rewrites each attachment map in place. Temporary-file download or preview links have both
     * url and previewurl blanked, and links containing the marker string below are left as they
     * are.
     */
    public void encrptUrl(List<Map<String,Object>> allAttachs){

    	for(Map<String,Object> attach : allAttachs){

			Object url = attach.get("url");
			// Entries without a url are skipped unchanged.
			if(null == url){

				continue;
			}

			if(String.valueOf(url).contains("tempfile/download.do?configKey")||String.valueOf(url).contains("tempfile/preview.do?configKey")){

				attach.put("url","");
				attach.put("previewurl","");
			}else{

				if (String.valueOf(url).contains("kdedcba")) {
					continue;
				}
				String encreptUrl = AttachmentServiceHelper.getEncreptURL(String.valueOf(url));
				attach.put("url",encreptUrl);
				Object preViewUrl = attach.get("previewurl");
				// previewurl is only set when the attachment already had one; it reuses the
				// encrypted URL with download.do swapped for preview.do.
				if(null != preViewUrl){
					attach.put("previewurl",encreptUrl.replace("download.do","preview.do"));
				}

			}
		}


	}


}
