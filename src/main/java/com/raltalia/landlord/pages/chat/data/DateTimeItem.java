/*
 * Separator row holding the date shown above a group of chat messages.
 */
package com.raltalia.landlord.pages.chat.data;

import java.util.Date;

public class DateTimeItem extends ListViewItem {

	private Date timeStamp;

	public DateTimeItem(Date date) {
		this.timeStamp = date;
	}

	public Date getTimeStamp() {
		return timeStamp;
	}

}
