/*
 * Contact list section model: one section label with its list of name and number entries.
 */
package cn.com.dalteza.manager.model.entity.contacts;

import java.util.ArrayList;

/**
 * 通讯录中同一首字母(section)下的联系人, 以 JSON 交给 RN
 */
public class ContactInfo {

    private String section;
    /**
     * The list is kept by reference; the caller's list is not copied.
     */
    private ArrayList<ContactInfoEntity> data;

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public ArrayList<ContactInfoEntity> getData() {
        return data;
    }

    public void setData(ArrayList<ContactInfoEntity> data) {
        this.data = data;
    }

    /**
     * number is a String, so spaces, dashes or a leading plus sign stay exactly as given.
     */
    public static class ContactInfoEntity {

        private String name;
        private String number;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }
    }
}
