/*
 * Plain holder for SDK customisation settings: two layout codes, a logo URL, a function id and a
 * version string. Each field is read and written through its getter and setter with no validation.
 */
package com.obmerex.channel.sdk.entity;

public class SdkCustomEntity {
    /**
     * No constructor assigns anything, so the int fields read 0 and the String fields read null
     * until their setters are called.
     */
    private int layout1Code;
    private int layout2Code;

    private String logoUrl;

    private int sdkCustomFuncId;
    private String version;

    public int getLayout1Code() {
        return layout1Code;
    }

    public void setLayout1Code(int layout1Code) {
        this.layout1Code = layout1Code;
    }

    public int getLayout2Code() {
        return layout2Code;
    }

    public void setLayout2Code(int layout2Code) {
        this.layout2Code = layout2Code;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public int getSdkCustomFuncId() {
        return sdkCustomFuncId;
    }

    public void setSdkCustomFuncId(int sdkCustomFuncId) {
        this.sdkCustomFuncId = sdkCustomFuncId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
