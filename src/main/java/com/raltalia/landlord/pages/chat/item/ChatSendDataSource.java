/*
 * Declares a class with no fields or methods in the chat item package.
 */
package com.raltalia.landlord.pages.chat.item;

public class ChatSendDataSource {
}
