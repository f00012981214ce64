/*
 * Handles JPush broadcasts by first parsing the extras JSON of each intent to get a msgType. A
 * received notification is then saved to the local message database, and the screen currently on
 * top is told about it. An opened notification is cleared and reported back to JPush. It is then
 * routed to the system message list, to the login screen, or nowhere, based on the static
 * LoginActivity.isLoginSuccess flag and the simple name of the top activity. Any exception is
 * caught in onReceive and only printed.
 */
package com.tg.transparent.repairing.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.tg.transparent.repairing.activity.LoginActivity;
import com.tg.transparent.repairing.activity.MainActivity;
import com.tg.transparent.repairing.activity.SystemMessageActivity;
import com.tg.transparent.repairing.db.DatabaseStore;
import com.tg.transparent.repairing.entity.MessageEntity;
import com.tg.transparent.repairing.entity.VisitEvent;
import com.tg.transparent.repairing.utils.PreferencesHelper;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

    /**
     * These msgType values are compared against the extras JSON. A value of 4 attaches a
     * VisitEvent when the message is saved, and 8 opens the system message list when a logged-in
     * user taps the notification.
     */
    public static final int MSG_EVENT = 4;
    public static final int MSG_SYSTEM = 8;

    @Override
    public void onReceive(Context context, Intent intent) {

        // The catch-all below also absorbs a null extras bundle or extras that are not valid JSON.
        // In either case neither branch runs.
        try {
            Bundle bundle = intent.getExtras();
            int notifId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            LogUtil.i(String.format("广播-->%s", intent.getAction()));
            PreferencesHelper helper = new PreferencesHelper(context);
            String content = bundle.getString(JPushInterface.EXTRA_EXTRA);
            LogUtil.e("extra " + content);
            JSONObject jsonObject = new JSONObject(content);
            // optInt gives 0 when msgType is missing or not numeric. Such messages are still saved
            // but match no case in either switch.
            int msgType = jsonObject.optInt("msgType");
            if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                saveReceivedMessage(bundle, helper, notifId, msgType, jsonObject, context);
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                handleOpenedNotification(bundle, context, notifId, msgType, jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收推送消息 存入数据库
     */
    private void saveReceivedMessage(Bundle bundle, PreferencesHelper helper, int notifId, int msgType, JSONObject jsonObject, Context context) {
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        String message = bundle.getString(JPushInterface.EXTRA_ALERT);
        // Reads the account last stored under the "lately_account" preference key and tags the
        // message with it.
        String account = helper.getString("lately_account");
        String activtyString = ToolUtils.getTopActivity(context);
        MessageEntity entity = new MessageEntity();
        entity.account = account;
        entity.title = title;
        entity.content = message;
        entity.time = String.valueOf(System.currentTimeMillis());
        entity.msgId = notifId;
        entity.type = msgType;
        switch (msgType) {
            case MSG_EVENT:
                VisitEvent visitEvent = new VisitEvent();
                // eventId falls back to 0 when absent, and eventType is always 1 for events built
                // here.
                visitEvent.id = jsonObject.optInt("eventId");
                visitEvent.eventType = 1;
                entity.msgObject = visitEvent;
                break;
        }

        // The row is written before any refresh broadcast goes out. The screen check uses the top
        // activity read earlier, and a null name sends nothing.
        DatabaseStore.getInstance(context).addMessage(entity);
        if (activtyString != null && activtyString.equals(SystemMessageActivity.class.getSimpleName())) {//如果当前位于信息列表界面
            context.sendBroadcast(new Intent("com.tg.transparent.repairing.NOTIFI_MESSAGE"));
        }
        if (activtyString != null && activtyString.equals(MainActivity.class.getSimpleName())) {//如果当前位于主页
            context.sendBroadcast(new Intent("com.tg.transparent.repairing.MAIN_NOTIFI_MESSAGE"));
        }
    }

    /**
     * 当点击通知栏任意位置，或在点击动作列表中的动作，提示消息栏中的消息才会消失，发送ACTION_NOTIFICATION_OPENED广播
     */
    private void handleOpenedNotification(Bundle bundle, Context context, int notifId, int msgType, JSONObject jsonObject) {
        String activityString = ToolUtils.getTopActivity(context);
        // The notification is removed and the open is reported before routing, so this happens
        // whether or not any screen is started.
        JPushInterface.clearNotificationById(context, notifId);
        JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));

        if (LoginActivity.isLoginSuccess) {
            LogUtil.d("接收到告警通知,当前已登录");
            switch (msgType) {
                case MSG_SYSTEM:
                    Intent SystemMsgIntent = new Intent(context, SystemMessageActivity.class);
                    // A receiver context has no task of its own, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    SystemMsgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(SystemMsgIntent);
                    break;
            }
        } else if (activityString != null && activityString.equals(LoginActivity.class.getSimpleName())) {
            LogUtil.i("当前在登录页面");
        } else {
            Intent loginIntent = new Intent(context, LoginActivity.class);
            // CLEAR_TOP removes any activities above an existing LoginActivity in its task rather
            // than stacking a new one.
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(loginIntent);
        }
    }
}
