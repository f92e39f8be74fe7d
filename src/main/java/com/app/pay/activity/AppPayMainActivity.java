package com.app.pay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.pay.action.AppPayBySMS;
import com.app.pay.action.ListAdapter;
import com.app.pay.action.PayItem;
import com.app.pay.action.PayUtil;
import com.app.pay.action.PaymentInfo;
import com.app.pay.action.ResourceUtil;
import com.app.pay.core.ApiCallback;
import com.app.pay.core.MListView;
import com.app.pay.service.AppBillProxy;
import com.app.pay.service.AppBillService;
import com.app.pay.third.order.Order;
import com.app.pay.third.order.OrderResult;
import com.mokredit.payment.MktPayment;
import com.mokredit.payment.MktPluginSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppPayMainActivity extends Activity{
	/**
	 * Never assigned in this class, so it must be set before payEndAndReturnApp runs; if it is
	 * not, the call throws, the exception is logged and the activity still finishes. It receives
	 * code 0 on success or 1 otherwise, with a JSON string holding tradeNo, billSend, amount and
	 * desc.
	 */
	public static ApiCallback payCallback;//支付回调接口
	private Button btn_back;//返回按钮
	private MListView list_menu;//左侧列表菜单
	private LinearLayout layout;
	private LayoutInflater inflater;
	/**
	 * view_0 is the index page, view_1 to view_9 belong to menu ids 1 to 9, view_88 is the order
	 * list, and currentView is the order-list view that showOrders fills.
	 */
	private View view_0,view_1,view_2,view_3,view_4,view_5,view_6,view_7,view_8,view_9,view_88,currentView;
	/**
	 * Passed to every Order call in startPay; it maps result code -1 to payNoReturn, 0 to paySucc
	 * and 1 to payUnSucc, and any other code only shows the toast.
	 */
	private ApiCallback payResultCallback;
	private Intent intent;//activity间传递数据
	private Activity mActivity = this;
	/**
	 * Set to true by payHaveResult and back to false by payHaveSubmit. While it is true,
	 * getPayResult starts no polling, and payHaveResult does not save the result again.
	 */
	private boolean thisPayHaveResult = false;//判断当前支付操作，是否已经有结果，避免重复返回
	//------------------------------------------
	private String payId;//商品id
	private String priceStr = "";//商品价格(分)
	/**
	 * Parsed from priceStr in initPayItem and left at 0 when the value is missing or not a number;
	 * a zero price makes every payment view show the amount-entry section instead of the fixed
	 * price.
	 */
	private int price;//商品价格(分)
	private float priceYuan;//商品价格（元）
	private String priceYuanStr = "";//商品价格(元 转换为字符串)
	private String channel;//渠道信息
	private String ware;//支付描述
	private String gameName;//游戏名称
	/**
	 * Written by the ReqDataTask worker thread and read by getMenuInfo on the main thread once the
	 * reply message arrives.
	 */
	private String payListJson = null;//服务器端返回的信息（计费列表信息）,JSON格式的字符串
	private List<PayItem> payItemList = new ArrayList<PayItem>();
	private int selectedPosition = 0;//左侧菜单选中的位置
	private MyAdapter adapter = null;
	/**
	 * menuIdList and menuNameList run in parallel with payItemList, so a list position gives both
	 * the label and the id string that the click listener parses into a message code for
	 * updateHandler.
	 */
	private List<String> menuIdList = new ArrayList<String>();//存放菜单id
	private List<String> menuNameList = new ArrayList<String>();//存放菜单名称
	private boolean is_first = true;
	private ProgressDialog pd1;//ProgressDialog类的实例对象
	/**
	 * A new number is made on every submit; for menu id 8 it is replaced by cpParam, so SMS
	 * polling and saving use the shorter number.
	 */
	private String tradeNo;//交易流水号（自有支付）
	private String cpParam;//交易流水号（短代支付）
	private String accounts;//用户账号
	private String pay_money;
	/**
	 * Reset to 1 on each submit. statPayByPhoneMoney sets it to 0 and then to the value the SMS
	 * callback reports; payNoReturn treats 0 as a plain failure and getPayResult skips SMS
	 * polling.
	 */
	private int billSend = 1;//1：成功，0：失败。
	/**
	 * Adds up fen on each success, so the amount reported to payCallback is the total paid while
	 * this activity was open.
	 */
	private int paySuccAmount;//支付成功的金额(分)
	private int payType;//支付方式
	/**
	 * Counts automatic re-polls after an unknown result. payNoReturn allows one, and the polling
	 * threads wait three seconds whenever the count is above zero.
	 */
	private int getPayResultTimes = 0;//再次获取支付结果的次数
	private float yuan = 0;//元
	/**
	 * Whole fen derived from yuan in submit; the save tasks and the card checks send it as an
	 * integer string.
	 */
	private float fen = 0;//分
	private boolean payResult = false;
	/**
	 * Each counter allows at most three server calls: an attempt runs while the counter is above
	 * zero, and each reply other than "0" lowers it by one.
	 */
	private int syncRequestRetryTimes = 3;//服务器请求同步重试次数
	private int syncResultRetryTimes = 3;//服务器结果同步重试次数
	/**
	 * Becomes true only when getPayItem finds a network; index_view shows the refresh button while
	 * it is false.
	 */
	private boolean haveNetWork = false;
	private String customInfo;
	private String goldName;//金币名称
	private String exchangeRate;//兑换比例
	PaymentInfo payInfo;
	//------------------------------------------
	//根据菜单id切换显示的支付界面
	@SuppressLint("HandlerLeak")
	private Handler updateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				layout.removeAllViews();
				layout.addView(view_0);
				break;
			case 1:
				layout.removeAllViews();
				layout.addView(view_1);
			    break;
			case 2:
				layout.removeAllViews();
				layout.addView(view_2);
			    break;
			case 3:
				layout.removeAllViews();
				layout.addView(view_3);
			    break;
			case 4:
				layout.removeAllViews();
				layout.addView(view_4);
			    break;
			case 5:
				layout.removeAllViews();
				layout.addView(view_5);
				break;
			case 6:
				layout.removeAllViews();
				layout.addView(view_6);
			    break;
			case 7:
				layout.removeAllViews();
				layout.addView(view_7);
			    break;
			case 8:
				layout.removeAllViews();
				layout.addView(view_8);
			    break;
			case 9:
				layout.removeAllViews();
				layout.addView(view_9);
			    break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(mActivity, "app_pay_main_activity"));//设置布局显示 	
		initPayItem();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onRestart() {	
		super.onRestart();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Maps the payment type to the query-type string that OrderResult.getResult expects; for
	 * example, payType 5 sends "1", and a type outside 1 to 9 sends "5". It does nothing once this
	 * payment already has a result.
	 */
	private void getPayResult(int payType, String tradeNo){
		if(!thisPayHaveResult){
			switch(payType){
				case 1:
					getResultThird("0", tradeNo);
					break;
				case 2:
					getResultThird("2", tradeNo);
					break;
				case 3:
					getResultThird("2", tradeNo);
					break;
				case 4:
					getResultThird("1", tradeNo);
					break;
				case 5:
					getResultThird("1", tradeNo);
					break;
				case 6:
					getResultThird("1", tradeNo);
					break;
				case 7:
					getResultThird("3", tradeNo);
					break;
				case 8:
					// When the SMS was not sent (billSend 0), no poll starts for menu id 8.
					if(billSend > 0){
						getResultPhone("8", tradeNo);
					}
					break;
				case 9:
					getResultThird("4", tradeNo);
					break;
				default:
					getResultThird("5", tradeNo);
					break;
			}
		}
	}
	//获得来自第三方的支付结果
	private void getResultThird(String type, String tradeNo){
		// The dialog is shown before the thread starts, and the thread's handler dismisses it when
		// the result comes back.
		pd1.show();
		new GetResultThird(type, tradeNo).start();//获得来自第三方的支付结果
	}
	//获得短代支付（手机话费）的支付结果
	private void getResultPhone(String type, String tradeNo){
		pd1.show();
		// The type argument is not passed on; GetResultPhone queries only by trade number.
		new GetResultPhone(tradeNo).start();
	}
	private void initPayItem(){
		// The dialog is created first because getPayItem shows it straight away when the network
		// is up.
		pd1 = new ProgressDialog(this);
		//设置ProgressDialog样式
		pd1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		//设置ProgressDialog提示信息
		pd1.setMessage("处理中...");
		//设置ProgressDialog的进度条是否不明确
		pd1.setIndeterminate(true);
		//设置ProgressDialog是否可以按退回键取消
		pd1.setCancelable(false);
		//初始化计费信息
		intent = getIntent();	
		// The payInfo extra has to be present, since its fields are read at once with no null
		// check.
		payInfo = intent.getParcelableExtra("payInfo");
		channel = PayUtil.getApplicationData(mActivity, "A_CHANNEL");
		payId = payInfo.payId;
		priceStr = payInfo.price;
		ware = payInfo.ware;
		gameName = payInfo.gameName;
		accounts = payInfo.accounts;
		goldName = payInfo.goldName;
		exchangeRate = payInfo.exchangeRate;
		customInfo = payInfo.customInfo;
		try {
			// Any parse failure, including a null priceStr, leaves price at 0.
			price = Integer.parseInt(priceStr);
		} catch (Exception e) {
			e.printStackTrace();
			price = 0;//没有进行传递
		}
		// For example, "1250" fen gives 12.5 yuan, shown as "12.5".
		priceYuan = (float)price / 100;
		priceYuanStr = Float.toString(priceYuan);
		// makeTradeNo also sets cpParam, so it has to run before getPayItem, which passes cpParam
		// to ReqDataTask.
		tradeNo = makeTradeNo();
		ware = paramNotNull(ware) ? ware : "商品";
		gameName = paramNotNull(gameName) ? gameName : "应用";
		accounts = paramNotNull(accounts) ? accounts : "当前帐号";
		// The defaults are written back into payInfo because statPayByPhoneMoney sends that object
		// as it is.
		payInfo.ware = ware;
		payInfo.gameName = gameName;
		payInfo.accounts = accounts;
		payResultCallback = new ApiCallback(){
			@Override
			public void onFinished(int resultCode, String message) {
				AppBillProxy.makeToast(message, mActivity);	
				switch(resultCode){
					case -1:
						payNoReturn();
						break;
					case 0:
						paySucc();
						break;
					case 1:
						payUnSucc();
						break;
				}
			}		
		};
		// Runs last because it needs pd1 and cpParam to be set already.
		getPayItem();
	}
	/**
	 * Offline, it builds the screen at once with whatever payItemList already holds, which on
	 * first entry is only the index page with its refresh button. Online, the list is fetched
	 * first and the screen is built by ReqDataTask's handler. The refresh button calls this method
	 * again.
	 */
	private void getPayItem(){
		AppBillProxy apc = new AppBillProxy(mActivity);//检查网络连接
		if(!apc.checkNetwork()){
			AppBillProxy.makeToast("亲!网络不给力啊,信息获取失败.",mActivity);//获取网络信息为断网状态
			initView();
		}else{//开启线程获取计费列表
			haveNetWork = true;
			pd1.show();
			new ReqDataTask(cpParam, payId, priceStr).start();
		}
	}
	/**
	 * Wires the left menu, the back button and the order-list button, then inflates one payment
	 * view for each PayItem by its menu id and shows the index page.
	 */
	public void initView(){
		list_menu = (MListView) findViewById(ResourceUtil.getId(mActivity, "list_menu"));
		adapter = new MyAdapter();
		list_menu.setAdapter(adapter);
		list_menu.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				// Clearing is_first lets the adapter highlight the chosen row; the row's menu id
				// becomes the message code that updateHandler turns into a view.
				is_first = false;
				selectedPosition = position;
				adapter.notifyDataSetChanged();	
				updateHandler.sendEmptyMessage(Integer.parseInt(menuIdList.get(position)));
			}
		});
		btn_back = (Button) findViewById(ResourceUtil.getId(mActivity, "btn_back"));
		btn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				payEndAndReturnApp();
			}
		});
		layout = (LinearLayout) findViewById(ResourceUtil.getId(mActivity, "ly_content"));		
		inflater=LayoutInflater.from(this);
		view_0 = inflater.inflate(ResourceUtil.getLayoutId(mActivity, "app_pay_index"), null);
		index_view(view_0);	
		Button btn_info = (Button) findViewById(ResourceUtil.getId(mActivity, "btn_info"));
		btn_info.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// exitTime is shared with onKeyDown, so an order-list tap opens a 5-second lockout
				// here and also a 2-second window in which one back press exits. For example, a
				// second tap 3 seconds after the first only shows the wait toast.
				long currentTime = System.currentTimeMillis();  
				if((currentTime - exitTime) > 5000){
					exitTime = currentTime;  
					// A fresh view is inflated on each allowed tap, so the list never keeps rows
					// from an earlier query.
					view_88 = inflater.inflate(ResourceUtil.getLayoutId(mActivity, "app_pay_list_order"), null);
					pay_order_list(view_88);	
					layout.removeAllViews();
					layout.addView(view_88);
				}else{
					AppBillProxy.makeToast("请稍候再查询",mActivity);
				}
			}
		});		
		// Menu ids 4, 5 and 6 share one layout and differ only in the preset card type; unknown
		// ids get no view. The try block is inside the loop, so an exception in one item's setup
		// skips only that item.
		for(int i=0; i<payItemList.size(); i++){
			PayItem payItem = payItemList.get(i);			
			try{
				switch(payItem.getMenuId()){
					case 1:
						view_1 = inflater.inflate(ResourceUtil.getLayoutId(mActivity, "app_pay_alipay"), null);
						pay_alipay(view_1, payItem);
						break;
					case 2:
						view_2 = inflater.inflate(ResourceUtil.getLayoutId(mActivity, "app_pay_bank"), null);
						pay_bank(view_2, payItem);
						break;
					case 3:
						view_3 = inflater.inflate(ResourceUtil.getLayoutId(mActivity, "app_pay_credit_card"), null);
						pay_credit_card(view_3, payItem);	
						break;
					case 4:
						view_4 = inflater.inflate(ResourceUtil.getLayoutId(mActivity, "app_pay_szf"), null);
						// This is only a starting value; a card-type spinner built in
						// pay_model_card overwrites it when an entry is selected.
						payItem.setCardType("0");
						pay_szf(view_4, payItem);
						break;
					case 5:
						view_5 = inflater.inflate(ResourceUtil.getLayoutId(mActivity, "app_pay_szf"), null);
						payItem.setCardType("1");
						pay_szf(view_5, payItem);
						break;
					case 6:
						view_6 = inflater.inflate(ResourceUtil.getLayoutId(mActivity, "app_pay_szf"), null);
						payItem.setCardType("2");
						pay_szf(view_6, payItem);
						break;
					case 7:
						view_7 = inflater.inflate(ResourceUtil.getLayoutId(mActivity, "app_pay_card_3nd"), null);
						pay_card_3nd(view_7, payItem);
						break;
					case 8:
						view_8 = inflater.inflate(ResourceUtil.getLayoutId(mActivity, "app_pay_phone"), null);
						pay_phone(view_8, payItem);
						break;
					case 9:
						view_9 = inflater.inflate(ResourceUtil.getLayoutId(mActivity, "app_pay_mo9"), null);
						pay_mo9(view_9, payItem);
						break;
				}				
			}catch(Exception e){
				e.printStackTrace();
			}
		}	
		layout.removeAllViews();//删除所有布局
		layout.addView(view_0);//返回至支付界面布局view_0
	}
	//订单列表界面
	public void pay_order_list(View view){
		AppBillProxy apc = new AppBillProxy(mActivity);
		if(!apc.checkNetwork()){
			AppBillProxy.makeToast("亲!网络不给力啊,信息获取失败.",mActivity);
		}else{
			pd1.show();
			new ReqOrdersTask(accounts, tradeNo, "1").start();
			currentView = view;
		}
	}
	/**
	 * A null or empty list from PayUtil.getJsonListMap makes the pay_no_order message visible
	 * instead of filling the list.
	 */
	private void showOrders(String resData) {
		List<Map<String, Object>> orderList = PayUtil.getJsonListMap(resData);
		if(orderList != null && orderList.size() >= 1){			
			ListView lv = (ListView) currentView.findViewById(ResourceUtil.getId(mActivity, "lv"));
			ListAdapter orderAdapter = new ListAdapter(mActivity, orderList);		
			lv.setAdapter(orderAdapter);
		}else{
			TextView msg = (TextView) currentView.findViewById(ResourceUtil.getId(mActivity, "pay_no_order"));
			msg.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Only the offline case changes the page: it shows a warning and a refresh button that runs
	 * getPayItem again.
	 */
	private void index_view(View view){
		if(!haveNetWork){
			TextView tv_index_tip = (TextView) view.findViewById(ResourceUtil.getId(mActivity, "tv_index_tip"));
			Button btn_refresh = (Button) view.findViewById(ResourceUtil.getId(mActivity, "btn_refresh_network"));
			tv_index_tip.setText("亲,网络不给力啊...");
			btn_refresh.setVisibility(View.VISIBLE);
			btn_refresh.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					getPayItem();
				}
			});
		}
	}
	//支付宝
	private void pay_alipay(View view, PayItem payItem){	
		pay_model_check_price(view, payItem);
		pay_model_tip(view, payItem);
		submit(view, payItem);
	}
	//银行卡
	private void pay_bank(View view, PayItem payItem){	
		pay_model_check_price(view, payItem);
		pay_model_tip(view, payItem);
		submit(view, payItem);
	}
	//信用卡
	private void pay_credit_card(View view, PayItem payItem){
		pay_model_check_price(view, payItem);
		pay_model_tip(view, payItem);
		submit(view, payItem);
	}
	//神州付
	private void pay_szf(View view, PayItem payItem){
		// The card section comes between the price and the tips, and the submit button is wired
		// last in all seven builders.
		pay_model_check_price(view, payItem);
		pay_model_card(view, payItem);
		pay_model_tip(view, payItem);
		submit(view, payItem);
	}
	//易宝卡支付
	private void pay_card_3nd(View view, PayItem payItem){
		pay_model_check_price(view, payItem);
		pay_model_card(view, payItem);
		pay_model_tip(view, payItem);
		submit(view, payItem);
	}
	//手机话费
	private void pay_phone(View view, PayItem payItem){
		pay_model_check_price(view, payItem);
		pay_model_tip(view, payItem);
		submit(view, payItem);
	}
	//mo9
	private void pay_mo9(View view, PayItem payItem){
		pay_model_check_price(view, payItem);
		pay_model_tip(view, payItem);
		submit(view, payItem);
	}
	@SuppressLint("ShowToast")
	private void submit(View view, PayItem payItem){
		Button btn_submit = (Button) view.findViewById(ResourceUtil.getId(mActivity, "submit"));
		View.OnClickListener listener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				pay_money = ((TextView) view.findViewById(ResourceUtil.getId(mActivity, "pay_money"))).getText().toString();
				if(paramNotNull(pay_money)){
					try {
						yuan = Float.parseFloat(pay_money);
					} catch (Exception e) {
						e.printStackTrace();
						yuan = 0;
					}
				}else{
					yuan = 0;
				}
				// This catches empty text, text that is not a number, zero and negative amounts
				// alike.
				if(yuan <= 0){
					AppBillProxy.makeToast("支付金额不正确。", mActivity);
				}else{
					// For example, "12.5" gives 1250. Rounded to whole fen, so "4.20" gives 420, not 419.
					fen = Math.round(yuan * 100);
					getPayResultTimes = 0;//每次提交，再次获取结果次数初始化
					billSend = 1;//每次提交，短信发送状态初始化
					tradeNo = makeTradeNo();//每次提交支付时，重新建立新的交易流水号
					payType = payItem.getMenuId();
					switch(payType){
						case 4:
						case 5:
						case 6:
							// Card number and password are trimmed and stored on the PayItem; a
							// failed card check ends the click before any network call.
							payItem.setCardNumber(((EditText) view.findViewById(ResourceUtil.getId(mActivity, "card_no"))).getText().toString().trim());
							payItem.setCardPsd(((EditText) view.findViewById(ResourceUtil.getId(mActivity, "card_psd"))).getText().toString().trim());
							if(!compareCardDenoAndPayMoney(payItem, Integer.toString((int)fen))){
								return;
							}
							break;
						case 7:	
							payItem.setCardNumber(((EditText) view.findViewById(ResourceUtil.getId(mActivity, "card_no"))).getText().toString().trim());
							payItem.setCardPsd(((EditText) view.findViewById(ResourceUtil.getId(mActivity, "card_psd"))).getText().toString().trim());
							if(!compareCardDenoAndPayMoney(payItem, Integer.toString((int)fen))){
								return;
							}
							break;							
						case 8:
							// SMS payment uses cpParam, the shorter number that makeTradeNo
							// produced together with tradeNo.
							tradeNo = cpParam;
							break;
					}
					// The network is checked only after validation, and the request retry counter
					// is reset just before the first save attempt.
					AppBillProxy apc = new AppBillProxy(mActivity);
					if(!apc.checkNetwork()){
						AppBillProxy.makeToast("亲！网络不给力啊，请检查网络。", mActivity);
					}else{
						syncRequestRetryTimes = 3;
						savePayRequest(view, payItem);
					}				
				}
			}
		};
		btn_submit.setOnClickListener(listener);		
	}
	/**
	 * Starts the payment for the submitted type and then calls payHaveSubmit so results can be
	 * handled again. Amount units differ by path: yuan as a float for types 1, 7 and 9, and whole
	 * fen for types 2 to 6. Types outside 1 to 9 start nothing.
	 */
	private void startPay(View view, PayItem payItem){
		switch(payType){
			case 1:
				Order.orderAlipay(mActivity, ware, gameName, yuan, tradeNo, payResultCallback);
				payHaveSubmit();
				break;
			case 2:
			case 3:
				Order.orderupomp(mActivity, tradeNo, (int)fen, ware, payResultCallback);
				payHaveSubmit();
				break;
			case 4:
			case 5:
			case 6:
				Order.ordershen(mActivity, tradeNo, Integer.toString((int)fen), payItem.getCardDeno(), payItem.getCardNumber(), payItem.getCardPsd(), payItem.getCardType(), payResultCallback);
				payHaveSubmit();
				break;
			case 7:
				Order.orderYibao(mActivity, tradeNo, yuan, true, "", gameName, ware, payItem.getCardDeno(), payItem.getCardNumber(), payItem.getCardPsd(), payItem.getCardType(), accounts, "", payResultCallback);
				payHaveSubmit();
				break;
			case 8:
				statPayByPhoneMoney(payInfo);
				payHaveSubmit();
				break;
			case 9:
				// The trade number is used as both invoice and extra parameter, with country code
				// "CN".
				payByMo9(tradeNo, tradeNo, accounts, "CN", Float.toString(yuan), ware);
				payHaveSubmit();
				break;
		}
	}
	/**
	 * billSend stays 0 until the callback replies; it then comes from the reply's "billSend"
	 * integer, and any JSON or cast error sets it to 0. Result code 0 is success and every other
	 * code is failure.
	 */
	private void statPayByPhoneMoney(PaymentInfo payInfo){
		billSend = 0;//默认失败
		ApiCallback smsPayCallback = new ApiCallback() {
			@Override
			public void onFinished(int resultCode, String resultMsg) {				
				try {
					JSONObject json = new JSONObject(resultMsg);
					billSend = (Integer) json.get("billSend");
				} catch (Exception e) {
					billSend = 0;
				}
				switch(resultCode){
					case 0://支付成功，显示信息
						paySucc();
						break;
					case 1://支付失败，显示信息
						payUnSucc();
						break;
					default:
						payUnSucc();
						break;
				}
			}
		};
		// cpParam is copied into payInfo so that the SMS request carries the same short trade
		// number used for polling.
		payInfo.cpParam = cpParam;
		AppPayBySMS appsms = new AppPayBySMS(mActivity);
		appsms.statPay(payInfo, smsPayCallback);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
			case 1002:
				if(resultCode == 10){
					payNoReturn();
				}else{
					payUnSucc();
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Fetches a payment URL on a worker thread; its handler starts the SDK activity only if the
	 * URL is not empty.
	 */
	private void payByMo9(String invoice, String extraParam, String payerId, String countryCode, String amount, String itemName){
		pd1.show();
		new GetMo9PayURL(invoice, extraParam, payerId, countryCode, amount, itemName).start();
	}
	/**
	 * The request code 1002 has to match the case in onActivityResult, or the SDK's result is
	 * ignored.
	 */
	private void startSDKPayFlow(String uri){
		MktPluginSetting pluginSetting = new MktPluginSetting(uri);
		Intent intent = new Intent();
		intent.setClass(this, MktPayment.class);
		intent.putExtra("mokredit_android", pluginSetting);
		startActivityForResult(intent, 1002);
	}
	/**
	 * All four card fields must be non-empty, and the denomination in yuan times 100 must be at
	 * least the amount in fen. For example, denomination "50" gives 5000, so paying 60 yuan (6000
	 * fen) is refused. If either number fails to parse, the exception is logged and the check
	 * passes.
	 */
	private boolean compareCardDenoAndPayMoney(PayItem payItem, String payMoneyFen){
		boolean valid = false;
		if(paramNotNull(payItem.getCardType()) && paramNotNull(payItem.getCardDeno()) && paramNotNull(payItem.getCardNumber()) && paramNotNull(payItem.getCardPsd())){
			if(paramNotNull(payItem.getCardDeno())){
				try {
					if((Integer.parseInt(payItem.getCardDeno()) * 100) < Integer.parseInt(payMoneyFen)){
						AppBillProxy.makeToast("充值卡面额小于支付金额,无法支付。", mActivity);
						return valid;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			valid = true;
		}else{
			AppBillProxy.makeToast("充值卡信息不正确,请核对。", mActivity);
		}		
		return valid;
	}
	/**
	 * Both callers pass cancelable false, so the user must choose: the positive button resets the
	 * re-poll count and polls again, and the negative button ends the payment as a failure.
	 */
	private void showSelectDialog(String title, String message, boolean cancelable){
		new AlertDialog.Builder(this)
		    .setTitle(title)
		    .setMessage(message)
		    .setCancelable(cancelable)
		    .setPositiveButton("继续等待结果", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	getPayResultTimes = 0;
					getPayResult(payType, tradeNo);
		        }
		    })
		    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		            payUnSucc();
		        }
		    })
		    .show();
	}
	//getMenuInfo() 函数:获取json 数组
	private void getMenuInfo(){
		try {
			JSONArray list = new JSONArray(payListJson);
			for(int i=0; i<list.length(); i++){
				JSONObject obj = list.getJSONObject(i);
				PayItem payItem = new PayItem();
				payItem.setMenuId(Integer.parseInt(obj.getString("menuId")));
				payItem.setMenuName(obj.getString("menuName"));
				payItem.setFeeList(obj.getString("feeList"));
				payItem.setTypeItem(obj.getString("typeItem"));
				payItem.setDenoItem(obj.getString("denoItem"));
				payItem.setGold(obj.getString("gold"));
				payItem.setGoldName(obj.getString("goldName"));
				payItem.setTip1(obj.getString("tip1"));
				payItem.setTip2(obj.getString("tip2"));
				payItem.setTip3(obj.getString("tip3"));
				payItemList.add(payItem);
				menuIdList.add(obj.getString("menuId"));
				menuNameList.add(obj.getString("menuName"));	
			}		
		} catch (Exception e) {
			e.printStackTrace();
			defaultMenuInfo();
		}
	}
	private void defaultMenuInfo(){
		AppBillProxy.makeToast("信息获取失败.",mActivity);
	}
	/**
	 * A zero price shows the amount-entry section; any other price shows the fixed price details.
	 */
	private void pay_model_check_price(View view, PayItem payItem){
		if(price == 0 || "".equals(price)){//进行提交金额
			((LinearLayout) view.findViewById(ResourceUtil.getId(mActivity, "pay_model_input_money"))).setVisibility(View.VISIBLE);
			pay_model_input_money(view, payItem);
		}else{
			((LinearLayout) view.findViewById(ResourceUtil.getId(mActivity, "pay_model_info"))).setVisibility(View.VISIBLE);
			pay_model_info(view);
		}
	}
	/**
	 * pay_money is filled with the yuan string that submit parses later.
	 */
	private void pay_model_info(View view){
		((TextView) view.findViewById(ResourceUtil.getId(mActivity, "pay_money"))).setText(priceYuanStr);//立即支付金额
		((TextView) view.findViewById(ResourceUtil.getId(mActivity, "pay_price"))).setText(priceYuanStr+"元");//计费金额
		((TextView) view.findViewById(ResourceUtil.getId(mActivity, "pay_gameName"))).setText(gameName);//支付游戏名称
		((TextView) view.findViewById(ResourceUtil.getId(mActivity, "pay_accounts"))).setText(accounts);//支付游戏账号
		((TextView) view.findViewById(ResourceUtil.getId(mActivity, "pay_ware"))).setText(ware);//支付商品信息
	}
	/**
	 * Offers up to eight preset amounts from the item's comma-separated fee list, or from a
	 * built-in list when that is empty. For example, "10,20,50" shows three buttons and hides the
	 * second row.
	 */
	private void pay_model_input_money(View view, PayItem payItem){
		// Splitting an empty string gives one empty element rather than none, which is why the
		// first element is tested as well as the length.
		String[] feeList = payItem.getFeeList().split(",");
		if(feeList.length == 0 || "".equals(feeList[0])){
			feeList = new String[]{"10","20","30","50","100","200","300","500"};
		}
		final EditText input_money = (EditText) view.findViewById(ResourceUtil.getId(mActivity, "input_money"));
		final TextView tv_balance = (TextView) view.findViewById(ResourceUtil.getId(mActivity, "tv_balance"));
		final TextView pay_money = (TextView) view.findViewById(ResourceUtil.getId(mActivity, "pay_money"));
		if(paramNotNull(exchangeRate) && paramNotNull(goldName)){
			TextView tv_balance_0 = (TextView) view.findViewById(ResourceUtil.getId(mActivity, "tv_balance_0"));
			TextView tv_balance_1 = (TextView) view.findViewById(ResourceUtil.getId(mActivity, "tv_balance_1"));
			TextView tv_balance_2 = (TextView) view.findViewById(ResourceUtil.getId(mActivity, "tv_balance_2"));
			TextView tv_balance_3 = (TextView) view.findViewById(ResourceUtil.getId(mActivity, "tv_balance_3"));
			tv_balance_0.setVisibility(View.VISIBLE);
			tv_balance_1.setVisibility(View.VISIBLE);
			tv_balance_2.setVisibility(View.VISIBLE);
			tv_balance_3.setVisibility(View.VISIBLE);
			tv_balance_1.setText(exchangeRate);
			tv_balance_2.setText(goldName);
		}
		// Typing copies the text into both the balance line and pay_money, so submit reads the
		// typed amount.
		input_money.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				tv_balance.setText(s);
				pay_money.setText(s);
			}
		});
		Button pay_fee_btn1 = (Button) view.findViewById(ResourceUtil.getId(mActivity, "pay_fee1"));
		Button pay_fee_btn2 = (Button) view.findViewById(ResourceUtil.getId(mActivity, "pay_fee2"));
		Button pay_fee_btn3 = (Button) view.findViewById(ResourceUtil.getId(mActivity, "pay_fee3"));
		Button pay_fee_btn4 = (Button) view.findViewById(ResourceUtil.getId(mActivity, "pay_fee4"));
		Button pay_fee_btn5 = (Button) view.findViewById(ResourceUtil.getId(mActivity, "pay_fee5"));
		Button pay_fee_btn6 = (Button) view.findViewById(ResourceUtil.getId(mActivity, "pay_fee6"));
		Button pay_fee_btn7 = (Button) view.findViewById(ResourceUtil.getId(mActivity, "pay_fee7"));
		Button pay_fee_btn8 = (Button) view.findViewById(ResourceUtil.getId(mActivity, "pay_fee8"));
		View.OnClickListener listener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String select_fee = ((TextView) v).getText().toString();
				// Clearing the input fires the watcher, which blanks both labels, so the fee must
				// be written to them after this call.
				input_money.setText("");
				input_money.clearFocus();
				tv_balance.setText(select_fee);
				pay_money.setText(select_fee);
			}
		};
		// With four or fewer amounts, the second button row is hidden.
		if(feeList.length <= 4){
			((LinearLayout) view.findViewById(ResourceUtil.getId(mActivity, "pay_model_input_money_ly2"))).setVisibility(View.GONE);
		}
		// i picks the button and is capped at 7, and j stops at the list length; with ten amounts,
		// only the first eight get a button.
		for(int i=0, j=0; i<=7 && j<feeList.length; i++, j++){
			switch(i){
				case 0:							
					pay_fee_btn1.setText(feeList[i]);
					pay_fee_btn1.setVisibility(View.VISIBLE);
					pay_fee_btn1.setOnClickListener(listener);
					break;
				case 1:							
					pay_fee_btn2.setText(feeList[i]);
					pay_fee_btn2.setVisibility(View.VISIBLE);
					pay_fee_btn2.setOnClickListener(listener);
					break;
				case 2:					
					pay_fee_btn3.setText(feeList[i]);
					pay_fee_btn3.setVisibility(View.VISIBLE);
					pay_fee_btn3.setOnClickListener(listener);
					break;
				case 3:					
					pay_fee_btn4.setText(feeList[i]);
					pay_fee_btn4.setVisibility(View.VISIBLE);
					pay_fee_btn4.setOnClickListener(listener);
					break;
				case 4:							
					pay_fee_btn5.setText(feeList[i]);
					pay_fee_btn5.setVisibility(View.VISIBLE);
					pay_fee_btn5.setOnClickListener(listener);
					break;
				case 5:					
					pay_fee_btn6.setText(feeList[i]);
					pay_fee_btn6.setVisibility(View.VISIBLE);
					pay_fee_btn6.setOnClickListener(listener);
					break;
				case 6:					
					pay_fee_btn7.setText(feeList[i]);
					pay_fee_btn7.setVisibility(View.VISIBLE);
					pay_fee_btn7.setOnClickListener(listener);
					break;
				case 7:					
					pay_fee_btn8.setText(feeList[i]);
					pay_fee_btn8.setVisibility(View.VISIBLE);
					pay_fee_btn8.setOnClickListener(listener);
					break;
			}
		}
	}
	/**
	 * Each tip is shown only when its text is non-empty; otherwise the view keeps the layout's
	 * default.
	 */
	private void pay_model_tip(View view, PayItem payItem){
		if(paramNotNull(payItem.getTip1())){
			TextView tip1 = (TextView) view.findViewById(ResourceUtil.getId(mActivity, "pay_tip1"));
			tip1.setText(payItem.getTip1());
			tip1.setVisibility(View.VISIBLE);
		}
		if(paramNotNull(payItem.getTip2())){
			TextView tip2 = (TextView) view.findViewById(ResourceUtil.getId(mActivity, "pay_tip2"));
			tip2.setText(payItem.getTip2());
			tip2.setVisibility(View.VISIBLE);
		}
		if(paramNotNull(payItem.getTip3())){
			TextView tip3 = (TextView) view.findViewById(ResourceUtil.getId(mActivity, "pay_tip3"));
			tip3.setText(payItem.getTip3());
			tip3.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Type entries have the form "id|name", separated by commas: the names fill the spinner and
	 * the matching ids go into listTypeId, so a selected position maps to its id. An entry without
	 * "|" throws; initView catches the exception, leaving that view's tips and submit button
	 * unset. Denomination entries are used as plain strings.
	 */
	private void pay_model_card(View view, PayItem payItem){
		String typeItem = payItem.getTypeItem();
		String denoItem = payItem.getDenoItem();
		final String[] cardTypeList = typeItem.trim().split(",");
		final String[] cardDenoList = denoItem.trim().split(",");
		String temp[];
		if(cardTypeList.length > 0 && !"".equals(cardTypeList[0])){
			((LinearLayout) view.findViewById(ResourceUtil.getId(mActivity, "pay_model_spinner_card_type"))).setVisibility(View.VISIBLE);
			Spinner card_type = (Spinner) view.findViewById(ResourceUtil.getId(mActivity, "card_type"));
			card_type.setVisibility(View.VISIBLE);
			final List<String> listTypeId = new ArrayList<String>();
			List<String> listTypeName = new ArrayList<String>(); 
			for(int i=0; i<cardTypeList.length; i++){
				temp = cardTypeList[i].trim().split("\\|");
				listTypeId.add(temp[0]);
				listTypeName.add(temp[1]);
			}
			ArrayAdapter<String> type_adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, listTypeName); 
			type_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			card_type.setAdapter(type_adapter);
			card_type.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {					
					// A Spinner also reports its first selection, so the PayItem gets the first
					// type even when the user never opens the list.
					payItem.setCardType(listTypeId.get(position));
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {}
			});
		}
		if(cardDenoList.length > 0 && !"".equals(cardDenoList[0])){
			((LinearLayout) view.findViewById(ResourceUtil.getId(mActivity, "pay_model_spinner_card_deno"))).setVisibility(View.VISIBLE);
			final Spinner card_deno = (Spinner) view.findViewById(ResourceUtil.getId(mActivity, "card_deno"));
			final ArrayAdapter<String> deno_adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, cardDenoList); 
			deno_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			card_deno.setAdapter(deno_adapter);
			card_deno.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {					
					payItem.setCardDeno(deno_adapter.getItem(position));
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {}
			});
		}
	}	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
	}
	/**
	 * Whitespace-only text counts as present here.
	 */
	private boolean paramNotNull(String param){
		return param != null && !"".equals(param);
	}
	/**
	 * Each call starts one save attempt while the counter is above zero, and the task's handler
	 * calls it again on failure. Starting at 3, three failed replies bring the counter to 0, and
	 * the fourth call only dismisses the dialog, so payment never starts.
	 */
	private void savePayRequest(View view, PayItem payItem){
		if(syncRequestRetryTimes > 0){
			try {
				pd1.show();
				new savePayRequestTask("payRequest", tradeNo, Boolean.toString(payResult), view, payItem).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			pd1.dismiss();
		}
	}
	/**
	 * Works like savePayRequest but shows no dialog and starts nothing afterwards.
	 */
	private void savePayResult(){
		if(syncResultRetryTimes > 0){
			try {
				new savePayResultTask("payResult", tradeNo, Boolean.toString(payResult)).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 1 is success and 2 is unknown; 0, the thread's default of -1 and any other value count as
	 * failure.
	 */
	private void checkThirdPayResult(Integer result){
		switch(result){
			case 0:
				payUnSucc();
				break;	
			case 1:
				paySucc();
				break;
			case 2:
				payNoReturn();
				break;
			default:
				payUnSucc();
				break;
		}
	}
	/**
	 * A null, empty or non-numeric reply becomes -1 and is treated as an unknown result.
	 */
	private void checkPhonePayResult(String result){
		/*
		 * 返回值：
		 * -1 支付状态未确定
		 * 0  短信已付费
		 * 1  失败
		 */
		int rs = -1;
		if(result != null && !"".equals(result)){
			try {
				rs = Integer.parseInt(result);
			} catch (Exception e) {
				e.printStackTrace();
				rs = -1;
			}
		}
		switch(rs){
			case -1:
				payNoReturn();
				break;			
			case 0:
				paySucc();
				break;						
			case 1:
				payUnSucc();
				break;
			default:
				payNoReturn();
				break;
		}
	}
	/**
	 * Sets payResult before payHaveResult, which then saves the result and closes the screen.
	 */
	private void paySucc(){
		paySuccAmount += (int)fen;
		payResult = true;
		AppBillProxy.makeToast("支付成功", mActivity);
		payHaveResult();
	}
	/**
	 * Only dismisses the dialog and marks the payment as handled; the screen stays open so the
	 * user can submit again.
	 */
	private void payUnSucc(){
		payHaveResult();
	}
	/**
	 * When the SMS was not sent, this counts as failure. Otherwise the first unknown result raises
	 * the re-poll count from 0 to 1 and polls again, and that poll waits 3 seconds because the
	 * count is now above zero. A second unknown result opens the wait-or-cancel dialog.
	 */
	private void payNoReturn(){
		if(billSend > 0){
			if(getPayResultTimes < 1){
				getPayResultTimes++;
				getPayResult(payType, tradeNo);
			}else{
				if(payType == 8){
					showSelectDialog("提示", "支付没有完成...", false);
				}else{
					showSelectDialog("提示", "支付没有完成...", false);
				}
			}
		}else{
			payUnSucc();
		}
	}
	/**
	 * Clears the flags left by the previous attempt so that results for the new trade number are
	 * handled.
	 */
	private void payHaveSubmit(){
		payResult = false;
		thisPayHaveResult = false;
		getPayResultTimes = 0;
	}
	/**
	 * thisPayHaveResult is set only after the check, so the result is saved only the first time a
	 * payment succeeds. finish() inside payEndAndReturnApp does not stop this method, so the flag
	 * is still set.
	 */
	private void payHaveResult(){
		pd1.dismiss();
		try {
			if(payResult){
				if(!thisPayHaveResult){
					savePayResult();//保存支付操作信息
				}
				payEndAndReturnApp();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		thisPayHaveResult = true;
	}
	/**
	 * Reports code 0 only if payResult is true, so the back button and back key report failure
	 * unless a payment succeeded. finish() is in finally, so the screen closes even if the
	 * callback throws.
	 */
	private void payEndAndReturnApp(){
		try {
			int code;
			String desc;
			if(payResult){
				code = 0;
				desc = "支付成功";
			}else{
				code = 1;
				desc = "支付失败";
			}		
			JSONObject json = new JSONObject();
			json.put("tradeNo", tradeNo);//交易流水号
			json.put("billSend", billSend);//短代保留：短信发送状态
			json.put("amount", paySuccAmount);//实际支付金额（分）
			json.put("desc", desc);//支付描述信息
			String content = json.toString();
			payCallback.onFinished(code, content);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			finish();			
		}
	}
	/**
	 * Also overwrites the cpParam field as a side effect: it is the returned number minus the
	 * first six characters of date15. It runs in onCreate and on every submit.
	 */
	private String makeTradeNo(){ 
		String date15 = PayUtil.date15();
		String rand3 = PayUtil.rand(3);
		cpParam = channel + date15.substring(6) + rand3;//渠道号＋时间(去掉前6位)＋三位随机数
		return channel + date15 + rand3;//渠道号＋时间＋三位随机数
	}
	//返回键盘事件
	private long exitTime = 0;
	@Override   
	public boolean onKeyDown(int keyCode, KeyEvent event){   
	    // The first back press shows a toast and starts a 2-second window; a second press inside
	    // that window reports and closes the screen. The back key is always consumed here.
	    if (keyCode == KeyEvent.KEYCODE_BACK	&& event.getAction()	== KeyEvent.ACTION_DOWN) { 
	    	long currentTime = System.currentTimeMillis();  
	    	if((currentTime - exitTime) > 2000){
	    		AppBillProxy.makeToast("再按一次退出支付界面",mActivity);	
	    		exitTime = currentTime;
	    	}else{
		       payEndAndReturnApp();
			}
	        return true;
	    }else {  
	        return super.onKeyDown(keyCode, event); 
	    }  
	} 
	//左侧菜单列表适配器
	private class MyAdapter extends BaseAdapter{
		private LayoutInflater flater = LayoutInflater.from(AppPayMainActivity.this);
		public MyAdapter() {
		}
		@Override
		public int getCount() {
			return menuNameList.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View view, ViewGroup arg2) {	
				ViewHolder holder;
				if (view == null) {
					holder = new ViewHolder();
					view = flater.inflate(ResourceUtil.getLayoutId(mActivity, "app_pay_list_item"), null);
					holder.tv_menu =   (TextView) view.findViewById(ResourceUtil.getId(mActivity, "tv_menu"));//菜单项目
					holder.ly_item =   (LinearLayout) view.findViewById(ResourceUtil.getId(mActivity, "ly_item"));//选择某一条目
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}		
				holder.tv_menu.setText(menuNameList.get(position));//实时更新	
				// is_first keeps the first entry unhighlighted until the user picks one.
				if(position == selectedPosition){
					if(is_first){
						holder.ly_item.setBackgroundResource(ResourceUtil.getDrawableId(mActivity, "pay_menu_normal"));
						holder.tv_menu.setTextColor(Color.BLACK);//未选定
					}else{
						holder.ly_item.setBackgroundResource(ResourceUtil.getDrawableId(mActivity, "pay_menu_selected"));
						holder.tv_menu.setTextColor(Color.WHITE);//选定
					}		
				}else{
					holder.ly_item.setBackgroundResource(ResourceUtil.getDrawableId(mActivity, "pay_menu_normal"));
					holder.tv_menu.setTextColor(Color.BLACK);//未选定
				}			
				return view;		
		}
	}
	private class ViewHolder {
		TextView tv_menu;//菜单信息
        LinearLayout ly_item;//选中条目的背景	
	}
	/**
	 * Fetches the payment method list off the main thread. The handler, built when the task is
	 * constructed on the main thread, dismisses the dialog, parses the list and builds the screen.
	 */
	private class ReqDataTask extends Thread{
		UIHandler uh = new UIHandler();
		String cpParam, payId, price;
		public ReqDataTask(String cpParam, String payId, String price){
			this.cpParam = cpParam;
			this.payId = payId;
			this.price = price;
		}
		@Override
		public void run() {
			Looper.prepare();
			super.run();
			AppBillService mService = new AppBillService(mActivity);
			// The JSON list is stored in the field payListJson before the message is sent, because
			// getMenuInfo reads the field, not msg.obj.
			payListJson = mService.getPayList(cpParam, payId, price);
			Message msg = new Message();
			msg.what = 0;
			msg.obj = payListJson;
			uh.sendMessage(msg);
			Looper.myLooper().quit();
		}
		
		@SuppressLint("HandlerLeak")
		class UIHandler extends Handler{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					pd1.dismiss();
					getMenuInfo();
					// initView has to run after getMenuInfo, because it inflates views from
					// payItemList.
					initView();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	//获取订单列表
	private class ReqOrdersTask extends Thread{
		UIHandler uh = new UIHandler();
		String accounts, tradeNo, orderType;
		public ReqOrdersTask(String accounts, String tradeNo, String orderType){
			this.accounts = accounts;
			this.tradeNo = tradeNo;
			this.orderType = orderType;
		}
		@Override
		public void run() {
			Looper.prepare();
			super.run();
			AppBillService mService = new AppBillService(mActivity);
			String ret = mService.getPayOrderInfo(accounts, tradeNo, orderType);
			Message msg = new Message();
			msg.what = 0;
			msg.obj = ret;
			uh.sendMessage(msg);
			Looper.myLooper().quit();
		}		
		@SuppressLint("HandlerLeak")
		class UIHandler extends Handler{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					pd1.dismiss();				
					showOrders((String)msg.obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Re-polls wait 3 seconds first. Any exception, including a type that is not a number, leaves
	 * the result at -1, which checkThirdPayResult treats as failure.
	 */
	private class GetResultThird extends Thread{
		UIHandler uh = new UIHandler();
		String type, tradeNo;
		public GetResultThird(String type, String tradeNo){
			this.type = type;
			this.tradeNo = tradeNo;
		}
		@Override
		public void run() {
			Looper.prepare();
			super.run();
			if(getPayResultTimes > 0){
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			int result = -1;//-1: 默认改为支付结果未知，主要用于类型参数保障
			try {
				result = OrderResult.getResult(Integer.parseInt(type), tradeNo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.what = 0;
			msg.obj = result;
			uh.sendMessage(msg);
			Looper.myLooper().quit();
		}		
		@SuppressLint("HandlerLeak")
		class UIHandler extends Handler{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					pd1.dismiss();
					checkThirdPayResult((Integer)msg.obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * A failed query leaves the result empty, and checkPhonePayResult turns that into an unknown
	 * result.
	 */
	private class GetResultPhone extends Thread{
		UIHandler uh = new UIHandler();
		String tradeNo;
		public GetResultPhone(String tradeNo){
			this.tradeNo = tradeNo;
		}
		@Override
		public void run() {
			Looper.prepare();
			super.run();
			if(getPayResultTimes > 0){
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			String result = "";
			try {
				AppBillProxy mBillProxy = new AppBillProxy(mActivity);
				result = mBillProxy.getBillResult(tradeNo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.what = 0;
			msg.obj = result;
			uh.sendMessage(msg);
			Looper.myLooper().quit();
		}
		@SuppressLint("HandlerLeak")
		class UIHandler extends Handler{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					pd1.dismiss();
					checkPhonePayResult((String)msg.obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	private class GetMo9PayURL extends Thread{
		UIHandler uh = new UIHandler();
		String invoice, extraParam, payerId, countryCode, amount, itemName;
		public GetMo9PayURL(String invoice, String extraParam, String payerId, String countryCode, String amount, String itemName){
			this.invoice = invoice;
			this.extraParam = extraParam;
			this.payerId = payerId;
			this.countryCode = countryCode;
			this.amount = amount;
			this.itemName = itemName;
		}
		@Override
		public void run() {
			Looper.prepare();
			AppBillService billService = new AppBillService(mActivity);
			String ret = billService.getMo9URL(invoice, extraParam, payerId, countryCode, amount, itemName);
			Message msg = new Message();
			msg.what = 0;
			msg.obj = ret;
			uh.sendMessage(msg);
			Looper.myLooper().quit();
		}
		@SuppressLint("HandlerLeak")
		class UIHandler extends Handler{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					pd1.dismiss();
					String uri = (String) msg.obj;
					// An empty URL starts no SDK activity; the dialog is dismissed and no result
					// callback follows.
					if(!"".equals(uri)){
						startSDKPayFlow(uri);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Only the type, trade number and result flag are copied at construction; cpParam, fen,
	 * payType and the other values are read from the activity's fields when run executes on the
	 * worker thread.
	 */
	private class savePayRequestTask extends Thread{
		UIHandler uh = new UIHandler();
		String type, tradeNo, payResultFlag;
		View view;
		PayItem payItem;
		public savePayRequestTask(String type, String tradeNo, String payResultFlag, View view, PayItem payItem){
			this.type = type;
			this.tradeNo = tradeNo;
			this.payResultFlag = payResultFlag;
			this.view = view;
			this.payItem = payItem;
		}
		@Override
		public void run() {
			Looper.prepare();
			super.run();
			AppBillService mAppBillService = new AppBillService(mActivity);
			String result = mAppBillService.savePayInfo(
					type, 
					cpParam,
					payId, 
					Integer.toString((int)fen), 
					gameName, 
					ware, 
					accounts,
					Integer.toString(payType), 
					tradeNo,
					customInfo,
					payResultFlag
				);
			Message msg = new Message();
			msg.what = 0;
			msg.obj = result;
			uh.sendMessage(msg);
			Looper.myLooper().quit();
		}
		@SuppressLint("HandlerLeak")
		class UIHandler extends Handler{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					// Only the exact string "0" counts as saved; null or any other reply uses up
					// one retry.
					if(!"0".equals(msg.obj)){
						syncRequestRetryTimes--;
						savePayRequest(view, payItem);
					}else{
						pd1.dismiss();
						//正常启动支付
						startPay(view, payItem);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Records the final result with payResult passed as the flag ("true" when called from
	 * paySucc), and retries on any reply other than "0" until syncResultRetryTimes reaches zero.
	 */
	private class savePayResultTask extends Thread{
		UIHandler uh = new UIHandler();
		String type, tradeNo, payResultFlag;
		public savePayResultTask(String type, String tradeNo, String payResultFlag){
			this.type = type;
			this.tradeNo = tradeNo;
			this.payResultFlag = payResultFlag;
		}
		@Override
		public void run() {
			Looper.prepare();
			super.run();
			AppBillService mAppBillService = new AppBillService(mActivity);
			String result = mAppBillService.savePayInfo(
					type, 
					cpParam,
					payId, 
					Integer.toString((int)fen), 
					gameName, 
					ware, 
					accounts,
					Integer.toString(payType), 
					tradeNo,
					customInfo,
					payResultFlag
				);
			Message msg = new Message();
			msg.what = 0;
			msg.obj = result;
			uh.sendMessage(msg);
			Looper.myLooper().quit();
		}
		@SuppressLint("HandlerLeak")
		class UIHandler extends Handler{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					pd1.dismiss();
					if(!"0".equals(msg.obj)){
						syncResultRetryTimes--;
						savePayResult();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
