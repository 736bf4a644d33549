/*
 * Subclass of the push SDK's PushService that adds no behaviour of its own.
 */
package cn.com.dalteza.manager.push;

import com.igexin.sdk.PushService;

public class DemoPushService extends PushService {

}
