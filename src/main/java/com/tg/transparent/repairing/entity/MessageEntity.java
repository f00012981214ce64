/*
 * Plain holder of one stored push message, set and read directly through public fields.
 */
package com.tg.transparent.repairing.entity;

public class MessageEntity {

    public String account;
    public String title;
    public String content;
    public String time;
    public int msgId;
    public int type;
    public int isRead;
    public Object msgObject;
}
