// Stand-in for the JPush local notification (JPush, not rebuilt): what the game schedules; kept by the
// JPushInterface stand-in.
package cn.jpush.android.data;

public class JPushLocalNotification {
    private long builderId;
    private long notificationId;
    private String broadcastTime;
    private String title;
    private String content;

    public void setBuilderId(long builderId) {
        this.builderId = builderId;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public long getNotificationId() {
        return notificationId;
    }

    public void setBroadcastTime(int year, int month, int day, int hour, int minute, int second) {
        broadcastTime = String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "JPushLocalNotification{id=" + notificationId + ", builderId=" + builderId + ", broadcastTime="
                + broadcastTime + ", title=" + title + ", content=" + content + "}";
    }
}
