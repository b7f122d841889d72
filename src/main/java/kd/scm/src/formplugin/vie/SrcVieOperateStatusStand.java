/*
 * Decides, for a compete bill or a negotiation bill, whether three actions may run: bid setting,
 * bid start and entering the bid hall. For each action it records a yes/no flag and a refusal
 * message on the shared SrcVieOperateStatusContext. getListVieOperateStatus first reads the stored
 * statuses into the context and then hands off to getEditVieOperateStatus, which can also be
 * called directly on a context that is already filled. The edit check runs a chain of gates
 * (source type, negotiation state, open status), each of which refuses all three actions and
 * returns early; only after them does it switch on the bid status. Every outcome goes through the
 * three private setters, so each action's flag and message are written as a pair.
 */
package kd.scm.src.formplugin.vie;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.enums.BidOpenStatusEnums;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.enums.SrcNegotiatetypeEnums;
import kd.scm.pds.common.enums.SrcVieStatusEnums;

/**
 * 竞价操作状态判断（标准实现）
 */
public class SrcVieOperateStatusStand implements ISrcVieOperateStatus {

    // region fields

    private static final long serialVersionUID = 1L;

    // endregion fields

    /**
     * 获取竞争操作状态
     *
     * @param context
     */
    @Override
    public void getListVieOperateStatus(SrcVieOperateStatusContext context) {
        // A negotiation bill is looked up by the primary key of the bill open in the view, and its
        // project fields are read through the project reference. Any other entity is treated as a
        // compete bill keyed by the context's project id.
        if (StringUtils.equals("src_negotiatebill", context.getView().getEntityId())) {
            QFilter qfilter = new QFilter("id", "=", context.getView().getModel().getDataEntity().getPkValue());
            DynamicObject negotiateBillObj = QueryServiceHelper.queryOne("src_negotiatebill",
                    "project.isviepublish,project.bidstatus,project.sourcetype.number,negotiatetype,billstatus,bizstatus,project.openstatus",
                    qfilter.toArray()
            );

            context.setBillStatus(negotiateBillObj.getString("billstatus"));
            context.setBizStatus(negotiateBillObj.getString("bizstatus"));
            context.setBidStatus(negotiateBillObj.getString("project.bidstatus"));
            context.setOpenStatus(negotiateBillObj.getString("project.openstatus"));
            context.setSourceType(negotiateBillObj.getString("project.sourcetype.number"));
            context.setNegotiateType(negotiateBillObj.getString("negotiatetype"));
            context.setViePublish(negotiateBillObj.getBoolean("project.isviepublish"));
        } else {
            QFilter qfilter = new QFilter("id", "=", context.getProjectId());
            DynamicObject competeBillObj = QueryServiceHelper.queryOne("src_competebill",
                    "isviepublish,bidstatus,sourcetype.number,billstatus,bizstatus,openstatus",
                    qfilter.toArray()
            );

            context.setBillStatus(competeBillObj.getString("billstatus"));
            context.setBizStatus(competeBillObj.getString("bizstatus"));
            context.setBidStatus(competeBillObj.getString("bidstatus"));
            context.setOpenStatus(competeBillObj.getString("openstatus"));
            context.setSourceType(competeBillObj.getString("sourcetype.number"));
            // A compete bill has no negotiate type of its own, so the ONLINE_VIE value is set
            // here. Because of this, the source-type gate in getEditVieOperateStatus never rejects
            // a compete bill that comes through this path.
            context.setNegotiateType(SrcNegotiatetypeEnums.ONLINE_VIE.getValue());
            context.setViePublish(competeBillObj.getBoolean("isviepublish"));
        }
        // The context now holds the stored statuses, so the shared decision logic works on
        // database values rather than on unsaved form data.
        getEditVieOperateStatus(context);
    }

