/*
 * Holds a sign-in record: project id and name, the current sign-in place and time, an int signType
 * and a list of department and post pairs in SignPostsBean. Both classes implement Serializable so
 * the record can be written out as a whole, but neither declares serialVersionUID, so the runtime
 * computes one from the class shape and adding or removing a field makes earlier serialized forms
 * unreadable.
 */
package cn.com.dalteza.manager.model.entity.square;

import cn.com.dalteza.manager.model.entity.basis.EntityWrapper;

import java.io.Serializable;
import java.util.List;

public class SignEntityWrapper extends EntityWrapper implements Serializable{

    private String ptyGuid;//项目guid
    private String ptyName;//项目名称
    private String signName;//当前签到地点
    private String signTime;//签到时间
    /**
     * Primitive int defaulting to 0 when unset; this class gives its values no meaning.
     */
    private int signType;
    /**
     * For the whole object to serialize, the List implementation stored here must itself be
     * serializable, as ArrayList is; the beans inside already are.
     */
    private List<SignPostsBean> signPosts;


    public String getPtyGuid() {
        return ptyGuid;
    }

    public void setPtyGuid(String ptyGuid) {
        this.ptyGuid = ptyGuid;
    }

    public String getPtyName() {
        return ptyName;
    }

    public void setPtyName(String ptyName) {
        this.ptyName = ptyName;
    }

    public String getSignName() {
        return signName;
    }

    public void setSignName(String signName) {
        this.signName = signName;
    }

    public String getSignTime() {
        return signTime;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    public int getSignType() {
        return signType;
    }

    public void setSignType(int signType) {
        this.signType = signType;
    }

    public List<SignPostsBean> getSignPosts() {
        return signPosts;
    }

    public void setSignPosts(List<SignPostsBean> signPosts) {
        this.signPosts = signPosts;
    }

    public static class SignPostsBean implements Serializable{
        private String depGuid;
        private String depName;
        private String postGuid;
        private String postName;

        public String getDepGuid() {
            return depGuid;
        }

        public void setDepGuid(String depGuid) {
            this.depGuid = depGuid;
        }

        public String getDepName() {
            return depName;
        }

        public void setDepName(String depName) {
            this.depName = depName;
        }

        public String getPostGuid() {
            return postGuid;
        }

        public void setPostGuid(String postGuid) {
            this.postGuid = postGuid;
        }

        public String getPostName() {
            return postName;
        }

        public void setPostName(String postName) {
            this.postName = postName;
        }
    }
}
