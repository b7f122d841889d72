/*
 * Starts bids automatically when their open time is due. It finds approved, auto-confirm compete
 * bills at the compete node whose opendate falls within 300 seconds either side of now. Each bill
 * is checked, locked, given the current time as opendate and has its status and quote bill
 * statuses updated. A countdown daemon is then queued for it. Changed bills collect in two lists
 * that are saved after the loop, and execute is synchronized so calls on one instance run one at a
 * time.
 */
package kd.scm.src.formplugin.vie;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.scm.common.enums.BidStatusEnum;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.task.IPdsAutoTaskExecutor;
import kd.scm.pds.common.task.PdsAutoTaskContext;
import kd.scm.pds.common.util.SrcDateUtils;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;
import kd.scm.src.common.util.SrcProjectLockUtil;
import kd.scm.src.common.vie.SrcVieFacade;
import kd.scm.src.common.vie.SrcVieFactory;

/**
 * 到期自动开始竞价
 */
public class SrcVieAutoStartService implements IPdsAutoTaskExecutor {

	private static final long serialVersionUID = 1L;

	@Override
	public synchronized void execute(PdsAutoTaskContext taskContext) {
		// 1.构建竞价单QF集合
		QFilter qfilters = buildQFilter();

		// 2.查询竞价单信息：竞价单ID，开标时间
		DynamicObjectCollection billObjs = QueryServiceHelper.query("src_competebill", "id,opendate",
				qfilters.toArray());
		// Nothing is due, so the filter is logged and the method returns before any save.
		if (billObjs == null || billObjs.size() == 0) {
			BizLog.log(String.format(ResManager.loadKDString("“%1$s”自动启动竞价：没有符合自动启动竞价的项目，查询条件“%2$s”。",
					"SrcVieAutoStartService_0", "scm-src-formplugin", new Object[0]), this.getClass(),
					qfilters.toString()));
			return;
		}

		// 3.竞价启动命令执行
		List<DynamicObject> competeBillObjs = new ArrayList<DynamicObject>(1);
		// The capacities are only starting sizes; both lists grow as bills are handled.
		List<DynamicObject> quoteBillObjs = new ArrayList<DynamicObject>(8);
		for (DynamicObject billObj : billObjs) {
			String result = SrcVieUtils.verifyBidStart(billObj.getLong("id"));
			// Only the exact string "succed" counts as a pass; any other result is logged as the
			// failure text and that bill is skipped.
			if (!"succed".equals(result)) {
				BizLog.log(String.format(ResManager.loadKDString("“%1$s”自动启动竞价：" + "自动启动竞价校验失败，相关信息为“%2$s”。",
						"SrcVieAutoStartService_1", "scm-src-formplugin", new Object[0]), this.getClass(), result));
				continue;
			}

			// 4.项目加锁
			String lockKey = SrcProjectLockUtil.getAutoTaskLockKey("vieAutoStartLock", billObj.getLong("id"));
			// A lock that is not acquired skips the bill without logging.
			if (!SrcProjectLockUtil.tryLockProject(lockKey)) {
				continue;
			}

			// 5.构建上下文开启竞价
			PdsVieContext context = SrcVieFactory.getSrcVieInitContext().createVieContext(billObj.getLong("id"));
			// 设置当前时间
			billObj.set("opendate", TimeServiceHelper.now());
			autoStartHandle(competeBillObjs, quoteBillObjs, billObj);

			// 6.启动超时倒计时守护处理
			startCDByTimeOutDaemon(context);
		}

		// 7.数据保存
		SaveServiceHelper.save(competeBillObjs.toArray(new DynamicObject[competeBillObjs.size()]));
		SaveServiceHelper.save(quoteBillObjs.toArray(new DynamicObject[quoteBillObjs.size()]));
	}

	/**
	 * 构建QF集合
	 * 
	 * @return QF集合
	 */
	private QFilter buildQFilter() {
		// 1.获取系统当前时间
		Date currentDate = TimeServiceHelper.now();
		
		// 2.竞价状态为已审核
		QFilter qfilters = ExtFilterUtils.getStringFilter("bidstatus", BidStatusEnum.BEENEXAMINED.getVal());

		// 3.处于“当前时间±300s”
		Date dateFrom = SrcDateUtils.addDateBySeconds(currentDate, -300);
		// The window includes both ends: at 10:00:00 it accepts opendate from 09:55:00 to
		// 10:05:00.
		qfilters.and("opendate", ">=", dateFrom);
		Date dateTo = SrcDateUtils.addDateBySeconds(currentDate, 300);
		qfilters.and("opendate", "<=", dateTo);

		// 4.自动确认
		qfilters.and("autoconfirm", "=", "1");

		// 5.当前节点为竞价节点
		qfilters.and("currentnode.number", "=", PdsBizNodeEnums.COMPETE.getValue());
		return qfilters;
	}

	/**
	 * 自动开始竞价处理
	 * 
	 * @param competeBillObjs 竞价单数据集合
	 * @param quoteBillObjs   报价单数据集合
	 * @param billObj         竞价单数据对象
	 */
	private void autoStartHandle(List<DynamicObject> competeBillObjs, List<DynamicObject> quoteBillObjs,
			DynamicObject billObj) {
		// 1.获取竞价单信息
		long projectId = billObj.getLong("id");
		// The full bill is loaded because the queried row holds only id and opendate.
		DynamicObject competebillObj = BusinessDataServiceHelper.loadSingle(projectId, "src_competebill");

		// 2.获取最后竞价轮次信息
		DynamicObject turnsObj = PdsVieHelper.getLastVieTurnsObj(competebillObj, null);

		// 3.设置竞价单状态
		SrcVieFacade.setCompeteBillStatus(billObj, competebillObj, turnsObj, competeBillObjs);

		// 4.设置报价单状态
		SrcVieFacade.setQuoteBillStatus(projectId, turnsObj == null ? "1" : turnsObj.getString("turns"),
				turnsObj == null ? "1" : turnsObj.getString("vieturns"), quoteBillObjs);
	}

	/**
	 * 启动超时倒计时守护处理
	 * 
	 * @param context 竞价相关上下文信息
	 */
	private void startCDByTimeOutDaemon(PdsVieContext context) {
		// 异步执行倒计时守护处理
		ThreadPools.executeOnce("Http-request-pool-SrcVieOnlinePlugin-countdown",
				() -> SrcVieFactory.getSrcVieCDByTimeOutDaemon().process(context));
	}
}
