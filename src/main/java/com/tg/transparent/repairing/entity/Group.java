/*
 * Serializable named group whose userList starts as an empty ArrayList rather than null.
 */
package com.tg.transparent.repairing.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Group implements Serializable {
    public String groupName;
    public List<UserInfo> userList = new ArrayList<>();

}
