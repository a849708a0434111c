/*
 * Maps each socket.io event the app listens for or emits to its wire name. The constant names do
 * not always match the string, for example getMessageChatScreenRes is "Message".
 */
package com.jalvefen.Snapit;

public enum SocketEvents {

    getMessageRes("MessageRes"),
    getMessageChatScreenRes("Message"),
    getMessageResChatScreen("GetMessages"),
    getMessageAck("MessageAck"),
    getGetMessagesAck("GetMessagesAck"),
    getMessageStatusUpdate("MessageStatusUpdate"),
    getFavouriteContact("FavContacts"),
    getEvent_Connect("connect"),
    getHeartbeat("Heartbeat");


    public  String getValue() {
        return value;
    }

    public  String value;
    SocketEvents(String value) {
        this.value = value;
    }
}
