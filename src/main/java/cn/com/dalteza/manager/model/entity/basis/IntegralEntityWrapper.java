/*
 * Extends EntityWrapper with one int points value; being a primitive it reads 0 until set, the
 * same as a real zero.
 */
package cn.com.dalteza.manager.model.entity.basis;

/**
 * 用于获取员工积分的包装类
 */
public class IntegralEntityWrapper extends EntityWrapper {
    private int integral;

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }
}
