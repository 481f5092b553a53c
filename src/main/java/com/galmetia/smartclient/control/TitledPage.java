/*
 * Adds a page id and a title to hosted fragment pages; the title serves as the label, and a null
 * title is reported as an empty string.
 */
package com.galmetia.smartclient.control;

public abstract class TitledPage extends HostedFragment implements LabelProvider {

    private int pageId;
    public final int getPageId() { return pageId; }
    public final void setPageId(int value) { pageId = value; }

    private String title;
    public final void setTitle(String title) {
        this.title = title;
    }

    @Override
    public final String getLabel() { return title == null ? "" : title; }

}
