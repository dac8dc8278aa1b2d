/*
 * One selectable music entry: resource id, name and URL, plus a selection flag.
 */
package com.valrivik.domain;

public class MusicData {
    public int resId;
    public String musicName;
    public String url;
    /**
     * Boxed Boolean starting false; after setSel(null), isSel() returns null and unboxing it in a
     * condition throws.
     */
    private Boolean isSel = false;

    public MusicData() {
    }

    public MusicData(int resId, String musicName, String url) {
        this.resId = resId;
        this.musicName = musicName;
        this.url = url;
    }

    public Boolean isSel() {
        return this.isSel;
    }

    public void setSel(Boolean sel) {
        isSel = sel;
    }
}
