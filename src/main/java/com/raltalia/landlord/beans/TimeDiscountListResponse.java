package com.raltalia.landlord.beans;

import com.raltalia.landlord.widget.timediscount.TimeDiscountEntity;

/**
 * The time discounts as the price page builds them: {"timeDiscount": [...]}.
 */
public class TimeDiscountListResponse {
    private TimeDiscountEntity[] timeDiscount;

    public TimeDiscountEntity[] getTimeDiscount() {
        return timeDiscount;
    }
}
