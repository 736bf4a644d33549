/*
 * Mutable bean for the saved login user; every field is a String and null until set.
 */
package cn.com.dalteza.manager.model.entity.contacts;

/**
 * 本地保存的登录用户(以 JSON 存入 KEY_USER_NAME)
 */
public class UserInfo {

    private String nickname;
    /**
     * Kept as a String, so leading zeros and a plus sign survive.
     */
    private String phone;
    private String password;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
