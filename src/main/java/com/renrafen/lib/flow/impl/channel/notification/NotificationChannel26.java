package com.renrafen.lib.flow.impl.channel.notification;

/**
 * The settings of the system notification channel (API 26 and up) a flow notification is posted
 * to. An importance of -1 leaves the choice to NotificationFlowChannel.
 */
public class NotificationChannel26 {

    private String id;
    private String name;
    private int importance;
    private final String groupId;
    private final String groupName;

    public NotificationChannel26(String id, String name, int importance, String groupId, String groupName) {
        this.id = id;
        this.name = name;
        this.importance = importance;
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImportance() {
        return importance;
    }

    public void setImportance(int importance) {
        this.importance = importance;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }
}