    /**
     * 判断竞争操作状态
     *
     * @param context
     */
    @Override
    public void getEditVieOperateStatus(SrcVieOperateStatusContext context) {
        // 判断源单类型是否允许进行竞争操作
        if (!SourceTypeEnums.VIE.getValue().equals(context.getSourceType())
                && !SourceTypeEnums.ELECTRONIC_AUCTION.getValue().equals(context.getSourceType())
                && !SrcNegotiatetypeEnums.ONLINE_VIE.getValue().equals(context.getNegotiateType())
                && !context.isViePublish()) {
            // Reached only when none of the four conditions holds: the source type is neither VIE
            // nor ELECTRONIC_AUCTION, the negotiate type is not ONLINE_VIE, and the vie-publish
            // flag is off. Any one of these conditions is enough to pass the gate, and one shared
            // message is used for all three actions.
            setContextVieAgain(context, false, ResManager.loadKDString("该寻源方式非电子竞价或电子拍卖，不允许进行此操作。", "SrcVieOperateStatusStand_0", "scm-src-formplugin", new Object[0]));
            setContextBidStart(context, false, ResManager.loadKDString("该寻源方式非电子竞价或电子拍卖，不允许进行此操作。", "SrcVieOperateStatusStand_0", "scm-src-formplugin", new Object[0]));
            setContextVieHall(context, false, ResManager.loadKDString("该寻源方式非电子竞价或电子拍卖，不允许进行此操作。", "SrcVieOperateStatusStand_0", "scm-src-formplugin", new Object[0]));
            return;
        }
        // Negotiation bills must meet two more conditions: bizstatus equals the PROCESSED value
        // and the negotiate type is the literal "4". Failing either one refuses all three actions,
        // while compete bills skip this gate entirely.
        if (StringUtils.equals("src_negotiatebill", context.getView().getEntityId())
                && (
                !ProcessStatusEnums.PROCESSED.getValue().equals(context.getBizStatus())
                        || !"4".equals(context.getNegotiateType())
        )
        ) {
            setContextVieAgain(context, false, ResManager.loadKDString("该议价单未发送供应商，不允许进行竞价设置。", "SrcVieOperateStatusStand_1", "scm-src-formplugin", new Object[0]));
            setContextBidStart(context, false, ResManager.loadKDString("该议价单未发送供应商，不允许进行竞价启动。", "SrcVieOperateStatusStand_2", "scm-src-formplugin", new Object[0]));
            setContextVieHall(context, false, ResManager.loadKDString("该议价单未发送供应商，不允许进入竞价大厅。", "SrcVieOperateStatusStand_3", "scm-src-formplugin", new Object[0]));
            return;
        }
        // 开标状态为空时从页面数据获取
        if (StringUtils.isBlank(context.getOpenStatus())) {
            // Falls back to the form's own data entity when the open status is blank, for example
            // when getEditVieOperateStatus is called on a context that was never filled from the
            // database. The field path matches the one used in the query in
            // getListVieOperateStatus.
            if (StringUtils.equals("src_negotiatebill", context.getView().getEntityId())) {
                context.setOpenStatus(context.getView().getModel().getDataEntity().getString("project.openstatus"));
            } else {
                context.setOpenStatus(context.getView().getModel().getDataEntity().getString("openstatus"));
            }
        }


        // Decision, archived and terminated open statuses end the check here, so the bid status
        // below is never consulted for such projects.
        if (BidOpenStatusEnums.DECISION.getValue().equals(context.getOpenStatus())
                || BidOpenStatusEnums.ARCHIVED.getValue().equals(context.getOpenStatus())
                || BidOpenStatusEnums.TERMINATED.getValue().equals(context.getOpenStatus())) {

            setContextVieAgain(context, false, ResManager.loadKDString("该项目已定标/已归档/已终止，不允许进行竞价设置。", "SrcVieOperateStatusStand_23", "scm-src-formplugin", new Object[0]));
            setContextBidStart(context, false, ResManager.loadKDString("该项目已定标/已归档/已终止，不允许进行竞价启动。", "SrcVieOperateStatusStand_24", "scm-src-formplugin", new Object[0]));
            setContextVieHall(context, false, ResManager.loadKDString("该项目已定标/已归档/已终止，不允许进入竞价大厅。", "SrcVieOperateStatusStand_25", "scm-src-formplugin", new Object[0]));
            return;
        }

        // region 判断竞价状态

        // 竞价状态为空时取默认状态
        String bidStatus = context.getBidStatus();

        // A blank bid status is replaced by the BEENEXAMINED value, so the switch receives that
        // value instead of a blank or null string. The context itself keeps the blank value.
        if (StringUtils.isBlank(context.getBidStatus())) {
            bidStatus = SrcVieStatusEnums.BEENEXAMINED.getValue();
        }

        // 报名中
        switch (bidStatus) {
            case "A":
                setContextVieAgain(context, false, ResManager.loadKDString("该寻源项目处于报名中，不允许进行竞价设置。", "SrcVieOperateStatusStand_4", "scm-src-formplugin", new Object[0]));
                setContextBidStart(context, false, ResManager.loadKDString("该寻源项目处于报名中，不允许进行竞价启动。", "SrcVieOperateStatusStand_5", "scm-src-formplugin", new Object[0]));
                setContextVieHall(context, false, ResManager.loadKDString("该寻源项目处于报名中，不允许进入竞价大厅。", "SrcVieOperateStatusStand_6", "scm-src-formplugin", new Object[0]));
                break;
            // 竞价准备中
            case "B":
                // In preparation, setting and starting are both allowed by default, and the start
                // flag may be overturned just below.
                setContextVieAgain(context, true, null);
                setContextBidStart(context, true, null);
                if (StringUtils.equals("bidstart", context.getOpKey())
                        || StringUtils.equals("bar_bidstart", context.getOpKey())
                        || StringUtils.equals("tblbidstart", context.getOpKey())) {
                    // The extra project check runs only for the three bid-start operation keys.
                    // Any result other than the exact string "succed" becomes the refusal message
                    // and is shown as returned.
                    String result = SrcVieUtils.verifyBidStart(context.getProjectId());
                    if (StringUtils.equals("succed", result)) {
                        setContextBidStart(context, true, null);
                    } else {
                        setContextBidStart(context, false, result);
                    }
                }

                setContextVieHall(context, false, ResManager.loadKDString("该寻源项目处于竞价准备中，不允许进入竞价大厅。", "SrcVieOperateStatusStand_7", "scm-src-formplugin", new Object[0]));
                break;
            // 竞价中
            case "C":
                setContextVieAgain(context, false, ResManager.loadKDString("该寻源项目正在竞价，不允许进行竞价设置。", "SrcVieOperateStatusStand_8", "scm-src-formplugin", new Object[0]));
                setContextBidStart(context, false, ResManager.loadKDString("该寻源项目正在竞价，不允许进行竞价启动。", "SrcVieOperateStatusStand_9", "scm-src-formplugin", new Object[0]));
                setContextVieHall(context, true, null);
                break;
            // 评标中
            case "D":
                // During evaluation, bid setting stays allowed while starting is refused, and the
                // hall remains reachable.
                setContextVieAgain(context, true, null);
                setContextBidStart(context, false, ResManager.loadKDString("该寻源项目正在评标，不允许进行竞价启动。", "SrcVieOperateStatusStand_10", "scm-src-formplugin", new Object[0]));
                setContextVieHall(context, true, null);
                break;
            // 定标
            case "E":
                setContextVieAgain(context, false, ResManager.loadKDString("该寻源项目已定标，不允许进行竞价设置。", "SrcVieOperateStatusStand_11", "scm-src-formplugin", new Object[0]));
                setContextBidStart(context, false, ResManager.loadKDString("该寻源项目已定标，不允许进行竞价启动。", "SrcVieOperateStatusStand_12", "scm-src-formplugin", new Object[0]));
                setContextVieHall(context, true, null);
                break;
            // 已执行
            case "F":
                setContextVieAgain(context, false, ResManager.loadKDString("该寻源项目已执行，不允许进行竞价设置。", "SrcVieOperateStatusStand_13", "scm-src-formplugin", new Object[0]));
                setContextBidStart(context, false, ResManager.loadKDString("该寻源项目已执行，不允许进行竞价启动。", "SrcVieOperateStatusStand_14", "scm-src-formplugin", new Object[0]));
                setContextVieHall(context, true, null);
                break;
            // 已终止
            case "G":
                setContextVieAgain(context, false, ResManager.loadKDString("该寻源项目已终止，不允许进行竞价设置。", "SrcVieOperateStatusStand_15", "scm-src-formplugin", new Object[0]));
                setContextBidStart(context, false, ResManager.loadKDString("该寻源项目已终止，不允许进行竞价启动。", "SrcVieOperateStatusStand_16", "scm-src-formplugin", new Object[0]));
                setContextVieHall(context, false, ResManager.loadKDString("该寻源项目已终止，不允许进入竞价大厅。", "SrcVieOperateStatusStand_17", "scm-src-formplugin", new Object[0]));
                break;
            // 暂停
            case "H":
                setContextVieAgain(context, false, ResManager.loadKDString("该寻源项目处于暂停状态，不允许进行竞价设置。", "SrcVieOperateStatusStand_18", "scm-src-formplugin", new Object[0]));
                setContextBidStart(context, false, ResManager.loadKDString("该寻源项目处于暂停状态，不允许进行竞价启动。", "SrcVieOperateStatusStand_19", "scm-src-formplugin", new Object[0]));
                // A paused project keeps the hall reachable but blocks setting and starting.
                setContextVieHall(context, true, null);
                break;

            default:
                // Any bid status other than the listed letters refuses all three actions with a
                // generic message.
                setContextVieAgain(context, false, ResManager.loadKDString("不符合操作条件，不允许进行竞价设置。", "SrcVieOperateStatusStand_20", "scm-src-formplugin", new Object[0]));
                setContextBidStart(context, false, ResManager.loadKDString("不符合操作条件，不允许进行竞价启动。", "SrcVieOperateStatusStand_21", "scm-src-formplugin", new Object[0]));
                setContextVieHall(context, false, ResManager.loadKDString("不符合操作条件，不允许进入竞价大厅。", "SrcVieOperateStatusStand_22", "scm-src-formplugin", new Object[0]));
        }

        // endregion 判断竞价状态
    }

    /**
     * Each setter writes the flag and the message together, and a null message marks the action as
     * allowed. A later call for the same action overwrites the earlier pair, which the preparation
     * case relies on when it re-checks bid start.
     */
    private void setContextVieAgain(SrcVieOperateStatusContext context, Boolean isSucced, String message) {
        context.setVieAgain(isSucced);
        context.setVieAgainMsg(message);
    }

    private void setContextBidStart(SrcVieOperateStatusContext context, Boolean isSucced, String message) {
        context.setBidStart(isSucced);
        context.setBidStartMsg(message);
    }

    private void setContextVieHall(SrcVieOperateStatusContext context, Boolean isSucced, String message) {
        context.setVieHall(isSucced);
        context.setVieHallMsg(message);
    }
}
