/*
 * Common base of the response wrappers; isSuccess calls equals on the constant, so a null code
 * reads as failure instead of throwing.
 */
package cn.com.dalteza.manager.model.entity.basis;

import java.io.Serializable;

/**
 * 所有接口返回数据的基类: code 为 "000000" 表示成功, content 为服务端提示信息
 */
public class EntityWrapper implements Serializable {

    /**
     * 密码过期, 需重新登录
     */
    public boolean outOfDateModPwd;

    private String code;
    private String content;

    public boolean isSuccess() {
        return "000000".equals(code);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
