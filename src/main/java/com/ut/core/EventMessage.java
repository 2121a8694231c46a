/*
 * Holds one event as a type tag, up to eight untyped argument slots and the time the object was
 * built. Callers set the type and fill slots from the first one onward with setArgsN, which
 * overwrites slots 1 to N and leaves higher slots as they were. Readers fetch slots by position
 * and must cast them to the type they expect.
 */
package com.ut.core;

import java.util.Date;

public class EventMessage {

   private EventType eventType = null;

    private Object arg1 = null;
    private Object arg2 = null;
    private Object arg3 = null;
    private Object arg4 = null;
    private Object arg5 = null;
    private Object arg6 = null;
    private Object arg7 = null;
    private Object arg8 = null;
    /**
     * Stamped once at construction, not when the type or arguments are set, so a message built
     * early and filled later carries the earlier time.
     */
    private Date createdAt = new Date();

    public void setEventType(EventType eventType){
        this.eventType = eventType;
    }

    public EventType getEventType(){
        return this.eventType;
    }

    public void setArg1(Object arg1)
    {
        this.arg1 = arg1;
    }

    public void setArgs2(Object arg1, Object arg2){
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    public void setArgs3(Object arg1, Object arg2, Object arg3){
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    public void setArgs4(Object arg1, Object arg2, Object arg3, Object arg4){
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
    }

    public void setArgs5(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5){
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
    }

    public void setArgs6(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6){
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
        this.arg6 = arg6;
    }

    public Object getArg1(){
        return this.arg1;
    }

    public Object getArg2(){
        return this.arg2;
    }

    public Object getArg3(){
        return this.arg3;
    }

    public Object getArg4(){
        return this.arg4;
    }

    public Object getArg5(){
        return this.arg5;
    }

    public Object getArg6(){
        return this.arg6;
    }

    public Object getArg7(){
        return this.arg7;
    }

    public Date getCreatedAt(){
        return this.createdAt;
    }
}
