/*
 * Maps one room to the ORMLite table room, with each column name held in a FIELD_ constant. An
 * object is built either empty, which ORMLite needs when it reads rows, or from a JSON object. The
 * JSON constructor copies each key into its field using org.json opt* defaults, so missing keys
 * give 0, NaN or empty strings and never throw. The room state is reduced to Online or Offline.
 * The database key id is separate from roomId, which holds the JSON "id".
 */
package com.raltalia.landlord.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

@DatabaseTable(tableName = "room")
public class RoomDetail {
    public static final String FIELD_ID = "id";
    public static final String FIELD_ROOM_ID = "room_id";
    public static final String FIELD_CITY_ID = "city_id";
    public static final String FIELD_CITY_NAME = "city_name";
    public static final String FIELD_DAY_PRICE = "day_price";
    public static final String FIELD_DISTRICT_ID = "district_id";
    public static final String FIELD_DISTRICT_NAME = "district_name";
    public static final String FIELD_ROOM_NAME = "room_name";
    public static final String FIELD_ADDRESS = "address";
    public static final String FIELD_IMAGE_URL = "image_url";
    public static final String FIELD_ROOM_TYPE = "room_type";
    public static final String FIELD_LEASE_TYPE = "lease_type";
    public static final String FIELD_ROOM_INFO_URL = "room_info_url";
    public static final String FIELD_STATE = "state";
    /**
     * A local key assigned by ORMLite on insert, not the JSON "id", which goes into roomId;
     * room_id carries no unique flag here, so the same room can be stored more than once.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int id;

    @DatabaseField(columnName = FIELD_ROOM_ID)
    private long roomId;

    @DatabaseField(columnName = FIELD_CITY_ID)
    private int cityId;

    @DatabaseField(columnName = FIELD_CITY_NAME)
    private String cityName;

    /**
     * Stored as a float, so a double from JSON is narrowed; for example, 199.99 is kept as the
     * nearest float value.
     */
    @DatabaseField(columnName = FIELD_DAY_PRICE)
    private float dayPrice;

    @DatabaseField(columnName = FIELD_DISTRICT_ID)
    private int districtId;

    @DatabaseField(columnName = FIELD_DISTRICT_NAME)
    private String districtName;

    @DatabaseField(columnName = FIELD_ROOM_NAME)
    private String roomName;

    @DatabaseField(columnName = FIELD_ADDRESS)
    private String address;

    @DatabaseField(columnName = FIELD_IMAGE_URL)
    private String roomImageUrl;

    @DatabaseField(columnName = FIELD_ROOM_TYPE)
    private String roomType;

    @DatabaseField(columnName = FIELD_LEASE_TYPE)
    private String leaseType;

    @DatabaseField(columnName = FIELD_ROOM_INFO_URL)
    private String roomInfoUrl;

    /**
     * Stored by ordinal (Online=0, Offline=1), so the order of RoomState constants must stay fixed
     * for rows already saved.
     */
    @DatabaseField(columnName = FIELD_STATE, dataType = DataType.ENUM_INTEGER)
    private RoomState roomState;

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setDayPrice(float dayPrice) {
        this.dayPrice = dayPrice;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setRoomImageUrl(String roomImageUrl) {
        this.roomImageUrl = roomImageUrl;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public void setLeaseType(String leaseType) {
        this.leaseType = leaseType;
    }

    public void setRoomInfoUrl(String roomInfoUrl) {
        this.roomInfoUrl = roomInfoUrl;
    }

    public void setRoomState(RoomState roomState) {
        this.roomState = roomState;
    }

    public RoomDetail() {
    }

    /**
     * The JSON keys differ from the field names in several places: "name" fills roomName,
     * "showAddress" fills address, "url" fills roomInfoUrl, and the lower-case "roomtype" and
     * "leasetype" fill roomType and leaseType.
     */
    public RoomDetail(JSONObject roomObject) {
        // optInt returns 0 for a missing key, so cityId and districtId fall back to 0.
        cityId = roomObject.optInt("cityId");
        // optString returns an empty string for a missing key, so the string fields set here are
        // empty rather than null.
        cityName = roomObject.optString("cityName");
        // optDouble returns NaN for a missing key, and the cast keeps NaN, so a missing price
        // shows up as NaN rather than 0.
        dayPrice = (float) roomObject.optDouble("dayPrice");
        districtId = roomObject.optInt("districtId");
        districtName = roomObject.optString("districtName");
        roomName = roomObject.optString("name");
        roomId = roomObject.optLong("id");
        roomImageUrl = roomObject.optString("imageUrl");
        address = roomObject.optString("showAddress");
        roomType = roomObject.optString("roomtype");
        leaseType = roomObject.optString("leasetype");
        roomInfoUrl = roomObject.optString("url");
        // Only a "state" of "online", in any case such as "ONLINE", gives Online. A missing key,
        // or any other value such as "pending", gives Offline.
        if (roomObject.has("state") && roomObject.optString("state").equalsIgnoreCase("online")) {
            roomState = RoomState.Online;
        } else {
            roomState = RoomState.Offline;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getRoomId() {
        return roomId;
    }

    public int getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public float getDayPrice() {
        return dayPrice;
    }

    public int getDistrictId() {
        return districtId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getAddress() {
        return address;
    }

    public String getRoomImageUrl() {
        return roomImageUrl;
    }

    public String getRoomType() {
        return roomType;
    }

    public String getLeaseType() {
        return leaseType;
    }

    public String getRoomInfoUrl() {
        return roomInfoUrl;
    }

    public RoomState getRoomState() {
        return roomState;
    }

    public static enum RoomState {
        Online,
        Offline
    }

    /**
     * Prints every column, including the local id and the state enum name.
     */
    @Override
    public String toString() {
        return "RoomDetail{" +
                "id=" + id +
                ", roomId=" + roomId +
                ", cityId=" + cityId +
                ", cityName='" + cityName + '\'' +
                ", dayPrice=" + dayPrice +
                ", districtId=" + districtId +
                ", districtName='" + districtName + '\'' +
                ", roomName='" + roomName + '\'' +
                ", address='" + address + '\'' +
                ", roomImageUrl='" + roomImageUrl + '\'' +
                ", roomType='" + roomType + '\'' +
                ", leaseType='" + leaseType + '\'' +
                ", roomInfoUrl='" + roomInfoUrl + '\'' +
                ", roomState=" + roomState +
                '}';
    }
}
