package com.raltalia.landlord.beans;

/**
 * An order held by OrderManager: the same JSON as OrderDetail, read for its order id and the id
 * of the guest who submitted it.
 */
public class OrderDetailTo extends OrderDetail {

    public long getOrderId() {
        return getId();
    }

    /**
     * 0 when the order carries no submitter.
     */
    public long getSubmitterId() {
        return getSubmiter() == null ? 0 : getSubmiter().getUserId();
    }
}
