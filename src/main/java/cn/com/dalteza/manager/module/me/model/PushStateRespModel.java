/*
 * Response model adding one public int field, openState, defaulting to 0.
 */
package cn.com.dalteza.manager.module.me.model;

import cn.com.dalteza.manager.model.entity.basis.EntityWrapper;

public class PushStateRespModel extends EntityWrapper {

    public int openState;
}
