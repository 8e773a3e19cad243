package com.raltalia.landlord.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The notification settings, one row in table "setting" of the global database. A new object has
 * everything switched on.
 */
@DatabaseTable(tableName = "setting")
public class Setting {
    public static final String FIELD_ID = "id";
    public static final String FIELD_ENABLE_NOTIFICATION = "enable_notification";
    public static final String FIELD_ENABLE_SOUND = "enable_sound";
    public static final String FIELD_ENABLE_SHAKE = "enable_shake";

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int id;

    /** 推送通知 */
    @DatabaseField(columnName = FIELD_ENABLE_NOTIFICATION)
    private boolean enableNotification = true;

    /** 声音 */
    @DatabaseField(columnName = FIELD_ENABLE_SOUND)
    private boolean enableSound = true;

    /** 震动 */
    @DatabaseField(columnName = FIELD_ENABLE_SHAKE)
    private boolean enableShake = true;

    public Setting() {
    }

    public int getId() {
        return id;
    }

    public boolean isEnableNotification() {
        return enableNotification;
    }

    public void setEnableNotification(boolean enableNotification) {
        this.enableNotification = enableNotification;
    }

    public boolean isEnableSound() {
        return enableSound;
    }

    public void setEnableSound(boolean enableSound) {
        this.enableSound = enableSound;
    }

    public boolean isEnableShake() {
        return enableShake;
    }

    public void setEnableShake(boolean enableShake) {
        this.enableShake = enableShake;
    }
}
