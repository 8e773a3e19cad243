/*
 * A serializable summary of one rentable room listing: identity, display text, lease and booking
 * flags, and day, week, month and weekend prices. It also carries a price calendar and the most
 * recent special-discount window. Only roomId has Gson annotations, so the JSON key "id" fills it.
 * Every other field carries no annotation and is matched by its own field name. The class has no
 * logic beyond plain getters and setters, so each value is exactly what the parser or caller last
 * stored.
 */
package com.raltalia.landlord.beans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.raltalia.landlord.widget.timediscount.TimeDiscountEntity;

import java.io.Serializable;

/**
 * Implementing Serializable lets the whole object be passed through Java serialization. That only
 * works if the RoomCalendarListResponse and TimeDiscountEntity values it holds are serializable
 * too; otherwise writing it throws NotSerializableException at runtime.
 */
public class RoomSimpleInfo implements Serializable{

    /**
     * The JSON key "id" is mapped onto roomId, so renaming this field does not change the wire
     * format. Removing the annotation would.
     */
    @Expose
    @SerializedName("id")
    private long roomId;  //房间ID
    private String name;  //房间名
    private String imageUrl;  //图片
    private String leasetype;   //租凭类型
    private int isQuickBook;   // 1:可快速预定 0:不可
    /**
     * The day price is an int while the week, month and weekend prices are long. Keep this in mind
     * when comparing or summing them.
     */
    private int dayPrice;     //日租金
    private long weekPrice;      //周租金
    private long monthPrice; //月租金
    private String showAddress;  //地址
    private long weekendPrice; //周末价
    /**
     * The meaning of each integer type code is not defined in this class. It only stores whatever
     * value the server sends.
     */
    private int weekendPriceType;//周末价类型
    private String roomrankName;  //公寓级别
    private int bedroomNum;  //卧室个数


    private int onlineButtonType;//==0不显示 ;==1显示立即预约 ;==2显示立即预订 ;==3显示拨打电话(不在线支付)

    private String stateDesc;
    private String url;  //房间URL
    private String roomtype;  //房间类型

    private String districtName;  //房间所在城区
    private int cityId;     //房间所在城市

    /**
     * A nested price calendar for the room. It stays null unless the parsed data or a caller
     * supplies one.
     */
    private RoomCalendarListResponse calPrice;

    /**
     * Both discount values are stored as raw doubles with no scaling applied here. They are read
     * together with startDate and endDate.
     */
    private double weekDiscount;  //最近一次特殊优惠的周折扣
    private double monthDiscount;  //最近一次特殊优惠的月折扣
    /**
     * Holds a list of time-based discounts. It may be null when none were supplied.
     */
    private TimeDiscountEntity[] timeDiscount;  //分时折扣
    private boolean isSpecialDiscount;  //是否有特殊优惠
    private String startDate;   //最近一次特殊优惠的起始日期（如05-01，表示5月1日）
    private String endDate;   //最近一次特殊优惠的截止日期（如05-03，表示5月3日）


    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRoomtype() {
        return roomtype;
    }

    public void setRoomtype(String roomtype) {
        this.roomtype = roomtype;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getOnlineButtonType() {
        return onlineButtonType;
    }

    public void setOnlineButtonType(int onlineButtonType) {
        this.onlineButtonType = onlineButtonType;
    }

    public String getStateDesc() {
        return stateDesc;
    }

    public void setStateDesc(String stateDesc) {
        this.stateDesc = stateDesc;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLeasetype() {
        return leasetype;
    }

    public void setLeasetype(String leasetype) {
        this.leasetype = leasetype;
    }

    public int getIsQuickBook() {
        return isQuickBook;
    }

    public void setIsQuickBook(int isQuickBook) {
        this.isQuickBook = isQuickBook;
    }

    public int getDayPrice() {
        return dayPrice;
    }

    public void setDayPrice(int dayPrice) {
        this.dayPrice = dayPrice;
    }

    public RoomCalendarListResponse getCalPrice() {
        return calPrice;
    }

    public void setCalPrice(RoomCalendarListResponse calPrice) {
        this.calPrice = calPrice;
    }

    public String getShowAddress() {
        return showAddress;
    }

    public void setShowAddress(String showAddress) {
        this.showAddress = showAddress;
    }

    public long getWeekPrice() {
        return weekPrice;
    }

    public void setWeekPrice(long weekPrice) {
        this.weekPrice = weekPrice;
    }

    public long getMonthPrice() {
        return monthPrice;
    }

    public void setMonthPrice(long monthPrice) {
        this.monthPrice = monthPrice;
    }

    public int getWeekendPriceType() {
        return weekendPriceType;
    }

    public void setWeekendPriceType(int weekendPriceType) {
        this.weekendPriceType = weekendPriceType;
    }


    public long getWeekendPrice() {
        return weekendPrice;
    }

    public void setWeekendPrice(long weekendPrice) {
        this.weekendPrice = weekendPrice;
    }

    public String getRoomrankName() {
        return roomrankName;
    }

    public void setRoomrankName(String roomrankName) {
        this.roomrankName = roomrankName;
    }

    public int getBedroomNum() {
        return bedroomNum;
    }

    public void setBedroomNum(int bedroomNum) {
        this.bedroomNum = bedroomNum;
    }


    /**
     * Returns the stored array itself rather than a copy, so a caller that changes an element
     * changes this bean.
     */
    public TimeDiscountEntity[] getTimeDiscount() {
        return timeDiscount;
    }

    public void setTimeDiscount(TimeDiscountEntity[] timeDiscount) {
        this.timeDiscount = timeDiscount;
    }

    /**
     * The accessor pair is isSpecialDiscount/setSpecialDiscount. Tools that derive property names
     * from accessors therefore see "specialDiscount", while the field itself is named
     * isSpecialDiscount.
     */
    public boolean isSpecialDiscount() {
        return isSpecialDiscount;
    }

    public void setSpecialDiscount(boolean isSpecialDiscount) {
        this.isSpecialDiscount = isSpecialDiscount;
    }

    public double getWeekDiscount() {
        return weekDiscount;
    }

    public void setWeekDiscount(double weekDiscount) {
        this.weekDiscount = weekDiscount;
    }

    public double getMonthDiscount() {
        return monthDiscount;
    }

    public void setMonthDiscount(double monthDiscount) {
        this.monthDiscount = monthDiscount;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * The end date is returned exactly as stored, with no year. Turning it into a real date is
     * left to the caller.
     */
    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

}
