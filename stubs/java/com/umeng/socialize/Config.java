// Stand-in for Umeng share's Config: whether the share SDK writes its debug log.
package com.umeng.socialize;

public class Config {

    public static boolean DEBUG = false;
}
