/*
 * Holds the seven values of one version record on top of EntityWrapper, each with a plain getter
 * and setter that store and return the value unchanged.
 */
package cn.com.dalteza.manager.model.entity.basis;

public class UpgradeEntityWrapper extends EntityWrapper {
    private String vsName;
    /**
     * The only numeric field: it reads 0 until set, and unlike the String fields it can be
     * compared directly as an int.
     */
    private int vsCode;
    private String vsUrl;
    private String vsContent;
    private String vsStat;
    private String vsAppCode;
    private String vsFlag;

    public String getVsName() {
        return vsName;
    }

    public void setVsName(String vsName) {
        this.vsName = vsName;
    }

    public int getVsCode() {
        return vsCode;
    }

    public void setVsCode(int vsCode) {
        this.vsCode = vsCode;
    }

    public String getVsUrl() {
        return vsUrl;
    }

    public void setVsUrl(String vsUrl) {
        this.vsUrl = vsUrl;
    }

    public String getVsContent() {
        return vsContent;
    }

    public void setVsContent(String vsContent) {
        this.vsContent = vsContent;
    }

    public String getVsStat() {
        return vsStat;
    }

    public void setVsStat(String vsStat) {
        this.vsStat = vsStat;
    }

    public String getVsAppCode() {
        return vsAppCode;
    }

    public void setVsAppCode(String vsAppCode) {
        this.vsAppCode = vsAppCode;
    }

    public String getVsFlag() {
        return vsFlag;
    }

    public void setVsFlag(String vsFlag) {
        this.vsFlag = vsFlag;
    }
}
