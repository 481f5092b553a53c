/*
 * Contract for any object that supplies a display text label through getLabel.
 */
package com.galmetia.smartclient.control;

public interface LabelProvider {
    public String getLabel();
}
