/*
 * Bean for an owner message and its replies, with one class serving both: message fields are
 * filled on the top item and reply fields on each entry of replyList. The getters and setters do
 * no checks, so any field stays null or zero when nothing sets it.
 */
package com.tg.transparent.repairing.entity;

import java.util.List;

public class MessageInfo {

    private int id;
    private String content;
    private String plateNo;
    private String time;
    private String commenter;
    /**
     * Stored as given; no range is enforced here.
     */
    private int star;
    /**
     * Nested items of this same type. ReplyMessageAdapter reads only their replyPeople,
     * replyContent and replyTime.
     */
    private List<MessageInfo> replyList;
    private String replyContent;
    private String replyPeople;
    private String replyTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCommenter() {
        return commenter;
    }

    public void setCommenter(String commenter) {
        this.commenter = commenter;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public List<MessageInfo> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<MessageInfo> replyList) {
        this.replyList = replyList;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public String getReplyPeople() {
        return replyPeople;
    }

    public void setReplyPeople(String replyPeople) {
        this.replyPeople = replyPeople;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }
}
