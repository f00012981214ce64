/*
 * Hosts the app's main screen: a five-tab bottom bar whose tabs swap fragments in one container, a
 * title bar restyled per tab, and badges for new owner messages, visit events and system messages.
 * Three java.util.Timer threads tick once per second and post what codes to handler. On the
 * activity's own thread, handler starts AsyncTasks that call HttpUtil or read DatabaseStore, and
 * those tasks update the badges or the home fragment. A broadcast for ACTION_NOTIFI_MESSAGE also
 * triggers the system-message recount. Activity results are routed by the current tab, and on the
 * shop tab they drive a chain from photo or video capture through store choice to creating a visit
 * event. Timers pause through a shared flag in onPause and are cancelled, with the receiver
 * unregistered, in onDestroy.
 */
package com.tg.transparent.repairing.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.data.DataFragment;
import com.tg.transparent.repairing.activity.find.CreateVisitEventActivity;
import com.tg.transparent.repairing.activity.find.FindFragment;
import com.tg.transparent.repairing.activity.find.MediaRecoderAcitivity;
import com.tg.transparent.repairing.activity.find.ShakeActivity;
import com.tg.transparent.repairing.activity.find.ShopVisitActivity;
import com.tg.transparent.repairing.activity.getCar.GetCarFragment;
import com.tg.transparent.repairing.activity.search.SearchCustomerActivity;
import com.tg.transparent.repairing.activity.search.SearchFragment;
import com.tg.transparent.repairing.activity.store.CameraFragment;
import com.tg.transparent.repairing.activity.store.FavoriteActivity;
import com.tg.transparent.repairing.activity.store.OwnerMessageFragment;
import com.tg.transparent.repairing.activity.store.VideoManageFragment;
import com.tg.transparent.repairing.db.DatabaseStore;
import com.tg.transparent.repairing.entity.ChooseStore;
import com.tg.transparent.repairing.entity.MessageEntity;
import com.tg.transparent.repairing.entity.MessageInfo;
import com.tg.transparent.repairing.entity.OrganizeInfo2;
import com.tg.transparent.repairing.entity.VisitEvent;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.request.GetEventListRequest;
import com.tg.transparent.repairing.request.OwnerMessageRequest;
import com.tg.transparent.repairing.utils.FileUtils;
import com.tg.transparent.repairing.utils.PreferencesHelper;
import com.tg.transparent.repairing.utils.SystemBarTintManager;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.MyPopupWindow;
import com.tg.transparent.repairing.view.dialog.DialogWhiteBGinBottom;
import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.zentalix.yuanjian.family.Utils.service.MainCallbackImp;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the three fragment callbacks so that HomeFragment2, FindFragment and GetCarFragment
 * can report an organisation change, a create-event tap and a finished car pickup back here.
 */
public class MainActivity extends FragmentActivity implements OnClickListener, HomeFragment2.OnChooseOrgnListener, FindFragment.CreateEventCallback, GetCarFragment.OnGetCarListener {
	
	public static boolean isLoginSuccess = true;
	//fragments
	private HomeFragment2 homeFragment;
	private CameraFragment cameraFragment;
	private VideoManageFragment videoManageFragment;
	private SearchFragment searchFragment;
	private OwnerMessageFragment ownerMessageFragment;
	private long lastTabClickTime;
	/**
	 * Guards deviceCallback so that only the first device list is forwarded; nothing in this class
	 * sets it back to true.
	 */
	boolean firstDeviceList = true;
	private DataFragment dataFragment;
	/**
	 * Last JSON passed to replaceFragment, kept as a string and handed out by getData.
	 */
	String jsonData;
	/**
	 * Only logs errors and organisation trees; a device list is forwarded once, as a message with
	 * what 6 carrying the JSONObject, to handler.
	 */
	MainCallbackImp deviceCallback = new MainCallbackImp(){
		@Override
		public void onError(int code, int state) {
			LogUtil.i("get error : " + code);
		}

		@Override
		public void onGetOrganize(JSONObject obj) {
			LogUtil.i("aaaaaaaaaa onGetDeviceTree json: " + obj.toString());
		}

		@Override
		public void onGetDeviceList(JSONObject obj) {			
			LogUtil.i("aaaaaaaaaa CameraInfoCallback json: " + obj.toString());
				if(firstDeviceList){
					firstDeviceList = false;
					handler.obtainMessage(6, obj).sendToTarget();					
				}
		}
		
	};
	//store
	private TextView favoriteText;
	private MyPopupWindow popupWindow;
	private LinearLayout popLayout;
	private FragmentManager fragmentManager;

	/**
	 * Request codes whose successful results onActivityResult forwards to the home fragment while
	 * tab 0 is shown.
	 */
	public static final int REQUEST_CODE = 1;
	public static final int REQUEST_CODE_REFRESH = 3;

	/**
	 * 0 when a visit starts from a photo (camera or album), 1 when it starts from a recorded
	 * video; read at the end of the visit chain to choose which path goes to
	 * CreateVisitEventActivity.
	 */
	private int visitShopType = 0;
	//recorded video path of the visit
	private String videoPath = "";
	private RelativeLayout titleBar;
	private LayoutInflater inflater;

	private View tabHome;
	private View tabMessage;
	private View tabShop;
	private View tabSearch;
	private View tabData;
	private RelativeLayout titleLayout; //上面TITLE的layout
	private TextView homeText;
	private TextView messageText;
	private TextView shopText;
	private TextView searchText;
	private TextView dataText;
	private TextView titleText;
	private ImageView titleLeftImage;
	private ImageView titleRightImage;
	private LinearLayout searchLayout;
	private PreferencesHelper preferences;
	private PreferencesHelper titlePreferences;
	/**
	 * Read from preferences in initTitle; static, so every instance in the process shares it.
	 */
	private static String latelyAccount;

	private ImageView homeImage;
	private ImageView messageImage;
	private ImageView shopImage;
	private ImageView searchImage;
	private ImageView dataImage;

	private TextView newMessageText;

	private TextView tab3MessageText;

	private DialogWhiteBGinBottom bottomDialog;
	//新图片临时存放路径
	private Uri tempImageUri;
	//temporary image file path
	private String tempImagePath;

