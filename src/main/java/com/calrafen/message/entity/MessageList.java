/*
 * Wraps an ArrayList of SMessage items behind a getter and setter, which store and return the list
 * reference unchanged, possibly null.
 */
package com.calrafen.message.entity;

import com.calrafen.main.entity.SMessage;

import java.util.ArrayList;

public class MessageList {
    private ArrayList<SMessage> list;

    public ArrayList<SMessage> getList() {
        return list;
    }

    public void setList(ArrayList<SMessage> list) {
        this.list = list;
    }
}
