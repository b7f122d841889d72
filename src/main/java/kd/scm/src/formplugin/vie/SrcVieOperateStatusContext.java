/*
 * Carries the inputs and outcomes used to decide the state of operation buttons on the online
 * bidding query page. The inputs are the view, the operation key, the bill and project ids,
 * several status strings and the sourcing type given both as a string and as an id. Three actions
 * (re-review, bid start and opening the bidding hall) each pair a boolean with a message string.
 * The class has only plain accessors with no validation, so unset fields keep the Java defaults of
 * null, 0 or false.
 */
package kd.scm.src.formplugin.vie;

import kd.bos.form.IFormView;

/** 
 * 竞价在线查询页面,操作按钮状态判定条件
 */
public class SrcVieOperateStatusContext {
	
	private IFormView view;					//界面对象
	private String opKey;					//按钮标识
	private long billId;					//单据标识
	private long projectId;					//寻源项目ID
	private String billStatus;				//单据状态
	private String bizStatus;				//业务状态
	private String bidStatus;				//竞价状态
	private String sourceType;				//寻源类型
	/**
	 * Numeric sourcing type id, stored separately from the sourceType string and set through its
	 * own accessor pair.
	 */
	private long srctypeId;                //寻源类型标识
	private String negotiateType;	        //谈判类型
	
	/**
	 * Outcome for re-review; vieAgainMsg holds the matching prompt text. The flag and its message
	 * are separate fields and are set independently.
	 */
	private boolean vieAgain;				//竞价是否可重审
	private String vieAgainMsg;				//竞价重审提示信息
	
	private boolean bidStart;				//是否启动竞价
	private String bidStartMsg;				//竞价启动提示信息
	
	private boolean vieHall;				//是否打开竞价大厅
	private String vieHallMsg;				//竞价大厅提示信息

	/**
	 * The accessors are named isViePublish and setViePublish, without the "is" prefix repeated in
	 * the setter name. The default is false until it is set.
	 */
	private boolean isViePublish;
	private String openStatus;				// 开标状态
	
	public IFormView getView() {
		return view;
	}
	public void setView(IFormView view) {
		this.view = view;
	}
	public String getOpKey() {
		return opKey;
	}
	public void setOpKey(String opKey) {
		this.opKey = opKey;
	}
	public long getBillId() {
		return billId;
	}
	public void setBillId(long billId) {
		this.billId = billId;
	}
	public long getProjectId() {
		return projectId;
	}
	public void setProjectId(long projectId) {
		this.projectId = projectId;
	}
	public String getBillStatus() {
		return billStatus;
	}
	public void setBillStatus(String billStatus) {
		this.billStatus = billStatus;
	}
	public String getBizStatus() {
		return bizStatus;
	}
	public void setBizStatus(String bizStatus) {
		this.bizStatus = bizStatus;
	}
	public String getBidStatus() {
		return bidStatus;
	}
	public void setBidStatus(String bidStatus) {
		this.bidStatus = bidStatus;
	}
	public String getSourceType() {
		return sourceType;
	}
	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}
	public String getNegotiateType() {
		return negotiateType;
	}
	public void setNegotiateType(String negotiateType) {
		this.negotiateType = negotiateType;
	}
	public boolean isVieAgain() {
		return vieAgain;
	}
	public void setVieAgain(boolean vieAgain) {
		this.vieAgain = vieAgain;
	}
	public String getVieAgainMsg() {
		return vieAgainMsg;
	}
	public void setVieAgainMsg(String vieAgainMsg) {
		this.vieAgainMsg = vieAgainMsg;
	}
	public boolean isBidStart() {
		return bidStart;
	}
	public void setBidStart(boolean bidStart) {
		this.bidStart = bidStart;
	}
	public String getBidStartMsg() {
		return bidStartMsg;
	}
	public void setBidStartMsg(String bidStartMsg) {
		this.bidStartMsg = bidStartMsg;
	}
	public boolean isVieHall() {
		return vieHall;
	}
	public void setVieHall(boolean vieHall) {
		this.vieHall = vieHall;
	}
	public String getVieHallMsg() {
		return vieHallMsg;
	}
	public void setVieHallMsg(String vieHallMsg) {
		this.vieHallMsg = vieHallMsg;
	}
	public long getSrctypeId() {
		return srctypeId;
	}
	public void setSrctypeId(long srctypeId) {
		this.srctypeId = srctypeId;
	}
	public boolean isViePublish() {
		return isViePublish;
	}
	public void setViePublish(boolean viePublish) {
		isViePublish = viePublish;
	}
	public String getOpenStatus() {
		return openStatus;
	}
	public void setOpenStatus(String openStatus) {
		this.openStatus = openStatus;
	}
}
