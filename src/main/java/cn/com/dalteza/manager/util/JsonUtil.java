/*
 * Serializes and parses JSON with fastjson. Gson's TypeToken serves only to capture generic types
 * such as List<String>, which are passed to fastjson's parseObject overload that takes a Type.
 * toJsonArray builds a string array by hand without either library.
 */
package cn.com.dalteza.manager.util;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JsonUtil {

    ///--序列化-JSON---------------------------------------------------------------------------------

    /**
     * 将任意实体转成Json
     *
     * @param o 实体
     * @return json
     */
    public static String toJson(Object o) {
        // Accepts any object, including collections and maps; fastjson decides which properties
        // are written.
        return com.alibaba.fastjson.JSON.toJSONString(o);
    }


    ///--反序列化-JSON-------------------------------------------------------------------------------

    /**
     * 按指定类型解析Json
     *
     * @param json      json串
     * @param typeToken 目标类型
     * @return 解析结果
     */
    public static <T> T fromJson(String json, Type typeToken) {
        // The empty Feature array selects the parseObject overload that takes a Type plus parse
        // features.
        return com.alibaba.fastjson.JSON.parseObject(json, typeToken, new com.alibaba.fastjson.parser.Feature[0]);
    }

    /**
     * 返回字符串Json 类型
     *
     * @param json  Json
     * @param clazz 类型
     * @return Json 类型
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return com.alibaba.fastjson.JSON.parseObject(json, clazz);
    }

    /**
     * 解析Json为 字符串列表
     *
     * @param json json
     * @return 字符串列表
     */
    public static ArrayList<String> parseStringList(String json) {
        // The anonymous TypeToken subclass keeps the List<String> type argument that erasure would
        // drop; the result reaches the ArrayList return type through the generic T, so any cast
        // happens at that point.
        return JsonUtil.fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * 解析Json为 Map列表
     */
    public static ArrayList<HashMap<String, Object>> parseMapList(String json) {
        return JsonUtil.fromJson(json, new TypeToken<List<HashMap<String, Object>>>() {
        }.getType());
    }

    /**
     * 解析Json为 Key & Value
     *
     * @param json json
     * @return Key & Value
     */
    public static HashMap<String, String> parseStringMap(String json) {
        // The target type declares every value as String.
        return JsonUtil.fromJson(json, new TypeToken<HashMap<String, String>>() {
        }.getType());
    }

    /**
     * 将字符串列表拼接为Json数组
     */
    public static String toJsonArray(ArrayList<String> list) {
        // All three branches produce the same shape; for ["a","b","c"] the loop appends ["a" at i
        // 0, ,"b" at i 1 and ,"c"] at the last index. Each element is put between double quotes
        // unchanged, and a null element becomes "null" in quotes.
        StringBuffer json = new StringBuffer();
        if (list.size() == 0) {
            json.append("[]");
        } else if (list.size() == 1) {
            json.append("[").append("\"" + list.get(0) + "\"").append("]");
        } else if (list.size() == 2) {
            json.append("[").append("\"" + list.get(0) + "\"").append(",").append("\"" + list.get(1) + "\"").append("]");
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (i == 0) {
                    json.append("[").append("\"" + list.get(i) + "\"");
                } else if (i == list.size() - 1) {
                    json.append(",").append("\"" + list.get(i) + "\"").append("]");
                } else {
                    json.append(",").append("\"" + list.get(i) + "\"");
                }

            }
        }
        return json.toString();
    }


}
