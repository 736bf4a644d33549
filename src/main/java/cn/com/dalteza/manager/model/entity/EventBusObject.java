/*
 * Wraps one event for EventBus: a string key names the event, and an optional payload object, an
 * int type and an int id travel with it. Each constructor sets the key plus one combination of the
 * other fields. There are no setters, so an instance cannot change after construction. Receivers
 * tell events apart by comparing getKey() with the string constants in the nested Key class.
 */
package cn.com.dalteza.manager.model.entity;

/**
 * 使用EventBus来传递事件的封装
 */
public class EventBusObject {

    private String key;
    private Object object;
    /**
     * Left at 0 by the key-only and key-plus-object constructors.
     */
    private int type;
    /**
     * Starts at -1, so only the three-argument constructor gives a real id; every other
     * constructor leaves -1, which stays distinct from a real id of 0.
     */
    private int id = -1;

    /**
     * The constant sits on the left of equals, so a message with a null key compares false instead
     * of throwing NullPointerException.
     */
    public void onEvent(EventBusObject msg) {
        if (Key.EVENT_STATE_USER_LOGIN.equals(msg.getKey())) {

        }
    }

    /* 在UI线程执行 */
    public void onEventMainThread(EventBusObject msg) {
        if (Key.EVENT_STATE_USER_LOGIN.equals(msg.getKey())) {

        }
    }

    /* 在后台线程执行 */
    public void onEventBackgroundThread(EventBusObject msg) {
        if (Key.EVENT_STATE_USER_LOGIN.equals(msg.getKey())) {

        }
    }

    public EventBusObject(String key) {
        this.key = key;
    }

    public EventBusObject(String key, int type) {
        this.key = key;
        this.type = type;
    }

    public EventBusObject(String key, int type, int id) {
        this.key = key;
        this.type = type;
        this.id = id;
    }

    /**
     * Carries a payload with the key; type stays 0 and id stays -1 here.
     */
    public EventBusObject(String key, Object object) {
        this.key = key;
        this.object = object;
    }

    public String getKey() {
        return key;
    }

    public Object getObject() {
        return object;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    /**
     * Each constant's value equals its own name, so a key seen in a log or debugger maps straight
     * back to the constant.
     */
    public static class Key {

        public static final String EVENT_STATE_APP_LOGIN_UPGRADE = "EVENT_STATE_APP_LOGIN_UPGRADE";

        /* 接收到Push消息 */
        public static final String EVENT_STATE_PUSH_MESSAGE = "EVENT_STATE_PUSH_MESSAGE";

        public static final String EVENT_STATE_RED_DOT_STATE = "EVENT_STATE_RED_DOT_STATE";

        public static final String EVENT_STATE_SIGN_CONVERT_STATE = "EVENT_STATE_SIGN_CONVERT_STATE";

        /* 获取签到状态 */
        public static final String EVENT_STATE_SIGN_IN_STATE = "EVENT_STATE_SIGN_IN_STATE";

        public static final String EVENT_STATE_SIGN_OUT_STATE = "EVENT_STATE_SIGN_OUT_STATE";

        public static final String EVENT_STATE_MESSAGE_ADD_CHANGE = "EVENT_STATE_MESSAGE_ADD_CHANGE";

        public static final String EVENT_STATE_MESSAGE_COUNT_CHANGE = "EVENT_STATE_MESSAGE_COUNT_CHANGE";

        public static final String EVENT_STATE_MESSAGE_PUSH_CHANGE = "EVENT_STATE_MESSAGE_PUSH_CHANGE";

        public static final String EVENT_STATE_MSG_UNREAD_CHANGE = "EVENT_STATE_MSG_UNREAD_CHANGE";

        /* 用户详情信息变更 */
        public static final String EVENT_STATE_USER_INFO_CHANGE = "EVENT_STATE_USER_INFO_CHANGE";

        public static final String EVENT_STATE_LOAD_IMAGE = "EVENT_STATE_LOAD_IMAGE";

        public static final String EVENT_STATE_USER_LOGIN = "EVENT_STATE_USER_LOGIN";

        public static final String EVENT_STATE_USER_LOGIN_FAILURE = "EVENT_STATE_USER_LOGIN_FAILURE";

        public static final String EVENT_STATE_USER_LOGIN_FAILURE_FORCE = "EVENT_STATE_USER_LOGIN_FAILURE_FORCE";

        public static final String EVENT_STATE_USER_EXIT = "EVENT_STATE_USER_EXIT";

        public static final String EVENT_STATE_SETTING_IMAGE_CHANGE = "EVENT_STATE_SETTING_IMAGE_CHANGE";

        public static final String EVENT_STATE_HOME_TAB_CONTENT_CHANGE = "EVENT_STATE_HOME_TAB_CONTENT_CHANGE";

        public static final String EVENT_STATE_HOME_TAB_ITEM_CHANGE = "EVENT_STATE_HOME_TAB_ITEM_CHANGE";

    }
}