	private TextView systemMessageNumText;

	/**
	 * Shared by all three timer tasks: while it is true, each task's run returns without ticking,
	 * so no refresh messages are posted. Set in onPause and cleared in onResume.
	 */
	private boolean timersPaused = false;

	private boolean initialized = true;

	public static final int CLOUD_FILE_TYPE_IMAGE = 0;
	public static final int CLOUD_FILE_TYPE_VIDEO = 1;

	//timer or message
	private static int statTicks = 0;
	/**
	 * Each tick sleeps 1000 ms, so an interval in seconds equals a tick count: a stat refresh
	 * every 60 ticks, owner messages every 30 and events every 120 (2*60). The counters are static
	 * and survive pauses; only the stop methods or an elapsed interval zero them.
	 */
	private static int statIntervalSec = 60;
	private static int timerDelay = 1000;
	private static int timerPeriod = 1000;

	private static int messageTicks = 0;
	private static int messageIntervalSec = 30;

	private static int eventTicks = 0;
	private static int eventIntervalSec = 2*60;

	/**
	 * Posted by NotifiMessageReceiver; the handler answers it by recounting unread system
	 * messages.
	 */
	public static final int MESSAGE_UPDATE_LIST = 22;

	/**
	 * Holds the first page of owner messages from the last FeedbackListTask; it is used only to
	 * count new ones for the badge.
	 */
	private List<MessageInfo> ownerMessages = new ArrayList<MessageInfo>();
	private ArrayList<VisitEvent> visitEvents = new ArrayList<VisitEvent>();

