// Stand-in for the Umeng common SDK's UMConfigure: the OAID is derived from the device's ANDROID_ID.
package com.umeng.commonsdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.umeng.commonsdk.listener.OnGetOaidListener;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class UMConfigure {

    /** Answers at once with a UUID made from ANDROID_ID (the build fingerprint when that is unset). */
    public static void getOaid(Context context, OnGetOaidListener listener) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = Build.FINGERPRINT;
        }
        listener.onGetOaid(UUID.nameUUIDFromBytes(("oaid:" + id).getBytes(StandardCharsets.UTF_8)).toString());
    }
}
