package com.tencent.b.a.b;

import android.content.Context;
import android.util.Log;

public class c_2{

    public static a_2 a(Context context, String appId){
        // Defaults checkSignature to false.
        return a(context, appId, false);
    }

    public static a_2 a(Context context, String appId, boolean checkSignature){
        Log.d("MicroMsg.PaySdk.WXFactory", "createWXAPI, appId = " + appId + ", checkSignature = " + checkSignature);
        // Each call builds a new e_2; the appId is written to the debug log.
        return new e_2(context, appId, checkSignature);
    }
}