	/**
	 * Reloaded from the preference system_message_id_last_time on each onResume; a stored system
	 * message with a larger time counts as unread.
	 */
	private long lastSystemMessageTime = 0;
	/**
	 * Written by UnreadCountTask on its background thread and zeroed when the system message
	 * screen is opened; showTab reads it to decide whether to show the badge.
	 */
	private int unreadSystemMessageCount = 0;
	private NotifiMessageReceiver messageReceiver;
	public final static String ACTION_NOTIFI_MESSAGE = "com.tg.transparent.repairing.MAIN_NOTIFI_MESSAGE";

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// not a BaseActivity: registered so that a logout closes it too
		ActivityManager.getActivityManager(this).putActivity(this);
		//标题栏颜色
		if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT){
			// The translucent status bar lets the layout draw beneath it; SystemBarTintManager
			// then paints a semi-transparent black tint (0x55000000) behind the status and
			// navigation bars.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setNavigationBarTintEnabled(true);
			tintManager.setTintColor(0x55000000);
		}

		setContentView(R.layout.activity_main);
		preferences = new PreferencesHelper(this);
		inflater = LayoutInflater.from(this);
		fragmentManager = getSupportFragmentManager();

		tabTitles[0] = getResources().getString(R.string.tab_shop);

		// Order matters: initTitle and bindViews look up the views that showTab changes. initTitle
		// also sets the organisation id that resetTabImages checks, so both must run before
		// showTab(0).
		initTitle();
		bindViews();
		initPopWindow();
		showTab(0);
		bottomDialog = new DialogWhiteBGinBottom(this);
		//建立图片临时存放的空间
		tempImagePath = FileUtils.getUserCachePath(this) + "/temp.jpg";
		// tempImageUri names the same file. The camera and crop launchers are given this uri, and
		// setFindActivityResult checks the file at tempImagePath.
		tempImageUri = FileUtils.getUri(this, new File(tempImagePath));

		// Role type 20 gets no owner-message or event polling, and the handler rejects those
		// messages for that role too. Other roles load both at once only if an organisation is
		// already chosen; otherwise onChooseOrgn triggers the first load. The stat timer runs for
		// every role.
		if (TgApplication.getCurrentUser().getRoleType() != 20){
			if (TgApplication.getOrganId() != 0){
				sendMessage(MESSAGE_OWNER_MESSAGE);
				sendMessage(MESSAGE_EVENT_MESSAGE);
			}
			startMessageTimer();
			startEventTimer();
		}
		startStatTimer();

		// Registered from here until onDestroy, so a broadcast received while the activity is
		// paused still starts a recount.
		IntentFilter filter = new IntentFilter(ACTION_NOTIFI_MESSAGE);
		messageReceiver = new NotifiMessageReceiver();
		registerReceiver(messageReceiver, filter);
	}

	public void initTitle() {
		titleLeftImage = (ImageView) findViewById(R.id.iv_title_left);

		latelyAccount = preferences.getString("lately_account");

		titleLeftImage.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.tv_tab_title);
		titlePreferences = new PreferencesHelper(this);
		// Restores the last chosen store for this account as the current organisation; lastOrganId
		// is seeded with it so that onChooseOrgn can detect a later change.
		ChooseStore store = DatabaseStore.getInstance(this).getChooseStoreId(TgApplication.getCurrentUser().getAccount());
		if (store != null){
			TgApplication.setOrganId(store.getId());
			lastOrganId = store.getId();
		}

		titleText.setText(R.string.tab1_title);
		searchLayout = (LinearLayout) findViewById(R.id.ll_search);
		searchLayout.setOnClickListener(this);

		titleRightImage = (ImageView) findViewById(R.id.iv_title_right);
		titleRightImage.setVisibility(View.VISIBLE);
		titleRightImage.setOnClickListener(this);
		titleText.setOnClickListener(this);
		systemMessageNumText = (TextView) findViewById(R.id.tv_system_message_num);

		titleBar = (RelativeLayout) findViewById(R.id.rl_title_show);
		titleLayout = (RelativeLayout) titleBar.findViewById(R.id.layout_title);

		applyTitleStyle();
	}

	/**
	 * Re-applied whenever tab 0 is shown; the other tabs change only the right icon and the text,
	 * so the blue background and white title set here stay.
	 */
	private void applyTitleStyle() {
		titleBar.setBackgroundColor(getResources().getColor(R.color.main_blue));
		titleLayout.setBackgroundColor(getResources().getColor(R.color.main_blue));
		titleText.setTextColor(getResources().getColor(R.color.white));

		titleLeftImage.setImageResource(R.drawable.icon_setting);
		titleRightImage.setImageResource(R.drawable.icon_message);
	}

	/**
	 * Builds, once, the shop-tab drop-down that the right title icon opens. Each entry dismisses
	 * it before starting its screen, and onClick shows or hides the favourite entry per role
	 * before each display.
	 */
	public void initPopWindow() {
		View contentView = inflater.inflate(R.layout.dialog_pop_shop, null);
		popupWindow = new MyPopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});

		// A tap on the popup's root layout, outside its entries, also closes it.
		popLayout = (LinearLayout) contentView.findViewById(R.id.ll_pop_main);
		popLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		TextView shopVisitTV = (TextView) contentView.findViewById(R.id.tv_shop_visit);
		shopVisitTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

				Intent intent = new Intent(MainActivity.this, ShopVisitActivity.class);
				startActivity(intent);
			}
		});
		TextView shakeTV = (TextView) contentView.findViewById(R.id.tv_shake_to_visit);
		shakeTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent(MainActivity.this, ShakeActivity.class);
				startActivity(intent);
			}
		});

        TextView homeVisitTV = (TextView) contentView.findViewById(R.id.tv_live_patrol);
        homeVisitTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
				// Opens the same photo, album or video chooser that FindFragment's create-event
				// callback opens.
				showCreateEventDialog();
            }
        });



        favoriteText = (TextView) contentView.findViewById(R.id.tv_favorite);
		favoriteText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent(MainActivity.this, FavoriteActivity.class);
				// Request code 0; with the shop tab current, onActivityResult passes the result to
				// cameraFragment.
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	

	private Timer statTimer;
	private TimerTask statTimerTask;
	/**
	 *  启动定时器  每60秒 发送
	 */
	private void startStatTimer(){
		// Cancels any previous timer and task and zeroes statTicks first, so the null checks below
		// always build a new Timer and task.
		stopTimer();

		if (statTimer == null){
			statTimer = new Timer();
		}
		if (statTimerTask == null){
			statTimerTask = new TimerTask() {
				@Override
				public void run() {
					// run does not return after one tick. It loops, sleeping one second per pass,
					// until timersPaused is set, and the Timer's single thread stays busy in it
					// meanwhile. Once the loop exits, later scheduled runs see the flag and return
					// at once, and the first run after a resume enters the loop again.
					while (!timersPaused) {
						try {
							Thread.sleep(1000);
							statTicks ++;
							if (statTicks >= statIntervalSec){
								// sendMessage is called on this Timer thread, but the Handler
								// delivers the message on the thread that created the activity,
								// and the network task starts there.
								sendMessage(MESSAGE_REFRESH_STAT);
								statTicks = 0;
							}
						} catch (InterruptedException e) {
						}
					}
				}
			};
		}
		
		if(statTimer != null && statTimerTask != null )
			statTimer.schedule(statTimerTask, timerDelay, timerPeriod);
	}
	/**
	 * Posts an empty message with the given what code. It can be called from the timer threads,
	 * since handling happens on the Handler's looper thread.
	 */
	public void sendMessage(int what){
		if(handler != null){
			Message msg = Message.obtain(handler, what);
			handler.sendMessage(msg);
		}
	}
	/**
	 * Both the Timer and the task are cancelled and nulled so that startStatTimer builds fresh
	 * ones; a cancelled Timer accepts no new tasks.
	 */
	public void stopTimer(){
		if(statTimer != null){
			statTimer.cancel();
			statTimer = null;
		}
		if(statTimerTask != null){
			statTimerTask.cancel();      
			statTimerTask = null;
		}
		statTicks = 0;
	}

	/**
	 * Only flips the shared flag. Each loop notices it after its current one-second sleep, and the
	 * tick counts are kept.
	 */
	public void pauseTimer() {
		timersPaused = true;
	}

	public void resumeTimer() {
		timersPaused = false;
	}

	private Timer messageTimer;
	private TimerTask messageTimerTask;
	/**
	 * Same structure as startStatTimer, posting MESSAGE_OWNER_MESSAGE every messageIntervalSec
	 * ticks (30).
	 */
	private void startMessageTimer(){
		stopTimerMessage();

		if (messageTimer == null){
			messageTimer = new Timer();
		}
		if (messageTimerTask == null){
			messageTimerTask = new TimerTask() {
				@Override
				public void run() {
					while (!timersPaused) {
						try {
							Thread.sleep(1000);
							messageTicks ++;
							if (messageTicks >= messageIntervalSec){
								sendMessage(MESSAGE_OWNER_MESSAGE);
								messageTicks = 0;
							}
						} catch (InterruptedException e) {
						}
					}
				}
			};
		}

		if(messageTimer != null && messageTimerTask != null )
			messageTimer.schedule(messageTimerTask, timerDelay, timerPeriod);
	}
	public void stopTimerMessage(){
		if(messageTimer != null){
			messageTimer.cancel();
			messageTimer = null;
		}
		if(messageTimerTask != null){
			messageTimerTask.cancel();      
			messageTimerTask = null;
		}
		messageTicks = 0;
	}

	private Timer eventTimer;
	private TimerTask eventTimerTask;
	/**
	 * Same structure as startStatTimer, posting MESSAGE_EVENT_MESSAGE every eventIntervalSec ticks
	 * (120).
	 */
	private void startEventTimer(){
		stopTimerEvent();

		if (eventTimer == null){
			eventTimer = new Timer();
		}
		if (eventTimerTask == null){
			eventTimerTask = new TimerTask() {
				@Override
				public void run() {
					while (!timersPaused) {
						try {
							Thread.sleep(1000);
							eventTicks ++;
							if (eventTicks >= eventIntervalSec){
								sendMessage(MESSAGE_EVENT_MESSAGE);
								eventTicks = 0;
							}
						} catch (InterruptedException e) {
						}
					}
				}
			};
		}

		if(eventTimer != null && eventTimerTask != null )
			eventTimer.schedule(eventTimerTask, timerDelay, timerPeriod);
	}
	public void stopTimerEvent(){
		if(eventTimer != null){
			eventTimer.cancel();
			eventTimer = null;
		}
		if(eventTimerTask != null){
			eventTimerTask.cancel();
			eventTimerTask = null;
		}
		eventTicks = 0;
	}

	private void bindViews() {
		tabHome = findViewById(R.id.tab_home);
		tabMessage = findViewById(R.id.tab_message);
		tabShop = findViewById(R.id.tab_shop);
		tabSearch = findViewById(R.id.tab_search);
		tabData = findViewById(R.id.tab_data);

		tabHome.setOnClickListener(this);
		tabMessage.setOnClickListener(this);
		tabShop.setOnClickListener(this);
		tabSearch.setOnClickListener(this);
		tabData.setOnClickListener(this);

		homeImage = (ImageView) findViewById(R.id.img_home);
		messageImage = (ImageView) findViewById(R.id.img_message);
		shopImage = (ImageView) findViewById(R.id.img_shop);
		searchImage = (ImageView) findViewById(R.id.img_search);
		dataImage = (ImageView) findViewById(R.id.img_data);

		homeText = (TextView) findViewById(R.id.txt_home);
		messageText = (TextView) findViewById(R.id.txt_message);
		shopText = (TextView) findViewById(R.id.txt_shop);
		searchText = (TextView) findViewById(R.id.txt_search);
		dataText = (TextView) findViewById(R.id.txt_data);
		newMessageText = (TextView) findViewById(R.id.tv_new_message);
		tab3MessageText = (TextView) findViewById(R.id.tv_tab3_message);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Reopens the tab that onSaveInstanceState stored under the key position.
		currentTab = savedInstanceState.getInt("position");
		showTab(currentTab);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("position", currentTab);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Position last passed to showTab: 0 home, 1 shop, 2 search, 3 owner messages, 4 data.
	 * onActivityResult, onKeyDown and the right title icon branch on it.
	 */
	private int currentTab = 0;
	/**
	 * 1, 0 or 2 depending on which key replaceFragment found; read back through getType.
	 */
	private int contentType = 1;

	private String[] tabTitles = new String[1];

	//转换不同的View
	private void showTab(int position) {
		// Resets all tab icons and colours and hides every existing fragment. It then styles the
		// title for the chosen position and shows that tab's fragment, creating and adding it on
		// first use. In each case the break after transaction.add leaves the switch, so the new
		// fragment, visible by default, is not shown a second time; every path still reaches the
		// single commit at the end.
		currentTab = position;
		resetTabImages();

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideAllFragments(transaction);

		switch (position) {
		case 0:
			homeImage.setImageResource(R.drawable.tab_home_press);
			homeText.setTextColor(getResources().getColor(R.color.tab_selected));

			titleBar.setVisibility(View.VISIBLE);
			applyTitleStyle();
			titleRightImage.setImageResource(R.drawable.icon_message);
			titleText.setText(R.string.tab1_title);
			titleText.setCompoundDrawables(null, null, null, null);
			// On the home tab the search box takes the place of the title text.
			titleText.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);

			// This only makes the badge visible; UnreadCountTask and the title click are what hide
			// it.
			if (unreadSystemMessageCount > 0){
				systemMessageNumText.setVisibility(View.VISIBLE);
			}
				if (homeFragment == null) {
					homeFragment = new HomeFragment2();
					homeFragment.setOnChooseOrgnListener(this);
					transaction.add(R.id.id_content, homeFragment);
					break;
				}
				transaction.show(homeFragment);
			break;
		case 3:
			messageImage.setImageResource(R.drawable.tab_message_press);
			messageText.setTextColor(getResources().getColor(R.color.tab_selected));

			titleBar.setVisibility(View.VISIBLE);
			titleRightImage.setImageResource(R.drawable.icon_message);
			titleText.setText(R.string.tab_message);
			titleText.setCompoundDrawables(null, null, null, null);
			searchLayout.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
			// Opening the message tab hides the new-owner-message badge; the next FeedbackListTask
			// may show it again.
			newMessageText.setVisibility(View.GONE);
			if (unreadSystemMessageCount > 0){
				systemMessageNumText.setVisibility(View.VISIBLE);
			}
			if (ownerMessageFragment == null) {
				ownerMessageFragment = new OwnerMessageFragment();
				transaction.add(R.id.id_content, ownerMessageFragment);
				break;
			}
			transaction.show(ownerMessageFragment);
			// An already-created message fragment is refreshed each time its tab is reopened.
			ownerMessageFragment.refreshData();
			break;
		case 1:
			shopImage.setImageResource(R.drawable.tab_shop_press);
			shopText.setTextColor(getResources().getColor(R.color.tab_selected));

			titleBar.setVisibility(View.VISIBLE);
			titleRightImage.setImageResource(R.drawable.shop_more);
			titleText.setText(R.string.tab_shop);
			titleText.setCompoundDrawables(null, null, null, null);
			searchLayout.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
			tab3MessageText.setVisibility(View.GONE);
			// The shop tab never shows the system-message badge, and UnreadCountTask also keeps it
			// hidden while currentTab is 1.
			systemMessageNumText.setVisibility(View.GONE);
			// Role 3, or role 2 with at most one organisation, gets VideoManageFragment; every
			// other role gets CameraFragment. Only the chosen fragment is created and shown.
			if (TgApplication.getCurrentUser().getRoleType() == 3
					|| (TgApplication.getCurrentUser().getRoleType() == 2 && TgApplication.getOrgansCount()<=1)){
				if (videoManageFragment == null) {
					videoManageFragment = new VideoManageFragment();
					transaction.add(R.id.id_content, videoManageFragment);
					break;
				}
				transaction.show(videoManageFragment);
			}else{
				if (cameraFragment == null) {
					cameraFragment = new CameraFragment();
					transaction.add(R.id.id_content, cameraFragment);
					break;
				} 
				transaction.show(cameraFragment);
			}
			
			break;
		case 2:
			searchImage.setImageResource(R.drawable.tab_search_press);
			searchText.setTextColor(getResources().getColor(R.color.tab_selected));

			titleBar.setVisibility(View.VISIBLE);
			titleRightImage.setImageResource(R.drawable.icon_message);
			titleText.setText(R.string.tab_search);
			titleText.setCompoundDrawables(null, null, null, null);
			searchLayout.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
			if (unreadSystemMessageCount > 0){
				systemMessageNumText.setVisibility(View.VISIBLE);
			}
			if (searchFragment == null) {
				searchFragment = new SearchFragment();
				transaction.add(R.id.id_content, searchFragment);
				break;
			}
			transaction.show(searchFragment);
			break;
			case 4:
				dataImage.setImageResource(R.drawable.tab_data_press);
				dataText.setTextColor(getResources().getColor(R.color.tab_selected));

				titleRightImage.setImageResource(R.drawable.icon_message);
				// The data tab hides the whole title bar.
				titleBar.setVisibility(View.GONE);
				titleText.setText(R.string.tab_data);
				titleText.setCompoundDrawables(null, null, null, null);
				searchLayout.setVisibility(View.GONE);
				titleText.setVisibility(View.VISIBLE);

				if (dataFragment == null) {
					dataFragment = new DataFragment();
					transaction.add(R.id.id_content, dataFragment);
				} else {
					transaction.show(dataFragment);
				}
				//a second tap within 200 ms reloads the data page
				if((System.currentTimeMillis() - lastTabClickTime) <= 200){
					if(dataFragment != null){
						LogUtil.d("click two");
						dataFragment.reload();
					}
				}
				// lastTabClickTime is updated only on this tab, so the 200 ms window is measured
				// between two taps on the data tab. Example: taps at t=1000 and t=1150 ms differ
				// by 150, so the second reloads; a third tap at t=1400 differs from 1150 by 250
				// and does not.
				lastTabClickTime = System.currentTimeMillis();

				break;
		default:
			break;

		}
		transaction.commit();
	}

	/**
	 * Hides every fragment created so far, including whichever of the camera and video-manage
	 * fragments is not in use, so only the chosen tab's fragment stays visible.
	 */
	private void hideAllFragments(FragmentTransaction transaction) {
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (ownerMessageFragment != null) {
			transaction.hide(ownerMessageFragment);
		}
		if (cameraFragment != null) {
			transaction.hide(cameraFragment);
		}
		if (videoManageFragment != null) {
			transaction.hide(videoManageFragment);
		}
		if (searchFragment != null) {
			transaction.hide(searchFragment);
		}
		if (dataFragment != null) {
			transaction.hide(dataFragment);
		}
	}

	private void resetTabImages() {
		homeImage.setImageResource(R.drawable.tab_home_normal);
		messageImage.setImageResource(R.drawable.tab_message_normal);
		shopImage.setImageResource(R.drawable.tab_shop_normal);
		searchImage.setImageResource(R.drawable.tab_search_normal);
		dataImage.setImageResource(R.drawable.tab_data_normal);

		homeText.setTextColor(getResources().getColor(R.color.tab_normal));
		messageText.setTextColor(getResources().getColor(R.color.tab_normal));
		shopText.setTextColor(getResources().getColor(R.color.tab_normal));
		searchText.setTextColor(getResources().getColor(R.color.tab_normal));
		dataText.setTextColor(getResources().getColor(R.color.tab_normal));

		// With no organisation chosen (id 0) the message tab is disabled and greyed out, so
		// tapping it cannot reach showTab(3).
		if (TgApplication.getOrganId() == 0){
			tabMessage.setEnabled(false);
			messageImage.setImageResource(R.drawable.tab_message_unable);
		}else{
			tabMessage.setEnabled(true);
			messageImage.setImageResource(R.drawable.tab_message_normal);
		}
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();

		switch (viewId) {
		case R.id.tab_home:
			showTab(0);
			break;
		case R.id.tab_data:
			showTab(4);
			break;
		case R.id.tab_message:
			showTab(3);
			break;
		case R.id.tab_shop:
			showTab(1);
			break;
		case R.id.tab_search:
			showTab(2);
			break;
		case R.id.iv_title_left: //设置界面
			startActivity(new Intent(this, SetActivity.class));
			break;
		case R.id.iv_title_right: //系统一跃式对话窗
			// On the shop tab, roles other than 3 get the drop-down popup, with the favourite
			// entry visible for role 20 or for role 2 with more than one organisation. Role 3 on
			// the shop tab, and any role on another tab, clears the unread badge and count and
			// opens the system message screen.
			if (currentTab == 1){
				if (TgApplication.getCurrentUser().getRoleType() != 3){
					if (TgApplication.getCurrentUser().getRoleType() == 20){
						favoriteText.setVisibility(View.VISIBLE);
					}else if (TgApplication.getCurrentUser().getRoleType() == 2 && TgApplication.getOrgansCount()>1){
						favoriteText.setVisibility(View.VISIBLE);
					}else{
						favoriteText.setVisibility(View.GONE);
					}
					popupWindow.showAsDropDown(titleRightImage);

					break;
				}else{
					systemMessageNumText.setVisibility(View.GONE);
					unreadSystemMessageCount = 0;

					startActivity(new Intent(this, SystemMessageActivity.class));
					break;
				}
			}
			systemMessageNumText.setVisibility(View.GONE);

			unreadSystemMessageCount = 0;
			startActivity(new Intent(this, SystemMessageActivity.class));
			break;
		case R.id.ll_search:
			startActivity(new Intent(this, SearchCustomerActivity.class));
			break;
		default:
			break;
		}
	}

	public void replaceFragment(JSONObject json){
		// Stores the JSON for getData and sets contentType: 1 when it has orgns (this wins if both
		// keys are present), 0 when it has ipc, 2 otherwise. Only the first two cases switch to
		// the home tab.
		LogUtil.i("json----"+ json.toString());
		jsonData = json.toString();
		if(json.has("orgns")){
			contentType = 1;
			showTab(0);
		}else if(json.has("ipc")){
			contentType = 0;
			showTab(0);
		}else{
			contentType = 2;
		}
	}
	
	public String getData(){
		return jsonData;
	}
	
	public int getType(){
		return contentType;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// The loops restart on the next scheduled Timer run, within about a second.
		resumeTimer();

		PreferencesHelper preferencesHelper = new PreferencesHelper(MainActivity.this);
		// The stored time is read before loadUnreadCount, so the background count compares against
		// the current value.
		lastSystemMessageTime = preferencesHelper.getLong("system_message_id_last_time", 0l);
		loadUnreadCount();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		pauseTimer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The receiver is registered in onCreate and only unregistered here. The timers are
		// cancelled here too.
		unregisterReceiver(messageReceiver);
		stopTimer();
		stopTimerMessage();
		stopTimerEvent();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are routed by the tab shown now, not by the screen that started the activity.
		// Tabs 2 and 4 get none, and any exception thrown by a fragment is caught and printed.
		try {
			if (currentTab == 0 && homeFragment !=null){
				// The home fragment only gets successful results for
				// REQUEST_CODE or REQUEST_CODE_REFRESH. Results from the shop tab go to its fragment
				// (favourites, request 0) and through the visit chain.
				if ((requestCode == REQUEST_CODE && resultCode == RESULT_OK) || (requestCode == REQUEST_CODE_REFRESH && resultCode == RESULT_OK)) {
					homeFragment.onActivityResult(requestCode, resultCode, data);
				}
			}else if (currentTab == 1) {
				// The shop tab passes every result to cameraFragment, if it exists, and then to
				// the visit chain, whatever the code.
				if (cameraFragment != null) {
					cameraFragment.onActivityResult(requestCode, resultCode, data);
				}
				setFindActivityResult(requestCode, resultCode, data);
			}else if (currentTab == 3 && ownerMessageFragment != null) {
				ownerMessageFragment.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * set activity result for find fragment.
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	private void setFindActivityResult(int requestCode, int resultCode,
			Intent data) {
		System.out.println("--setFindActivityResult--");
		
		// The visit chain: 1000 is a camera shot or 1001 a gallery pick, and either is cropped.
		// 1002 is a finished capture or 1003 a recorded video, and either leads to choosing the
		// store (REQUEST_CODE_SELECT_STORE). The store result then opens the create-visit screen.
		if(resultCode != Activity.RESULT_CANCELED){
			try {
				// Rebuilt the same way as in onCreate, so the checks below look at the file behind
				// tempImageUri.
				tempImagePath = FileUtils.getUserCachePath(TgApplication.getContext()) + "/temp.jpg";
				File f = new File(tempImagePath);
				// A camera result without the file on disk ends the chain with a tip; otherwise
				// tempImageUri goes to the crop screen with a size of 1600 by 900.
				if (requestCode == 1000) {
					if (!f.exists()) {
						ToolUtils.showTip(TgApplication.getContext(), R.string.get_photo_fail);
						return;
					}
					//裁剪图像
					FileUtils.openCROP(this, tempImageUri, 1600, 900);
				}
				// For an album pick the chosen file is first copied over tempImagePath, so both
				// photo sources continue with one path.
				if (requestCode == 1001 && data != null) {
					String path = FileUtils.getPathFromCursor(this, data);
					if (!FileUtils.copyFile(path, tempImagePath)) {
						ToolUtils.showTip(this, R.string.get_photo_fail);
						return;
					}
					FileUtils.openCROP(this, tempImageUri, 1600, 900);
				}
				
				if (requestCode == 1002) { //VEDIO录制保存完成
					// A 1002 result also checks the photo file at tempImagePath before asking for
					// the store.
					if (!f.exists()){
						ToolUtils.showTip(this, R.string.get_photo_fail);
						return;
					}
					//弹选VISIT 区域
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, ChooseEntranceStore.class);
					startActivityForResult(intent, ChooseEntranceStore.REQUEST_CODE_SELECT_STORE);

				}
				if (requestCode == 1003 && data != null) { //VEDIO录制保存完成
					videoPath = data.getStringExtra("videoPath");
					LogUtil.e("videoPath------" +videoPath );
					// An empty path means nothing was recorded, so no store is asked for.
					// CreateVisitEventActivity is also started with code 1003, so its results come
					// back through this branch too.
					if (!videoPath.equals("")){
						//弹选VISIT 区域
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, ChooseEntranceStore.class);
						startActivityForResult(intent, ChooseEntranceStore.REQUEST_CODE_SELECT_STORE);
					}
				}
				// The store screen's orgnId and entrance_store extras become an OrganizeInfo2 for
				// the create-visit screen. That screen gets either videoPath or tempImagePath
				// under the same extra key, chosen by visitShopType.
				if (requestCode == ChooseEntranceStore.REQUEST_CODE_SELECT_STORE && data != null) {
					OrganizeInfo2 organizeInfo2 = new OrganizeInfo2();
					organizeInfo2.setId(data.getIntExtra("orgnId", 0));
					organizeInfo2.setOrgnName(data.getStringExtra("entrance_store"));
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, CreateVisitEventActivity.class);
					if (visitShopType == 1){
						intent.putExtra("EXTRA_VISIT_SHOP_IMAGE_BITMAP", videoPath);
					}else{
						intent.putExtra("EXTRA_VISIT_SHOP_IMAGE_BITMAP", tempImagePath);
					}
					intent.putExtra("EXTRA_VISIT_SHOP_TYPE", visitShopType);
					intent.putExtra("EXTRA_VISIT_SHOP", organizeInfo2);
					startActivityForResult(intent, 1003);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// On the data tab, Back first steps back inside dataFragment for as long as it can.
		if (currentTab == 4 && dataFragment != null && dataFragment.canGoBack()){
			dataFragment.back();
			return true;
		}

		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// The launcher activity is resolved for every key, but it is used only for Back.
		final ResolveInfo res = getPackageManager().resolveActivity(intent, 0);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//back sends the app to the home screen instead of finishing it
			final ActivityInfo activity = res.activityInfo;
			final Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			home.setComponent(new ComponentName(activity.packageName, activity.name));
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Even if the launcher cannot be started, the key is consumed, so Back never falls
			// through to finishing this activity.
			try {
				startActivity(home);
			}
			catch (ActivityNotFoundException ex) {
				return true;
			}
			catch (SecurityException ex) {
				return true;
			}
		}  else {
			return super.onKeyDown(keyCode, event);
		} 
		 return true; 
	}

	@Override
	public void onClickCreateEvent() {
		showCreateEventDialog();
	}

	private void showCreateEventDialog() {
		// Rebinds all four buttons of the one bottom dialog each time it is shown. Photo and album
		// set visitShopType to 0 and come back through setFindActivityResult; video sets it to 1
		// and is started with request 1003.
		bottomDialog.setPositiveButton1(R.string.take_photo, new OnClickListener() {
			@Override
			public void onClick(View v) {
				visitShopType = 0;

				bottomDialog.dismiss();
				FileUtils.openCamera(MainActivity.this, tempImageUri);
			}
		});
		bottomDialog.setPositiveButton2(R.string.open_album, new OnClickListener() {
			@Override
			public void onClick(View v) {
				visitShopType = 0;

				bottomDialog.dismiss();
				FileUtils.openGallery(MainActivity.this);
			}
		});
		bottomDialog.setPositiveButton3(R.string.record_video, new OnClickListener() {
			@Override
			public void onClick(View v) {
				visitShopType = 1;

				bottomDialog.dismiss();
				Intent intent = new Intent(MainActivity.this, MediaRecoderAcitivity.class);
				startActivityForResult(intent, 1003);
			}
		});
		bottomDialog.setCancelButton(R.string.cancel,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						bottomDialog.dismiss();
					}
				});
		bottomDialog.show();
	}

	private void loadOwnerMessages(){
		// Always asks for page 1 with six items. FeedbackListTask rebuilds its list only for page
		// 1, and six new items is where the badge stops showing a number.
		OwnerMessageRequest request = new OwnerMessageRequest();
		request.setAccountId(TgApplication.getCurrentUser().getId());
		request.setPageNum(1);
		request.setPageSize(6);
		request.setClientType(0);

		new FeedbackListTask(request).execute();
	}

	private void loadVisitEvents() {
		new VisitEventTask().execute();
	}

	class FeedbackListTask extends AsyncTask<Void, Integer, String> {
		OwnerMessageRequest request;

		public FeedbackListTask(OwnerMessageRequest request) {
			this.request = request;
		}

		@Override
		protected String doInBackground(Void... params) {
			return HttpUtil.getFeedbackList(request);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A non-zero result code leaves both the list and the badge unchanged.
			if (!result.equals("")){
				try {
					JSONObject resultObj = new JSONObject(result);
					if (resultObj!=null){
						int stateCode = resultObj.optInt("result");
						if (stateCode==0){
							if (request.getPageNum()==1) {
								ownerMessages.clear();
								JSONArray array = resultObj.optJSONArray("recordList");
								for (int i = 0; array != null && i < array.length(); i++) {
									JSONObject obj = array.optJSONObject(i);

									MessageInfo messageInfo = new MessageInfo();
									messageInfo.setPlateNo(obj.optString("owner"));
									messageInfo.setContent(obj.optString("content"));
									messageInfo.setTime(obj.optString("time"));
									messageInfo.setId(obj.optInt("id"));
									ownerMessages.add(messageInfo);
								}
							}
							if (ownerMessages.size() > 0){
								long lastTime = preferences.getLong("owner_message_id_last_time", 0l);
								// Each message time is parsed with this pattern and compared with
								// owner_message_id_last_time. A time that fails to parse leaves
								// the calendar at the current time, so it counts as new whenever
								// the stored time lies in the past.
								SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								int count = 0;
								for (int i = 0; i < ownerMessages.size(); i++) {
									Calendar calendar = Calendar.getInstance();
									try {
										calendar.setTime(df.parse(ownerMessages.get(i).getTime()));
									} catch (ParseException e) {
										e.printStackTrace();
									}
									if (calendar.getTimeInMillis() - lastTime > 0) {
										count++;
									}
								}
								LogUtil.d("feedback message num " + count);
								// Badge: hidden for 0, the number for 1 to 5, and visible with
								// empty text for 6 or more, which with a page size of 6 means the
								// whole page is new.
								if (count==0){
									newMessageText.setVisibility(View.GONE);
								}else if (count < 6) {
									newMessageText.setVisibility(View.VISIBLE);
									newMessageText.setText(count + "");
								} else {
									newMessageText.setVisibility(View.VISIBLE);
									newMessageText.setText("");
								}
							}else{
								newMessageText.setVisibility(View.GONE);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fetches the latest events handled by the current user, page 0 with six items, and passes the
	 * count of those newer than event_message_id_last_time to the home fragment.
	 */
	private class VisitEventTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return executeInBackground(params);
		}

		@Override
		protected void onPostExecute(String result) {
			postResult(result);
		}

		protected String executeInBackground(String... params) {
			GetEventListRequest request = new GetEventListRequest();
			request.handlerId = TgApplication.getCurrentUser().getId() + "";
			request.accountId = "0";
			request.pageNum = 0;
			request.pageSize = 6;

			return HttpUtil.getEventList(request);
		}

		protected void postResult(String result) {
			super.onPostExecute(result);

			parseResult(result);
		}

		private void parseResult(String result) {
			try {
				JSONObject jsonObj = new JSONObject(result);

				int stateCode = jsonObj.optInt("result");

				// Only createTime is read from each record; it is all the count below uses.
				if (stateCode == 0) {
					List<VisitEvent> visitEventList = new ArrayList<VisitEvent>();

					JSONArray array = jsonObj.optJSONArray("recordList");
					for (int i = 0; array != null && i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						VisitEvent visitEventInfo = new VisitEvent();
						visitEventInfo.createTime = obj.optString("createTime");
						visitEventList.add(visitEventInfo);
					}

					// The list is replaced only after a successful parse, and an empty list leaves
					// the home fragment's count as it was.
					visitEvents.clear();
					visitEvents.addAll(visitEventList);

					if (visitEvents.size() > 0){
						long lastTime = preferences.getLong("event_message_id_last_time", 0l);
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						int count = 0;
						for (int i = 0; i < visitEvents.size(); i++) {
							Calendar calendar = Calendar.getInstance();
							try {
								calendar.setTime(df.parse(visitEvents.get(i).createTime));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							if (calendar.getTimeInMillis() - lastTime > 0){
								count ++;
							}
						}
						LogUtil.d("message num "+count);
						if (homeFragment != null) {
							homeFragment.setMessageNum(count);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * What codes posted by the timer threads, onCreate and onChooseOrgn; the handler maps each to
	 * a reload.
	 */
	private final int MESSAGE_REFRESH_STAT = 2;
	private final int MESSAGE_OWNER_MESSAGE = 20;
	private final int MESSAGE_EVENT_MESSAGE = 21;

	/**
	 * Created without an explicit looper while the activity is being constructed, so messages are
	 * handled on the main thread, where the AsyncTasks start and the views are touched.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		switch (msg.what) {
			case MESSAGE_REFRESH_STAT:
				if (homeFragment != null){
					homeFragment.getRepairTaskAnalysisStat();
				}
				break;
			case MESSAGE_OWNER_MESSAGE:
				// Owner messages and events are skipped for role 20, or while no organisation is
				// chosen, even when a timer posted them.
				if (TgApplication.getCurrentUser().getRoleType() != 20
						&& TgApplication.getOrganId() != 0){
					loadOwnerMessages();
				}
				break;
			case MESSAGE_EVENT_MESSAGE:
				if (TgApplication.getCurrentUser().getRoleType() != 20
						&& TgApplication.getOrganId() != 0){
					loadVisitEvents();
				}
				break;
				case MESSAGE_UPDATE_LIST:
					loadUnreadCount();
					break;
			}
		}
	};

	@Override
	public void onGetCarSuccess() {
		// Returns to the home tab and refreshes its statistics through the variant that shows a
		// dialog.
		showTab(0);
		if (homeFragment != null){
			homeFragment.getRepairTaskAnalysisStatWithDialog();
		}
	}

	/**
	 * Lets onChooseOrgn trigger the immediate owner-message and event loads only once, on the
	 * first call that finds an organisation.
	 */
	private boolean firstChooseOrgn = true;
	/**
	 * Organisation the current dataFragment was built for; onChooseOrgn compares against it to
	 * drop a data page that belongs to another organisation.
	 */
	private int lastOrganId = 0;
	@Override
	public void onChooseOrgn() {
		if (TgApplication.getCurrentUser().getRoleType() != 20){
			if (TgApplication.getCurrentUser().getRoleType() == 2 && TgApplication.getOrganId() == 0) {//门店权限
			}
		}
		// Mirrors resetTabImages: the message tab is usable only with an organisation chosen.
		if (TgApplication.getOrganId() == 0){
			tabMessage.setEnabled(false);
			messageImage.setImageResource(R.drawable.tab_message_unable);
		}else{
			tabMessage.setEnabled(true);
			messageImage.setImageResource(R.drawable.tab_message_normal);
			if (firstChooseOrgn){
				firstChooseOrgn = false;

				sendMessage(MESSAGE_OWNER_MESSAGE);
				sendMessage(MESSAGE_EVENT_MESSAGE);
			}
		}
		// With no data page yet there is nothing to drop, so the current id is simply recorded.
		if (dataFragment == null){
			lastOrganId = TgApplication.getOrganId();
		}
		// A data page for a different organisation is removed, so the next visit to tab 4 creates
		// a new one. While tab 4 is showing, the page is kept and lastOrganId is left alone, so a
		// later call removes it. Example: lastOrganId 5, new id 7, current tab 0: the page is
		// removed and lastOrganId becomes 7.
		if (dataFragment != null && lastOrganId != TgApplication.getOrganId() && (currentTab != 4)){
			lastOrganId = TgApplication.getOrganId();
			try {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.remove(dataFragment);
				transaction.commit();
				dataFragment = null;
				LogUtil.d("remove dataFragment");
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	private void loadUnreadCount(){
		new UnreadCountTask().execute();
	}

	/**
	 * Turns the broadcast into MESSAGE_UPDATE_LIST, so the recount starts from the handler.
	 */
	private class NotifiMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_NOTIFI_MESSAGE.equals(action)) {
				handler.sendEmptyMessage(MESSAGE_UPDATE_LIST);
			}
		}
	}

	/**
	 * Counts, in the background, the stored system messages whose time is later than
	 * lastSystemMessageTime, then shows or hides the badge after the task finishes.
	 */
	class UnreadCountTask extends AsyncTask<Void, Integer, String> {
		List<MessageEntity> messages = new ArrayList<MessageEntity>();

		@Override
		protected String doInBackground(Void... voids) {
			return executeInBackground(voids);
		}

		@Override
		protected void onPostExecute(String result) {
			postResult(result);
		}

		protected String executeInBackground(Void... voids) {

			messages.clear();

			messages= queryLocalMessages();

			unreadSystemMessageCount = 0;

			for (int i=0; i<messages.size(); i++){
				try {
					// time is parsed as a long and compared with lastSystemMessageTime; a value
					// that does not parse is skipped, not counted.
					long messageTime = Long.valueOf(messages.get(i).time);
					if (lastSystemMessageTime<messageTime){
						unreadSystemMessageCount ++;
					}
				}catch (NumberFormatException e){
					e.printStackTrace();
				}
			}

			// The return value carries nothing; the count travels through
			// unreadSystemMessageCount.
			return "";
		}

		protected void postResult(String result) {
			super.onPostExecute(result);

			// No badge on the shop tab. Example: 3 unread shows 3, and 6 or more shows three
			// middle dots.
			if (unreadSystemMessageCount>0&&currentTab!=1){
				if (unreadSystemMessageCount<6){
					systemMessageNumText.setText(unreadSystemMessageCount+"");
				}else{
					systemMessageNumText.setText("\u00b7\u00b7\u00b7");
				}
				systemMessageNumText.setVisibility(View.VISIBLE);
			}else{
				systemMessageNumText.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Reads all stored messages for the current account; it runs on the AsyncTask's background
	 * thread.
	 */
	private List<MessageEntity> queryLocalMessages(){
		return DatabaseStore.getInstance(this).getMessageList(TgApplication.getCurrentUser().getAccount());
	}

}
