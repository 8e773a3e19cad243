/*
 * Serializable model of one room review: who wrote it, the linked order, the stay dates as
 * strings, the creation time, the text, an integer good-comment rate, six double scores and any
 * replies. The field bookorderid is reached only through getOrderId and setOrderId, so any mapping
 * by field name sees "bookorderid" while Java code sees OrderId. toString prints every field and
 * lists the replies element by element.
 */
package com.raltalia.landlord.beans;

import java.io.Serializable;
import java.util.Arrays;

public class RoomComment implements Serializable {
    private long id;
    /**
     * Exposed as getOrderId/setOrderId rather than under its own name, so renaming this field
     * changes the field-name key without changing those accessors.
     */
    private long bookorderid;
    private CommonUserSimpleInfo user;
    /**
     * Check-in and check-out dates are kept as unparsed strings; no format is checked or converted
     * here.
     */
    private String checkinDate;
    private String checkoutDate;
    /**
     * Stored as a raw long, and nothing here sets its unit; compare it only with values from the
     * same source.
     */
    private long createTime;
    private String content;
    /**
     * An int, unlike the scores below, which are doubles and can hold fractions.
     */
    private int goodCommentRate;
    private double amountScore;
    private double healthScore;
    private double environmentScore;
    private double costPerformanceScore;
    private double traffic;
    private double service;
    /**
     * May be null when no replies are set; toString handles null, but callers using getReplies
     * must check for it.
     */
    private RoomCommentReply[] replies;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public CommonUserSimpleInfo getUser() {
        return user;
    }

    public void setUser(CommonUserSimpleInfo user) {
        this.user = user;
    }

    public long getOrderId() {
        return bookorderid;
    }

    public void setOrderId(long orderId) {
        this.bookorderid = orderId;
    }

    public String getCheckinDate() {
        return checkinDate;
    }

    public void setCheckinDate(String checkinDate) {
        this.checkinDate = checkinDate;
    }

    public String getCheckoutDate() {
        return checkoutDate;
    }

    public void setCheckoutDate(String checkoutDate) {
        this.checkoutDate = checkoutDate;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public RoomCommentReply[] getReplies() {
        return replies;
    }

    public void setReplies(RoomCommentReply[] replies) {
        this.replies = replies;
    }

    public int getGoodCommentRate() {
        return goodCommentRate;
    }

    public void setGoodCommentRate(int goodCommentRate) {
        this.goodCommentRate = goodCommentRate;
    }

    public double getAmountScore() {
        return amountScore;
    }

    public void setAmountScore(double amountScore) {
        this.amountScore = amountScore;
    }

    public double getHealthScore() {
        return healthScore;
    }

    public void setHealthScore(double healthScore) {
        this.healthScore = healthScore;
    }

    public double getEnvironmentScore() {
        return environmentScore;
    }

    public void setEnvironmentScore(double environmentScore) {
        this.environmentScore = environmentScore;
    }

    public double getCostPerformanceScore() {
        return costPerformanceScore;
    }

    public void setCostPerformanceScore(double costPerformanceScore) {
        this.costPerformanceScore = costPerformanceScore;
    }

    public double getTraffic() {
        return traffic;
    }

    public void setTraffic(double traffic) {
        this.traffic = traffic;
    }

    public double getService() {
        return service;
    }

    public void setService(double service) {
        this.service = service;
    }

    /**
     * The replies are printed through Arrays.asList so each reply's own toString appears, and a
     * null array prints as null. The goodCommentRate value is wrapped in quotes even though it is
     * an int.
     */
    @Override
    public String toString() {
        return "RoomComment{" +
                "id=" + id +
                ", orderId=" + bookorderid +
                ", user=" + user +
                ", checkinDate='" + checkinDate + '\'' +
                ", checkoutDate='" + checkoutDate + '\'' +
                ", createTime=" + createTime +
                ", content='" + content + '\'' +
                ", goodCommentRate='" + goodCommentRate + '\'' +
                ", amountScore=" + amountScore +
                ",healthScore=" + healthScore +
                ", environmentScore=" + environmentScore +
                ", costPerformanceScore=" + costPerformanceScore +
                ", traffic=" + traffic +
                ", service=" + service +
                ", replies=" + (replies == null ? null : Arrays.asList(replies)) +
                '}';
    }
}
