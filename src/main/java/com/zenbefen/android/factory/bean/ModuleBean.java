/*
 * Holds one module from the settings; ConfigureUtils.getModuleBeanBySign finds it by sign, and
 * BaseSimpleFragment puts its name on the action bar.
 */
package com.zenbefen.android.factory.bean;

/**
 * One module of the settings. module_id is the module's sign; id is its number.
 */
public class ModuleBean {
    private String id;
    /**
     * The sign other code looks modules up by; id is a separate number and is not what
     * getModuleBeanBySign matches in the fragment above.
     */
    private String module_id;
    /**
     * Shown as the action bar title of the module's screens.
     */
    private String name;
    private String ename;
    private String outlink;
    private String url;
    private String icon;
    /**
     * normal_pic and press_pic are full ImageData objects, so each may carry its own url and size,
     * and either may be null when the settings give none.
     */
    private ImageData normal_pic;
    private ImageData press_pic;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEname() {
        return ename;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    public String getOutlink() {
        return outlink;
    }

    public void setOutlink(String outlink) {
        this.outlink = outlink;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public ImageData getNormal_pic() {
        return normal_pic;
    }

    public void setNormal_pic(ImageData normal_pic) {
        this.normal_pic = normal_pic;
    }

    public ImageData getPress_pic() {
        return press_pic;
    }

    public void setPress_pic(ImageData press_pic) {
        this.press_pic = press_pic;
    }
}
