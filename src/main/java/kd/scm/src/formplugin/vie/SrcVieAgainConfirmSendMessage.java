/*
 * Sends the "vieagainsendmsg" message once a re-negotiation is confirmed: against the project
 * itself in the NEGOTIATE00 turn, and against that turn's negotiation bill in any later turn.
 */
package kd.scm.src.formplugin.vie;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.enums.QuoteTurnsEnums;
import kd.scm.pds.common.util.SendMessageUtils;

/**
 * @Description 确认启动再议价、发送消息
 */
public class SrcVieAgainConfirmSendMessage implements ISrcVieAgainConfirmHandler {
    
    private static final long serialVersionUID = 1L;
    
    @Override
    public void process(DynamicObject billObj) {
        long projectId = billObj.getLong("project.id");
        String turns = billObj.getString("turns");
        // In the NEGOTIATE00 turn there is no negotiation bill yet, so the message is sent against
        // the project id.
        if (QuoteTurnsEnums.NEGOTIATE00.getValue().equals(turns)) {
            SendMessageUtils.sendMessage(projectId, "vieagainsendmsg");
        } else {
            QFilter qfilter = new QFilter("project", "=", projectId);
            qfilter.and("turns", "=", turns);
            DynamicObject negObj = QueryServiceHelper.queryOne("src_negotiatebill", "id", qfilter.toArray());
            // If no negotiation bill exists for this project and turn, no message is sent.
            if (null != negObj) {
                SendMessageUtils.sendMessage("src_negotiatebill", negObj.getLong("id"), "vieagainsendmsg");
            }
        }
    }
    
}
