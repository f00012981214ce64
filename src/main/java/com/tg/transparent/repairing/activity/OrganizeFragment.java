/*
 * Drives a drill-down browser over a tree of organizations, stores and cameras, shown as a row
 * list plus a horizontal breadcrumb menu. Each load (root, child organizations, or a store's
 * cameras) shows a loading dialog, runs an HTTP call on the shared thread pool, and posts the raw
 * reply to the handler as message 0 (organizations) or 4 (cameras). The handler parses the reply
 * into organizeList, adjusts nodeStack according to navigationState, and rebinds both adapters, so
 * callers must set currentNode and navigationState before starting a load. Taps either drill down,
 * collect stores or cameras in choose mode and return them to the host activity as a result, or
 * record a recent-view entry and open video playback for a camera.
 */
package com.tg.transparent.repairing.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.play.PlayVideoActivity;
import com.tg.transparent.repairing.adapter.OrganizeAdapter;
import com.tg.transparent.repairing.adapter.OrganizeMenuAdapter;
import com.tg.transparent.repairing.db.DatabaseHelper;
import com.tg.transparent.repairing.db.RecentDao;
import com.tg.transparent.repairing.entity.DeviceInfo2;
import com.tg.transparent.repairing.entity.DeviceNodeInfo;
import com.tg.transparent.repairing.entity.OrganizeInfo2;
import com.tg.transparent.repairing.entity.RecentInfo;
import com.tg.transparent.repairing.json.devicelist.DeviceInfo;
import com.tg.transparent.repairing.json.devicelist.GsonDeviceRoot;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.request.OrganInfoRequest;
import com.tg.transparent.repairing.utils.DefaultThreadPool;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.HorizontalListView;
import com.tg.transparent.repairing.view.MyListView;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备库导航Fragment
 * 
 */
public class OrganizeFragment extends Fragment {
    // 数据类型：门店
    public static final int NODE_TYPE_STORE = 0;
    // 数据类型：机构
    public static final int NODE_TYPE_ORGANIZE = 1;
    // 数据类型：摄像机
    public static final int NODE_TYPE_CAMERA = 2;

    // 模式：普通
    public static final int MODE_NORMAL = 0;
    // 模式：选择
    public static final int MODE_CHOOSE = 1;
    /**
     * Static, so the value is shared by every instance in the process; onCreate overwrites it from
     * the arguments, onDestroy resets it to MODE_NORMAL, and the tap handler reads it to decide
     * whether a store tap selects or drills in.
     */
    public static int mode = MODE_NORMAL;
    // 点击：普通点击
    public static final int CHOOSE_NORMAL = 0;
    // 点击：单选点击
    public static final int CHOOSE_SINGLE = 1;
    // 点击：多选点击
    public static final int CHOOSE_MULTIPLE = 2;
    /**
     * Only decides store taps when mode is MODE_CHOOSE, but camera taps test it whatever the mode;
     * CHOOSE_NORMAL in choose mode makes a store tap return that store at once.
     */
    private int chooseType = CHOOSE_NORMAL;

    // 返回结果：入口名称
    public static final String EXTRA_ENTRANCE_STORE = "entrance_store";
    // 返回结果：入口ID
    public static final String EXTRA_ORGAN_ID = "orgnId";
    // 返回结果：已选列表
    public static final String EXTRA_LOI = "loi";

    private Context context;
    private DatabaseHelper databaseHelper;

    // 摄像机列表视图
    private MyListView cameraListView;
    // 摄像机Adapter
    private OrganizeAdapter organizeAdapter;
    // 导航Menu
    private HorizontalListView organizeMenuListView;
    // Menu Adapter
    private OrganizeMenuAdapter organizeMenuAdapter;

    // 导航状态：向前向后
    private int navigationState;
    // 当前节点
    private DeviceNodeInfo currentNode;
    // 节点栈
    private Stack<DeviceNodeInfo> nodeStack = new Stack<DeviceNodeInfo>();

    // 加载框
    LoadingDialog loadingDialog;

    /**
     * Counts replies that arrived with navigationState 0; any push or pop resets it to zero.
     */
    private int retainCount = 0;

    // 选中的门店
    private OrganizeInfo2 chosenOrganize;

