/*
 * Base link of a chain: dispatch hands the same data along only while each step's analyze returns
 * true.
 */
package com.galmetia.smartclient.sequence;

public abstract class SeqStep {

    protected SeqStep next;

    public final SeqStep setNext(SeqStep next) {

        this.next = next;
        // Returning the new link lets calls chain as a.setNext(b).setNext(c).
        return next;
    }

    public final void dispatch(String data) {

        boolean isCompleted = analyze(data);
        if (true == isCompleted && null != next) {
            // Recursive, so a long chain uses one stack frame per completed step.
            next.dispatch(data);
        }
    }

    protected abstract boolean analyze(String data);
}
