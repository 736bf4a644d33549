/*
 * Workbench group model: a group name and a byte type code, plus the list of service items shown
 * under it. Each ServiceItemInfo holds its int ids and pending count and its name and sysCode
 * strings.
 */
package cn.com.dalteza.manager.model.entity.service;

import java.util.ArrayList;

/**
 * 工作台的一组服务及其功能项
 */
public class ServiceInfo {

    private String typeName;
    /**
     * A byte, so type codes must lie between -128 and 127.
     */
    private byte type;
    /**
     * Kept by reference, so changes made through getServiceItemInfo alter this group's list.
     */
    private ArrayList<ServiceItemInfo> serviceItemInfo;

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public ArrayList<ServiceItemInfo> getServiceItemInfo() {
        return serviceItemInfo;
    }

    public void setServiceItemInfo(ArrayList<ServiceItemInfo> serviceItemInfo) {
        this.serviceItemInfo = serviceItemInfo;
    }

    public static class ServiceItemInfo {

        private int serviceImageId;
        private int serviceId;
        private String serviceName;
        private String sysCode;
        /**
         * An int, so an item whose count was never set reports 0, the same as an item with nothing
         * pending.
         */
        private int pendingReport;

        public int getServiceImageId() {
            return serviceImageId;
        }

        public void setServiceImageId(int serviceImageId) {
            this.serviceImageId = serviceImageId;
        }

        public int getServiceId() {
            return serviceId;
        }

        public void setServiceId(int serviceId) {
            this.serviceId = serviceId;
        }

        public String getServiceName() {
            return serviceName;
        }

        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }

        public String getSysCode() {
            return sysCode;
        }

        public void setSysCode(String sysCode) {
            this.sysCode = sysCode;
        }

        public int getPendingReport() {
            return pendingReport;
        }

        public void setPendingReport(int pendingReport) {
            this.pendingReport = pendingReport;
        }
    }
}
