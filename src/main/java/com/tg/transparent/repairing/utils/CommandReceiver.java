/*
 * Handles broadcasts addressed to this app. When the account has logged in elsewhere and the
 * broadcast names this package, it logs the user out and reopens the login screen with a flag
 * saying why. The call-request action is accepted and ignored.
 */
package com.tg.transparent.repairing.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tg.transparent.repairing.activity.LoginActivity;
import com.zentalix.yuanjian.family.Utils.PersonManager;

public class CommandReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action.equals("action_account_login_in_other_place")){
            String loginPackageName = intent.getStringExtra("package_name");
            // Only acts when the broadcast's package_name extra equals this app's package name.
            if(context.getPackageName().equals(loginPackageName)){
                PersonManager.getPersonManager().doLogout(null);
                Intent loginIntent = new Intent(context, LoginActivity.class);
                // A receiver's context is not an Activity, so NEW_TASK is needed to start one;
                // CLEAR_TOP drops screens above an existing login activity.
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The login screen can read this boolean to tell this case apart from a normal
                // launch.
                loginIntent.putExtra(Constants.MSG_LOGIN_IN_OTHER_PLACE, true);
                context.startActivity(loginIntent);
            }
        }else if(action.equals("action_receive_call_request")){
        }
    }
}