    // 是否需要刷新
    private boolean needRefresh;

    /**
     * Packs mode and choose type under the keys onCreate reads back, so they survive the framework
     * recreating the fragment through the empty constructor.
     */
    public static OrganizeFragment newInstance(int mode, int chooseType) {
        OrganizeFragment fragment = new OrganizeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        bundle.putInt("mode_choose_type", chooseType);
        fragment.setArguments(bundle);
        return fragment;
    }

    public OrganizeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    /**
     * Arguments are read before initData so the adapters and root node exist before onCreateView
     * binds them. A missing choose type defaults to CHOOSE_NORMAL, and a missing mode reads as 0,
     * which is MODE_NORMAL.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mode = getArguments().getInt("mode");
            chooseType = getArguments().getInt("mode_choose_type", CHOOSE_NORMAL);
        }
        initData();
    }

    /**
     * Once notiyf has been called, each resume clears the favorite check on every listed row and
     * rebinds the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            for (OrganizeInfo2 item : organizeList) {
                item.setFavChecked(false);
            }
            organizeAdapter.setLoi(organizeList);
            organizeAdapter.notifyData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_organize, container, false);
        initViews(view);
        return view;
    }

    /**
     * The root load starts only after the views exist, because the handler receiving the reply
     * writes to both adapters.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadRootOrganize();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Adapters are built here, before the views, so initViews can attach them. The HOME node
        // with parent 0 is the stack bottom: it backs breadcrumb position 0, is where popStack
        // stops for a root reload, and onBackPressed never pops it.
        organizeMenuAdapter = new OrganizeMenuAdapter(getActivity());

        organizeAdapter = new OrganizeAdapter(getActivity());

        databaseHelper = DatabaseHelper.getInstance(getActivity());

        currentNode = new DeviceNodeInfo();
        currentNode.setParent(0);
        currentNode.setSubType(NODE_TYPE_ORGANIZE);
        currentNode.setName("HOME");

        nodeStack.push(currentNode);

    }

    public DeviceNodeInfo getCurrentNode() {
        return currentNode;
    }

    /**
     * Marks the list for a reset of favorite checks on the next onResume.
     */
    public void notiyf() {
        needRefresh = true;
    }

