/*
 * Stand-in for sardine-android's model class Propfind (com.thegrizzlylabs:sardine-android, not served
 * by any registry): the body of a WebDAV PROPFIND request. Only the allprop form is used, which
 * xml.XmlMapper writes as <D:propfind xmlns:D="DAV:"><D:allprop/></D:propfind>.
 */
package com.thegrizzlylabs.sardineandroid.model;

public class Propfind {
    private Allprop allprop;

    public Allprop getAllprop() {
        return allprop;
    }

    public void setAllprop(Allprop allprop) {
        this.allprop = allprop;
    }
}
