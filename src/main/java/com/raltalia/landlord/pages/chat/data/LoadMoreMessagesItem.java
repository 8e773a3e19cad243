/*
 * Data-free marker row placed at the list head when older messages may exist.
 */
package com.raltalia.landlord.pages.chat.data;

public class LoadMoreMessagesItem extends ListViewItem {

	public LoadMoreMessagesItem() {
	}
}
