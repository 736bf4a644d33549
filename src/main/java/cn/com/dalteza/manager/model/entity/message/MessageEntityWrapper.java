/*
 * Data holder for a list of sent-message log records, each a flat bean of message fields with
 * plain getters and setters. No method validates, copies or converts anything: values come back
 * exactly as they were set, and unset fields keep their Java defaults.
 */
package cn.com.dalteza.manager.model.entity.message;

import cn.com.dalteza.manager.model.entity.basis.EntityWrapper;

import java.util.List;

public class MessageEntityWrapper extends EntityWrapper {
    /**
     * Null until setSentLogs is called; the getter hands back this same list reference, so changes
     * a caller makes to it are seen by the wrapper.
     */
    private List<SentLogsBean> sentLogs;

    public List<SentLogsBean> getSentLogs() {
        return sentLogs;
    }

    public void setSentLogs(List<SentLogsBean> sentLogs) {
        this.sentLogs = sentLogs;
    }

    public static class SentLogsBean {
        /**
         * Primitive int, so an absent value reads as 0 rather than null.
         */
        private int msgAutoId;
        private String msgContent;
        private String msgEmpGuid;
        private String msgTitle;
        private String msgGuid;
        private String msgRemark;
        /**
         * Kept as a String with no date parsing or format check here, so callers must parse it
         * themselves.
         */
        private String msgAddTime;
        private String msgOrderNo;

        public int getMsgAutoId() {
            return msgAutoId;
        }

        public void setMsgAutoId(int msgAutoId) {
            this.msgAutoId = msgAutoId;
        }

        public String getMsgGuid() {
            return msgGuid;
        }

        public void setMsgGuid(String msgGuid) {
            this.msgGuid = msgGuid;
        }

        public String getMsgTitle() {
            return msgTitle;
        }

        public void setMsgTitle(String msgTitle) {
            this.msgTitle = msgTitle;
        }

        public String getMsgContent() {
            return msgContent;
        }

        public void setMsgContent(String msgContent) {
            this.msgContent = msgContent;
        }

        public String getMsgEmpGuid() {
            return msgEmpGuid;
        }

        public void setMsgEmpGuid(String msgEmpGuid) {
            this.msgEmpGuid = msgEmpGuid;
        }

        public String getMsgRemark() {
            return msgRemark;
        }

        public void setMsgRemark(String msgRemark) {
            this.msgRemark = msgRemark;
        }

        public String getMsgAddTime() {
            return msgAddTime;
        }

        public void setMsgAddTime(String msgAddTime) {
            this.msgAddTime = msgAddTime;
        }

        public String getMsgOrderNo() {
            return msgOrderNo;
        }

        public void setMsgOrderNo(String msgOrderNo) {
            this.msgOrderNo = msgOrderNo;
        }
    }
}
