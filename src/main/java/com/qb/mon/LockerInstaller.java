package com.qb.mon;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.a.b.c.f.g.ekm.LockerActivity;

import kotlin.jvm.functions.Function0;

/** Opens the lock screen when the screen goes off and the condition holds. */
public class LockerInstaller {
    private final Context context;
    private Function0<Boolean> condition;

    public LockerInstaller(Context context) {
        this.context = context;
    }

    public LockerInstaller setCondition(Function0<Boolean> condition) {
        this.condition = condition;
        return this;
    }

    public void install(Application application) {
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())
                        && (condition == null || condition.invoke())) {
                    Intent locker = new Intent(context, LockerActivity.class);
                    locker.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    context.startActivity(locker);
                }
            }
        }, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }
}
