/*
 * Plain data holder for a user's nickname and user id, extending BaseModel.
 */
package cn.com.dalteza.manager.data.data;

import com.d.lib.common.component.mvp.model.BaseModel;

public class UserBean extends BaseModel {
    public String nickname;
    public String user_id;
}
