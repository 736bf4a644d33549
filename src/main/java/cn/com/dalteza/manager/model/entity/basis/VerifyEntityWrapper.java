package cn.com.dalteza.manager.model.entity.basis;

/**
 * 发送短信验证码的返回
 */
public class VerifyEntityWrapper extends EntityWrapper {
}
