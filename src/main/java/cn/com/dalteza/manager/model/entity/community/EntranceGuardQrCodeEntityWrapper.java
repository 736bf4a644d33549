/*
 * Response wrapper that nests the QR content one level down, so readers go through
 * getData().getContent().
 */
package cn.com.dalteza.manager.model.entity.community;

import cn.com.dalteza.manager.model.entity.basis.EntityWrapper;

/**
 * 门禁二维码: data.content 为二维码内容
 */
public class EntranceGuardQrCodeEntityWrapper extends EntityWrapper {

    /**
     * Null when the response has no data object, and then the chained getContent() call throws.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
