/*
 * Backs the online bidding (vie) query page by wiring two countdown controls, page setup and
 * toolbar operations to the vie facade and helpers. On creation it stores this page's id in an
 * object pool under a key built from the parent view, project and round. Before binding, it fills
 * the vie bill field, sets the vie parameters, refreshes cached bid data and starts a background
 * countdown task. Most actions build a fresh PdsVieContext from the view instead of keeping plugin
 * state. The exception dialog reports back through closedCallBack with action id "dealexception",
 * which triggers another refresh.
 */
package kd.scm.src.formplugin.vie;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.form.control.CountDown;
import kd.bos.ext.form.control.events.CountDownEvent;
import kd.bos.ext.form.control.events.CountDownListener;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.scm.pds.common.entity.PdsObjectPools;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsFlowConfigUtils;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;
import kd.scm.src.common.enums.SrcProjectEnum;
import kd.scm.src.common.vie.SrcVieFacade;
import kd.scm.src.common.vie.SrcVieFactory;

public class SrcVieOnlinePlugin extends AbstractFormPlugin implements CountDownListener {

    @Override
    public void initialize() {

        super.initialize();
    }

    @Override
    public void registerListener(EventObject e) {

        super.registerListener(e);

        // Each control is looked up separately and is optional, so the plugin still runs on a form
        // that lacks one of them. Registering this plugin as the listener is what makes
        // onCountDownEnd fire for that control.
        CountDown countdown = this.getControl("countdownap");
        if (countdown != null) {
            countdown.addCountDownListener(this);
        }

        CountDown autorefreshCD = this.getControl("autorefresh_cd");
        if (autorefreshCD != null) {
            autorefreshCD.addCountDownListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        //竞价在线查询界面,打开页面时,将当前页面pageId,放到对象池中
        String projectId = PdsCommonUtils.object2String(PdsCommonUtils.getCustomParamValue(getView(), "srcbillid"), "");
        String vieturns = PdsCommonUtils.object2String(PdsCommonUtils.getCustomParamValue(getView(), "vieturns"), "");
        // The key suffix is projectId + '_' + vieturns, so project "100" in round "2" gives
        // "100_2". A missing param becomes an empty string, which gives just "_". The project part
        // comes from "srcbillid", not from the "billid" param used by setVieBillId.
        PdsObjectPools.putInstance(PdsCommonUtils.getPageIdKey(getView().getParentView(), "src_compete", projectId + '_' + vieturns), getView().getPageId());
    }


    /**
     * 设置知会倒计时时间，设置在线报价所需参数
     * 初始化redis竞价数据,并异步请求刷新redis数据和倒计时任务查询
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // initializeData writes viebill and the vie parameters onto the view before the background
        // countdown task builds its own context from that same view. The auto-refresh count is
        // taken from the srcrefreshtimes field of the bound entity.
        initializeData();
        PdsVieHelper.setAutoRefreshTimes(getView(), getModel().getDataEntity().getInt("srcrefreshtimes"));
        //异步请求倒计时任务
        ThreadPools.executeOnce("Http-request-pool-SrcVieOnlinePlugin-countdown", () -> SrcVieFactory.getSrcVieCDByTimeOutDaemon().process(SrcVieFactory.createVieContext(getView())));


    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // viebill was set from the "billid" param during beforeBindData. The nextstep button is
        // shown only when a src_compete record with that id exists with audited billstatus, and it
        // is hidden otherwise.
        long projectId = this.getModel().getDataEntity().getLong("viebill.id");
        QFilter qFilter = new QFilter("id", "=", projectId);
        qFilter.and("billstatus", "=", SrcProjectEnum.AUDIT.getCode());
        if (QueryServiceHelper.exists("src_compete", qFilter.toArray())) {
            getView().setVisible(true, "nextstep");
        } else {
            getView().setVisible(false, "nextstep");
        }
    }

    protected void initializeData() {
        setVieBillId();
        PdsVieHelper.setVieParameter(getView());
        this.refreshData();
    }

    /**
     * 设置竞价主单标识至主单字段
     */
    protected void setVieBillId() {
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        // Takes the bill id from the "billid" custom param and stores it in the viebill field,
        // which later code reads as "viebill.id".
        long vieBillId = PdsCommonUtils.object2Long(params.get("billid"));
        this.getView().getModel().setValue("viebill", vieBillId);
    }

    /**
     * 竞价倒计时任务执行点
     * 刷新轮次切换倒计时，竞价开始倒计时
     */
    @Override
    public void onCountDownEnd(CountDownEvent countDownEvt) {
        CountDown countDown = (CountDown) countDownEvt.getSource();
        // The control key picks the refresh path: autorefresh_cd refreshes by countdown and
        // countdownap refreshes by timeout. Any other control key is ignored.
        switch (countDown.getKey()) {
            case "autorefresh_cd":
                //刷新轮次切换倒计时
                SrcVieFacade.refreshByCountDown(getView());
                break;
            case "countdownap":
                //竞价开始倒计时
                SrcVieFacade.refreshByTimeOut(getView());
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs event) {
        super.beforeDoOperation(event);
        // The event source is cast to AbstractOperate to read the key. Keys that are not listed
        // reach default and do nothing here. The event is never cancelled, so the standard
        // operation still runs after these handlers.
        String operateKey = ((AbstractOperate) event.getSource()).getOperateKey();
        switch (operateKey) {
            case "bidstart":
                this.vieRestart();
                break;
            case "dealexception":
                this.dealException();
                break;
            case "analyse":
                analyseQuote();
                break;
            case "attachment":
                // Passes this form's own custom params to the modal attachment page without a
                // close callback.
                Map<String, Object> paraMap = this.getView().getFormShowParameter().getCustomParams();
                //竞价附件
                OpenFormUtils.openDynamicPage(getView(), "src_vie_attachment", ShowType.Modal, paraMap, null);
                break;
            case "nextstep":
                nextStep();
                break;
            case "refresh":
                //竞价点击手动刷新
                refreshData();
                break;
            case "close":
                getView().close();
                break;
            case "logquery":
                this.bizLogQuery();
                break;
            case "onlinequery":
                this.onlineQuery();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        // The parent view is refreshed on every close path, including the "close" operation, which
        // ends in getView().close().
        PdsCommonUtils.refreshParentView(getView());
    }


    /**
     * 本轮报价异常处理
     */
    protected void dealException() {
        PdsVieContext context = SrcVieFactory.createVieContext(getView());
        IFormView view = getView();
        FormShowParameter parameter = view.getFormShowParameter();
        Map<String, Object> paramMap = parameter.getCustomParams();
        // Passes the current turns, vieturns and bid times from the context to the modal exception
        // page. The "dealexception" callback id is what closedCallBack matches to refresh the data
        // afterwards.
        paramMap.put("turns", context.getTurns());
        paramMap.put("vieturns", context.getVieturns());
        paramMap.put("bidtime", context.getBidtimes());
        OpenFormUtils.openDynamicPage(view, "src_vie_exception", ShowType.Modal, paramMap, new CloseCallBack(this, "dealexception"));
    }

    protected void vieRestart() {
        PdsVieContext context = SrcVieFactory.createVieContext(getView());
        // Handle type "E" is set and success is preset to true before vieHandle, which can change
        // the success flag and the message. A non-blank message is shown either way, but data is
        // refreshed only if the context still reports success.
        context.setHandleType("E");
        context.setSucced(Boolean.TRUE);
        SrcVieFacade.vieHandle(context);
        if (!StringUtils.isBlank(context.getMessage())) {
            this.getView().showMessage(context.getMessage());
        }
        if (context.isSucced()) {
            refreshData();
        }
    }

    /**
     * 报价分析列表打开方法
     **/
    protected void analyseQuote() {
        PdsVieContext context = SrcVieFactory.createVieContext(getView());
        // Opens the quote analysis list in a new main tab, filtered to the current project id.
        QFilter qfilter = new QFilter("project", "=", context.getProjectId());
        OpenFormUtils.openListPage(this.getView(), "src_vieanalyze", ShowType.MainNewTabPage, null, qfilter, null);
    }

    /**
     * 1、判定流程是否包含比价节点
     * 2、若包含，则打开比价单进行处理
     * 3、否则直接打开定标单
     **/
    protected void nextStep() {
        PdsVieContext context = SrcVieFactory.createVieContext(getView());
        // The vie bill is reloaded as a src_project so its flow configuration can be checked for a
        // compare node. If that node exists, the compare bill opens; otherwise the decision bill
        // opens. Both open for the project id in edit status.
        DynamicObject obj = BusinessDataServiceHelper.loadSingle(context.getVieBillObj().getPkValue(), "src_project");
        if (PdsFlowConfigUtils.existsSpecificNode(obj, PdsBizNodeEnums.COMPARE.getValue())) {
            OpenFormUtils.openBillPage(this.getView(), "src_compare", context.getProjectId(), BillOperationStatus.EDIT, ShowType.MainNewTabPage, null, null);
        } else {
            OpenFormUtils.openBillPage(this.getView(), "src_decision", context.getProjectId(), BillOperationStatus.EDIT, ShowType.MainNewTabPage, null, null);
        }
    }

    /**
     * 竞价设置缓存信息，刷新vie缓存记录
     */
    protected void refreshData() {
        PdsVieContext context = SrcVieFactory.createVieContext(getView());
        // Both flags are set to "1" to allow cache initialization and refresh. After that, static
        // data, dynamic data and rank are rebuilt in that order on the same context.
        PdsVieHelper.allowInitializeRedisCache(context, "1");
        PdsVieHelper.allowRefreshRedisCache(context, "1");
        SrcVieFacade.initVieStatic(context);
        SrcVieFacade.initVieDynamic(context);
        SrcVieFacade.refreshRank(context);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        // Only the exception dialog's callback triggers a refresh. Other callbacks get only the
        // superclass handling.
        if (evt.getActionId().equals("dealexception")) {
            refreshData();
        }
    }

    /**
     * 查看竞价业务日志logquery
     */
    public void bizLogQuery() {
        PdsVieContext context = SrcVieFactory.createVieContext(getView());
        QFilter qFilter = new QFilter("project", "=", context.getProjectId());
        // Restricts the operation log list to this project, the src_competebill entity and the
        // current turns.
        qFilter.and("entitykey", "=", "src_competebill");
        qFilter.and("turns", "=", context.getTurns());
        OpenFormUtils.openListPage(this.getView(), "src_bizoperatelog", ShowType.MainNewTabPage, null, qFilter, null);
    }
    public void onlineQuery() {
		PdsVieContext context = SrcVieFactory.createVieContext(getView());
		// Opens the supplier page as a modal with project, turns and vieturns taken from a newly
		// built context, and with no close callback.
		Map<String, Object> paramMap = new HashMap<String, Object>(2);
		paramMap.put("project", context.getProjectId());
		paramMap.put("turns", context.getTurns());
        paramMap.put("vieturns", context.getVieturns());
		OpenFormUtils.openDynamicPage(getView(), "src_viesupplier", ShowType.Modal, paramMap, null);
	}
}
