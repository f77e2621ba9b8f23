/*
 * Serializable wrapper around a list of RespClick entries.
 */
package com.evrerio.adon.android.entity;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class RespClickList implements Serializable {
    private static final long serialVersionUID = 3887859748700692751L;

    private List<RespClick> respClicks = new LinkedList<RespClick>();

    /**
     * Stores the given list itself, replacing the empty LinkedList from the field initializer;
     * getRespClicks returns that same list, so changes to it show through.
     */
    public RespClickList(List<RespClick> respClicks) {
        this.respClicks = respClicks;
    }

    public void setRespClicks(List<RespClick> respClicks) {
        this.respClicks = respClicks;
    }

    public List<RespClick> getRespClicks() {
        return respClicks;
    }
}