    /**
     * 初始化控件
     * 
     * @param view
     */
    private void initViews(View view) {

        // Taps are dispatched on the row's orgnType: organizations drill into child organizations,
        // stores depend on mode and chooseType, cameras are either collected for multiple choice
        // or opened for playback.
        cameraListView = (MyListView) view.findViewById(R.id.lv_camera_list);
        cameraListView.setAdapter(organizeAdapter);
        cameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.i("position=----" + position + " size---" + organizeList.size());
                // Clears any single-choice highlight first; a single-choice store tap re-selects
                // its own position below.
                organizeAdapter.chooseItem(-1);
                if (position <= organizeList.size() - 1) {
                    OrganizeInfo2 organize = organizeList.get(position);
                    if (organize.getOrgnType() == OrganizeFragment.NODE_TYPE_ORGANIZE) {
                        // currentNode is replaced before the request so that pushStack adds it to
                        // the breadcrumb when the reply arrives; state 1 tells updateDeviceTree to
                        // push.
                        currentNode = new DeviceNodeInfo();
                        currentNode.setParent(organize.getId());
                        currentNode.setName(organize.getOrgnName());
                        currentNode.setSubType(OrganizeFragment.NODE_TYPE_ORGANIZE);
                        navigationState = 1;
                        getSubNode(organize.getId(), 0);

                    } else if (organize.getOrgnType() == OrganizeFragment.NODE_TYPE_STORE) {
                        if (mode == MODE_CHOOSE) {
                            if (chooseType == CHOOSE_SINGLE) {
                                // Only highlights the row; clickSure later returns it.
                                organizeAdapter.chooseItem(position);

                            } else if (chooseType == CHOOSE_MULTIPLE) {
                                // Drills into the store's cameras, marking the node as a camera
                                // level so a breadcrumb tap reloads it through
                                // getCameraByOrganize.
                                currentNode = new DeviceNodeInfo();
                                currentNode.setParent(organize.getId());
                                currentNode.setName(organize.getOrgnName());
                                currentNode.setSubType(OrganizeFragment.NODE_TYPE_CAMERA);
                                navigationState = 1;

                                // Kept so each camera tapped afterwards can take this store's
                                // name.
                                chosenOrganize = organize;

                                getCameraByOrganize(organize.getId());
                            } else {
                                // With CHOOSE_NORMAL in choose mode, the store's id and name go
                                // back to the caller and the activity closes.
                                Intent intent = new Intent();
                                intent.putExtra(EXTRA_ORGAN_ID, organize.getId());
                                intent.putExtra(EXTRA_ENTRANCE_STORE, organize.getOrgnName());
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            }
                        } else {
                            // Normal mode drills into the store exactly as multiple choice does,
                            // including setting chosenOrganize.
                            currentNode = new DeviceNodeInfo();
                            currentNode.setParent(organize.getId());
                            currentNode.setName(organize.getOrgnName());
                            currentNode.setSubType(OrganizeFragment.NODE_TYPE_CAMERA);
                            navigationState = 1;

                            chosenOrganize = organize;

                            getCameraByOrganize(organize.getId());
                        }
                    } else if (organize.getOrgnType() == OrganizeFragment.NODE_TYPE_CAMERA) {
                        if (chooseType == CHOOSE_MULTIPLE) {
                            // The camera's name is overwritten with the store name before it
                            // enters the chosen list, so results carry the store name; the
                            // listener gets the adapter's whole chosen list after every tap.
                            organize.setOrgnName(chosenOrganize.getOrgnName());
                            organizeAdapter.setChooseLoi(organize);
                            if (chooseMultipleListener != null) {
                                chooseMultipleListener.onChooseMultiple(organizeAdapter.getChooseLoi());
                            }
                        } else {
                            // Camera rows come from parseDeviceListJson, which fills organizeList
                            // with DeviceInfo objects, so this check holds for them.
                            if (organize instanceof DeviceInfo) {
                                DeviceInfo deviceInfo = (DeviceInfo) organize;
                                // A recent-view row is stored before playback; parentId is
                                // currentNode's parent, which is the store id set when the store
                                // or its breadcrumb entry was tapped, and account is the current
                                // user's name.
                                RecentInfo info = new RecentInfo();
                                info.setSerialNum(deviceInfo.getSerialNum());
                                info.setName(deviceInfo.getDeviceName());
                                SimpleDateFormat dateFormat = new SimpleDateFormat(
                                        "yyyy-MM-dd HH:mm:ss");
                                info.setTime(dateFormat.format(new Date()));
                                info.setParentId(currentNode.getParent());
                                info.setNid(deviceInfo.getNid());
                                info.setCid(deviceInfo.getCid());
                                info.setAccount(TgApplication.getCurrentUser().getAccName());

                                RecentDao.addRecentStore(databaseHelper, info);

                                // Playback gets a DeviceInfo2 with task status 0 whose online flag
                                // is true only when the device's online string equals yes.
                                DeviceInfo2 deviceInfo2 = new DeviceInfo2();
                                deviceInfo2.setTaskStatus(0);
                                deviceInfo2.setIpcId(deviceInfo.getNid());
                                deviceInfo2.setcId(deviceInfo.getCid());
                                deviceInfo2.setOnline(deviceInfo.getOnline().equals("yes") ? true
                                        : false);
                                deviceInfo2.setDeviceName(deviceInfo.getDeviceName());

                                openPlayVideo(deviceInfo2);
                            }
                        }
                    }
                }
            }

        });

        organizeMenuListView = (HorizontalListView) view.findViewById(R.id.hlv_organize_menu);
        organizeMenuListView.setAdapter(organizeMenuAdapter);
        organizeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes nodeStack directly, since the menu adapter is fed that stack.
                // Position 0 is HOME, reloaded as the root with a pop back to it; deeper positions
                // reload that node's level.
                currentNode = nodeStack.get(position);
                if (position == 0) {
                    navigationState = -1;
                    // 根机构
                    loadRootOrganize();
                } else {
                    stackToCurrentPosition(currentNode.getParent());
                }

            }

        });
    }

    private void openPlayVideo(DeviceInfo2 deviceInfo2) {
        Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
        intent.putExtra("deviceInfo", deviceInfo2);
        startActivity(intent);

    }

    /**
     * Every load calls this before queuing its task; the handler dismisses it on any reply, even
     * an empty one.
     */
    public void showDialog(String content) {
        loadingDialog = LoadingDialog.getInstance(getActivity(), content);
        loadingDialog.show();
    }

    public void dissmissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Returns the single-choice store. With no valid chosen position, the result is id 0 labelled
     * with the all_store string.
     */
    public void clickSure() {
        int position = organizeAdapter.getChoosePosition();
        if (position >= 0 && position < organizeList.size()) {
            OrganizeInfo2 organize = organizeList.get(position);
            if (organize != null) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_ORGAN_ID, organize.getId());
                intent.putExtra(EXTRA_ENTRANCE_STORE, organize.getOrgnName());
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_ORGAN_ID, 0);
            intent.putExtra(EXTRA_ENTRANCE_STORE, getString(R.string.all_store));
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * Finishes only when at least one camera was chosen; otherwise nothing happens. The cast needs
     * the adapter's list to be serializable at runtime, or it throws ClassCastException.
     */
    public void clickSureMultiple() {
        if (organizeAdapter.getChooseLoi().size() > 0) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable(EXTRA_LOI, (Serializable) organizeAdapter.getChooseLoi());
            intent.putExtras(bundle);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * 更新设备树
     */
    public void updateDeviceTree() {
        // Called by the handler after each parse to sync the breadcrumb with what was loaded.
        // Example: stack [HOME]; tapping organization 5 sets currentNode parent 5 and state 1, so
        // the reply pushes it, giving [HOME, 5]; a later HOME breadcrumb tap sets state -1 and the
        // reply pops back to [HOME]. State 0, the initial value, leaves the stack as it is, which
        // is the case for the first root load.
        if (navigationState == 1) {
            pushStack();
            retainCount = 0;
        } else if (navigationState == -1) {
            popStack();
            retainCount = 0;
        } else if (navigationState == 0) {
            retainCount++;
        }
    }

    /**
     * 出栈
     */
    public void popStack() {
        // Pops until the top node has the same parent id as currentNode, leaving the target level
        // on top; if no node matches, every node is popped.
        final int parent = currentNode.getParent();
        while (!nodeStack.empty()) {
            if (parent == nodeStack.peek().getParent()) {
                break;
            } else {
                nodeStack.pop();
            }
        }
    }

    /**
     * 入栈
     */
    public void pushStack() {
        // Pushes unless the top already has the same parent id, so reloading the level already
        // shown does not duplicate it in the breadcrumb. Needs a non-empty stack, since Stack.peek
        // throws EmptyStackException on an empty one.
        final int parent = currentNode.getParent();
        if (nodeStack.peek().getParent() != parent) {
            nodeStack.push(currentNode);
        }
    }

    /**
     * Finds the first stack node with this parent id, sets state -1 so the reply pops back to it,
     * and reloads by its subtype: organization levels through getSubNode, store levels through
     * getCameraByOrganize. With no match nothing loads.
     */
    public void stackToCurrentPosition(int parent) {
        for (int i = 0; i < nodeStack.size(); i++) {
            if (parent == nodeStack.get(i).getParent()) {
                navigationState = -1;
                DeviceNodeInfo node = nodeStack.get(i);
                if (node.getSubType() == OrganizeFragment.NODE_TYPE_ORGANIZE) {
                    getSubNode(parent, 0);
                } else if (node.getSubType() == OrganizeFragment.NODE_TYPE_CAMERA) {
                    getCameraByOrganize(parent);
                }
                break;
            }
        }

    }

    /**
     * A Handler built with no looper binds to the thread that constructs the fragment, normally
     * the main thread, so parsing and adapter updates run there. The dialog is dismissed first for
     * every message, so it closes even when the reply is empty.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            dissmissDialog();
            String result;
            switch (msg.what) {
                case 0:
                    result = (String) msg.obj;
                    if (msg.obj == null || msg.obj.equals("")) {
                        ToolUtils.showTip(getActivity(), R.string.network_exception);
                        return;
                    }
                    // Order matters: the list is parsed before updateDeviceTree, and the stack is
                    // changed before setHeaderNodes so the breadcrumb shows the new level.
                    parseOrganizeInfo(result);
                    updateDeviceTree();
                    displayedList = organizeList;
                    organizeAdapter.setLoi(organizeList);
                    organizeAdapter.notifyData();
                    organizeMenuAdapter.setHeaderNodes(nodeStack);
                    break;

                // Camera list reply posted by CameraByOrganizeTask.
                case 4:
                    result = (String) msg.obj;
                    if (TextUtils.isEmpty(result)) {
                        ToolUtils.showTip(getActivity(), R.string.network_exception);
                        return;
                    }
                    parseDeviceListJson(result);
                    updateDeviceTree();
                    displayedList = organizeList;
                    organizeAdapter.setLoi(organizeList);
                    organizeMenuAdapter.setHeaderNodes(nodeStack);
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Fetches a store's cameras for the current user off the main thread and posts the raw body as
     * message 4; a null or empty body turns into a network error tip.
     */
    class CameraByOrganizeTask implements Runnable {

        int organId;

        public CameraByOrganizeTask(int organId) {
            super();
            this.organId = organId;
        }

        @Override
        public void run() {
            String result = HttpUtil.getCameraByOrganize(organId, TgApplication.getCurrentUser()
                    .getId());
            LogUtil.i("get organize result : " + result);
            Message message = Message.obtain();
            message.what = 4;
            message.obj = result;
            handler.sendMessage(message);
        }
    }

    /**
     * Shows the dialog, then queues the fetch; currentNode and navigationState must already be set
     * for the reply.
     */
    public void getCameraByOrganize(int organId) {
        showDialog(getString(R.string.loading));
        DefaultThreadPool.getInstance().execute(new CameraByOrganizeTask(organId));
    }

    /**
     * 获取下级导航信息
     * 
     * @param parent
     * @param accountId
     */
    public void getSubNode(int parent, int accountId) {
        // Requests the child organizations of parent for the current user, with both ids sent as
        // strings.
        showDialog(getString(R.string.loading));

        OrganInfoRequest organInfoRequest = new OrganInfoRequest();
        organInfoRequest.setBindAccId("" + TgApplication.getCurrentUser().getId());
        organInfoRequest.setOrgnParentId("" + parent);
        organInfoRequest.setIsParentsLimit(1);

        DefaultThreadPool.getInstance().execute(new OrganInfoThread(organInfoRequest));
    }

    /**
     * 加载根机构信息
     */
    private void loadRootOrganize() {
        // Same request as getSubNode with parent id 0, which names the first-level entry
        // organizations.
        showDialog(getString(R.string.loading));

        OrganInfoRequest organInfoRequest = new OrganInfoRequest();
        organInfoRequest.setBindAccId("" + TgApplication.getCurrentUser().getId());
        organInfoRequest.setIsParentsLimit(1);
        organInfoRequest.setOrgnParentId("0");// 一级入口机构

        DefaultThreadPool.getInstance().execute(new OrganInfoThread(organInfoRequest));
    }

    /**
     * Holds the rows of the level shown, read by position in the tap handlers and clickSure.
     * parseOrganizeInfo refills this same list, while parseDeviceListJson replaces it with a new
     * one.
     */
    private List<OrganizeInfo2> organizeList = new ArrayList<OrganizeInfo2>();
    private List<OrganizeInfo2> displayedList = new ArrayList<OrganizeInfo2>();

    /**
     * Although it extends Thread, it is handed to the pool's execute as a Runnable, and the pool
     * runs its run method; the reply goes back as message 0.
     */
    class OrganInfoThread extends Thread {
        OrganInfoRequest request;

        public OrganInfoThread(OrganInfoRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            super.run();
            String result = HttpUtil.getOrganInfo(request);
            LogUtil.i("get organize result : " + result);
            Message message = Message.obtain();
            message.what = 0;
            message.obj = result;
            handler.sendMessage(message);
        }

    }

    /**
     * 解析设备列表Json
     * 
     */
    public void parseDeviceListJson(String data) {
        // Builds a fresh camera list, tagging each device NODE_TYPE_CAMERA so taps treat it as a
        // camera and skipping devices whose userHideDevId is non-zero. On any exception the trace
        // is printed and organizeList keeps whatever it holds then: the old list if the failure
        // comes before the new list is assigned, otherwise the partial new one.
        try {
            Gson gson = new Gson();
            GsonDeviceRoot gsonDeviceRoot = gson.fromJson(data, GsonDeviceRoot.class);
            List<DeviceInfo> infoList = gsonDeviceRoot.getRecordList();
            organizeList = new ArrayList<OrganizeInfo2>();
            if (infoList != null) {
                for (int i = 0; i < infoList.size(); i++) {
                    DeviceInfo deviceInfo = infoList.get(i);
                    deviceInfo.setOrgnType(OrganizeFragment.NODE_TYPE_CAMERA);
                    if (deviceInfo.getUserHideDevId() == 0) {
                        // Adding at index size appends, so server order is kept.
                        organizeList.add(organizeList.size(), infoList.get(i));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Resets the static mode so a later instance created without arguments starts in normal mode.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mode = MODE_NORMAL;
    }

    /**
     * Parses msg.recordList into OrganizeInfo2 rows, clearing and refilling organizeList. Every
     * field but manageAuth uses a throwing getter, so one missing or mistyped key stops parsing
     * with the rows read so far kept; a missing manageAuth becomes 0. A null body leaves the list
     * untouched.
     */
    public void parseOrganizeInfo(String data) {
        if (data != null) {
            LogUtil.i("data---result-------" + data);
            try {
                JSONObject json = new JSONObject(data);
                JSONObject msg = json.getJSONObject("msg");
                if (msg != null) {
                    JSONArray jsonArray = msg.getJSONArray("recordList");
                    if (jsonArray != null) {
                        organizeList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            OrganizeInfo2 organizeInfo = new OrganizeInfo2();
                            organizeInfo.setId(object.getInt("id"));
                            organizeInfo.setOrgnName(object.getString("orgnName"));
                            organizeInfo.setOrgnParent(object.getInt("orgnParent"));
                            organizeInfo.setOrgnType(object.getInt("orgnType"));
                            organizeInfo.setAccountId(object.getInt("accountId"));
                            organizeInfo.setOrgnDesc(object.getString("orgnDesc"));
                            organizeInfo.setOrgnParentName(object.getString("orgnParentName"));
                            organizeInfo.setOrderAccName(object.getString("orderAccName"));
                            organizeInfo.setBindAccountId(object.getString("bindAccountId"));
                            organizeInfo.setContactPerson(object.getString("contactPerson"));
                            organizeInfo.setContactPhone(object.getString("contactPhone"));
                            organizeInfo.setServicePhone(object.getString("servicePhone"));
                            organizeInfo.setPolicePhone(object.getString("policePhone"));
                            organizeInfo.setGovernmentPhone(object.getString("governmentPhone"));
                            organizeInfo.setOrgnLalo(object.getString("orgnLalo"));
                            organizeInfo.setOrgnLevel(object.getInt("orgnLevel"));
                            organizeInfo.setManageAuth(object.optInt("manageAuth"));
                            organizeList.add(organizeInfo);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false when it handled back by moving up one level, true at HOME so the host can go
     * back itself. Example: [HOME, A, B] pops B, makes A current and reloads A's children with
     * state -1; [HOME, A] pops to HOME and reloads the root.
     */
    public boolean onBackPressed() {
        boolean flag = true;
        if (nodeStack.size() > 1) {
            nodeStack.pop();
            currentNode = nodeStack.peek();
            navigationState = -1;
            if (nodeStack.size() == 1) {
                loadRootOrganize();
            } else {
                getSubNode(currentNode.getParent(), 0);
            }
            flag = false;
        } else {
            flag = true;
        }

        return flag;
    }

    /**
     * 多选回调
     */
    interface OnChooseMultipleListener {
        /**
         * 已选中的机构
         * 
         * @param loi 已选中的机构
         */
        public void onChooseMultiple(List<OrganizeInfo2> loi);
    }

    /**
     * Called after each camera tap in multiple choice; while null, taps still collect cameras
     * without notifying anyone.
     */
    private OnChooseMultipleListener chooseMultipleListener = null;

    /**
     * 设置多选回调
     * 
     * @param listener
     */
    public void setOnChooseMultiple(OnChooseMultipleListener listener) {
        this.chooseMultipleListener = listener;
    }
}
