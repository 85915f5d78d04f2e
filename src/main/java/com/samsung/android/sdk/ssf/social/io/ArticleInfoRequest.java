/*
 * Collects the values for an article: app id, sid, name, permission set, description, group, push
 * setting, and attached MetaData and MetaCounter objects. Each getter and setter reads or writes
 * one protected field with no checks or defaults. Because the fields are protected, subclasses and
 * classes in this package can also reach them directly.
 */
package com.samsung.android.sdk.ssf.social.io;

public class ArticleInfoRequest {
    protected String app_id;
    protected int sid;
    protected String name;
    protected int permission_set_id;
    protected String description;
    protected String group_id;
    /**
     * Kept as a Boolean, so it can be left null, unlike the int fields that default to 0.
     */
    protected Boolean push_notification;
    protected MetaData meta_data;
    protected MetaCounter meta_counter;

    public String getAppId() {
        return app_id;
    }

    public void setAppId(String app_id) {
        this.app_id = app_id;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPermissionSetId() {
        return permission_set_id;
    }

    public void setPermissionSetId(int permission_set_id) {
        this.permission_set_id = permission_set_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGroupId() {
        return group_id;
    }

    public void setGroupId(String group_id) {
        this.group_id = group_id;
    }

    /**
     * Returns the Boolean as stored. Unboxing a null result into a boolean throws
     * NullPointerException.
     */
    public Boolean getPushNotification() {
        return push_notification;
    }

    public void setPushNotification(Boolean push_notification) {
        this.push_notification = push_notification;
    }

    public MetaData getMetaData() {
        return meta_data;
    }

    public void setMetaData(MetaData meta_data) {
        this.meta_data = meta_data;
    }

    public MetaCounter getMetaCounter() {
        return meta_counter;
    }

    public void setMetaCounter(MetaCounter meta_counter) {
        this.meta_counter = meta_counter;
    }
}
