/*
 * Serializable message with public fields; nothing restricts type to the two constants below.
 */
package com.tg.transparent.repairing.entity;

import java.io.Serializable;

public class CommentEntity implements Serializable {
    public static final int TYPE_LEFT = 0; // 左边的消息都是对方的
    public static final int TYPE_RIGHT = 1; // 右边的消息都是自己的

    public String userHead;
    public String content;
    public String userName;
    public int type;
}
