/*
 * Carries one list item from a list screen to a detail screen through a Bundle. writeToParcel and
 * CREATOR must handle the same four strings in the same order; adding a field means adding it to
 * both at the same position.
 */
package com.zenbefen.android.factory.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An item of a content list, as handed to a detail screen (bundle "list") for swiping to the
 * previous or next item: its id, title, outlink and the module that opens it.
 */
public class NewsBean implements Parcelable {
    private String id;
    private String title;
    private String outlink;
    private String module_id;

    /**
     * The Creator needs this empty constructor to build the object before filling its fields.
     */
    public NewsBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * title and outlink have no setters; outside the parcel they can be set only inside this
     * class.
     */
    public String getTitle() {
        return title;
    }

    public String getOutlink() {
        return outlink;
    }

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    @Override
    public int describeContents() {
        // 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: id, title, outlink, module_id; createFromParcel reads in exactly this order, and
        // a mismatch puts values into the wrong fields without any error.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(outlink);
        dest.writeString(module_id);
    }

    /**
     * Android finds this through a public static field that must be named CREATOR; renaming it
     * breaks unparcelling.
     */
    public static final Creator<NewsBean> CREATOR = new Creator<NewsBean>() {
        @Override
        public NewsBean createFromParcel(Parcel in) {
            NewsBean bean = new NewsBean();
            bean.id = in.readString();
            bean.title = in.readString();
            bean.outlink = in.readString();
            bean.module_id = in.readString();
            return bean;
        }

        @Override
        public NewsBean[] newArray(int size) {
            // Used when an array of these is read from a parcel, as for the "list" extra.
            return new NewsBean[size];
        }
    };
}
