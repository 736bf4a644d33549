/*
 * Reads every phone row from the contacts provider and turns the rows into JSON grouped by the
 * upper-case initial of each contact's name. Each number is normalized and kept only if it is
 * exactly 11 digits. Rows are bucketed in a map keyed by initial; new letters are collected in one
 * string, and '#' is kept apart. buildContactJson then sorts the letters, lists the groups from A
 * to Z with '#' last, and serializes them. contactList is reused and cleared on every build, so
 * one loader should not run two loads at the same time.
 */
package cn.com.dalteza.manager.util.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import cn.com.dalteza.manager.util.DeviceUtil;
import cn.com.dalteza.manager.util.JsonUtil;
import cn.com.dalteza.manager.model.entity.contacts.ContactInfo;
import cn.com.dalteza.manager.model.entity.contacts.ContactInfo.ContactInfoEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ContactInfoLoader {
    private ArrayList<ContactInfo> contactList;
    private Context context;

    public ContactInfoLoader() {
        this.contactList = new ArrayList<ContactInfo>();
        // Taken from DeviceUtil's static context, so the loader needs no Activity.
        this.context = DeviceUtil.getContext();
    }

    public String loadContactsJson() {
        // Returned unchanged when the query gives no cursor.
        String contactJsonStr = "{}";

        HashMap<String, ContactInfo> map = new HashMap<String, ContactInfo>();

        // 联系人数据
        ContentResolver cr = context.getContentResolver();

        String[] PHONES_PROJECTION = new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_ID };

        // No selection or sort order is given, so every phone row of every contact arrives. A
        // contact with two numbers yields two entries, and a repeated number is not merged.
        Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);

        Log.i("GetContactInfo", "40 cur:" + cur);

        if (cur != null) {

            int phoneNumColumnIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int phoneNameColumnIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

            String initials = "";
            String sharp = "";

            // Each row is one phone number. initials gains a letter only when that letter's group
            // is first created, so it never holds a letter twice.
            while (cur.moveToNext()) {

                // A null number passes through normalizePhone unchanged and fails isValidPhone.
                // Numbers still holding dashes, brackets or a leading 0086 also fail the 11-digit
                // test and are skipped.
                String phoneNumber = this.normalizePhone(cur.getString(phoneNumColumnIndex));
                if(!DeviceUtil.isValidPhone(phoneNumber)){
                    continue;
                }

                String contactName = cur.getString(phoneNameColumnIndex);

                // A missing name, or a name starting with a digit or a symbol, lands in the '#'
                // group.
                String initialPY = PinyinInitialUtil.getFirstLetter(contactName);

                // If a group for this initial already exists, the entry is appended to it;
                // otherwise a new group is started.
                ContactInfo updateContactInfo = map.get(initialPY);

                if (updateContactInfo != null) {
                    this.mergeContactEntry(phoneNumber, contactName, updateContactInfo);
                }
                else {

                    ContactInfo info = new ContactInfo();

                    // '#' stays out of initials; buildContactJson adds the '#' group after the
                    // sorted letters.
                    if (!initialPY.equals("#")) {
                        initials += initialPY;
                    }
                    else {
                        sharp = initialPY;
                    }

                    this.fillNewContact(phoneNumber, contactName, initialPY, info);
                    updateContactInfo = info;
                }

                // For an existing group this stores the same object again; for a new group it is
                // the actual insert.
                map.put(initialPY, updateContactInfo);

            }

            contactJsonStr = this.buildContactJson(initials, sharp, map);

            cur.close();
        }
        return contactJsonStr;
    }

    private void fillNewContact(String phoneNumber, String contactName, String initialPY, ContactInfo info) {
        if (info != null) {
            info.setSection(initialPY);
        }

        if (info != null) {
            info.setData(this.toEntityList(this.createEntity(phoneNumber, contactName)));
        }

    }

    private void mergeContactEntry(String phoneNumber, String contactName, ContactInfo updateContactInfo) {
        if (updateContactInfo != null) {
            ContactInfoEntity contactEntity = this.createEntity(phoneNumber, contactName);

            Log.i("GetContactInfo", "115 getData:" + updateContactInfo.getData());
            if (updateContactInfo.getData() != null) {
                Log.i("GetContactInfo", "117 updateContactInfo_size:" + updateContactInfo.getData().size());
                updateContactInfo.getData().add(contactEntity);
            }
            else {
                updateContactInfo.setData(this.toEntityList(contactEntity));
                Log.i("GetContactInfo", "123 updateContactInfo_size:" + updateContactInfo.getData().size());
            }
        }
    }

    private ArrayList<ContactInfoEntity> toEntityList(ContactInfoEntity contactEntity) {
        ArrayList<ContactInfoEntity> infoEntityList = new ArrayList<ContactInfoEntity>();
        infoEntityList.add(contactEntity);
        return infoEntityList;
    }

    private ContactInfoEntity createEntity(String phoneNumber, String contactName) {
        ContactInfoEntity contactEntity = new ContactInfoEntity();
        contactEntity.setNumber(phoneNumber);
        contactEntity.setName(contactName);
        return contactEntity;
    }

    private String buildContactJson(String initials, String sharp, HashMap<String, ContactInfo> map) {
        String contactJsonStr = "{}";
        this.contactList.clear();

        char[] charArray = this.sortInitials(initials);
        // When there are no lettered groups (only '#' names, or none at all), the result is "{}",
        // and any '#' group is left out.
        if (charArray == null) {
            return contactJsonStr;
        }

        for (char initial : charArray) {
            // The sort is by char code, so initials "CAB" give the groups in the order A, B, C.
            this.contactList.add(map.get(String.valueOf(initial)));
        }
        if (!TextUtils.isEmpty(sharp)) {
            this.contactList.add(map.get(sharp));
        }

        // contactList is assigned only in the constructor, so it is never null here, and the list
        // is always serialized, empty or not.
        if (this.contactList != null) {
            contactJsonStr = JsonUtil.toJson(this.contactList);
            Log.i("GetContactInfo", "171 contact:" + this.contactList.size() + " map:" + map.size());
        }
        return contactJsonStr;
    }

    private String normalizePhone(String sourcePhone) {
        // 格式化手机号, 去掉空格以及区号+86
        if (!TextUtils.isEmpty(sourcePhone)) {
            // Only ordinary spaces are removed; other separators stay in place.
            sourcePhone = sourcePhone.replaceAll(" ", "");
            // Everything up to and including the first "+86" is dropped, but only when something
            // follows it. "+86 123 4567 8901" becomes "+8612345678901" and then "12345678901"; a
            // bare "+86" is kept as it is.
            int indexOf = sourcePhone.indexOf("+86");
            if (indexOf >= 0 && sourcePhone.length() > indexOf + 3) {
                sourcePhone = sourcePhone.substring(indexOf + 3);
            }
        }
        return sourcePhone;
    }

    public char[] sortInitials(String sortStr) {
        // Empty or null input gives null rather than an empty array, and buildContactJson treats
        // null as "no groups".
        if (TextUtils.isEmpty(sortStr))
            return null;

        char[] charArray = sortStr.toCharArray();
        Arrays.sort(charArray);
        return charArray;
    }


}
