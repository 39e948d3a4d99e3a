/*
 * Gson target for an ads configuration response: each top-level JSON array maps to a list field,
 * and the nested classes describe the entries of those arrays. Fields are filled by reflection, so
 * a key absent from the JSON leaves its list null rather than empty, and callers must check before
 * iterating. Only advBackDetails has a setter, so code can replace that list after parsing.
 */
package com.jallato.landscape.memorablephotoframes.pv1.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AdsConfig {
    @SerializedName("PrivacyPolicy")
    private ArrayList<PrivacyPolicy> privacyPolicies;

    @SerializedName("SliderBanner")
    private ArrayList<AdvertItem> sliderBanners;

    @SerializedName("advDetail")
    private ArrayList<AdvertItem> advDetails;

    @SerializedName("advBackDetails")
    private ArrayList<AdvertItem> advBackDetails;

    @SerializedName("adsDetails")
    private ArrayList<AdsDetail> adsDetails;

    @SerializedName("advDetail_Circle_Ads")
    private ArrayList<AdvertItem> circleAdsDetails;

    public ArrayList<PrivacyPolicy> getPrivacyPolicies() {
        return privacyPolicies;
    }

    public ArrayList<AdvertItem> getSliderBanners() {
        return sliderBanners;
    }

    public ArrayList<AdvertItem> getAdvDetails() {
        return advDetails;
    }

    public ArrayList<AdvertItem> getAdvBackDetails() {
        return advBackDetails;
    }

    public void setAdvBackDetails(ArrayList<AdvertItem> advBackDetails) {
        this.advBackDetails = advBackDetails;
    }

    public ArrayList<AdsDetail> getAdsDetails() {
        return adsDetails;
    }

    public ArrayList<AdvertItem> getCircleAdsDetails() {
        return circleAdsDetails;
    }

    /**
     * Non-static, unlike the other entry classes, and its fields have no initializers, so absent
     * keys leave them null.
     */
    public class PrivacyPolicy {

        @SerializedName("policy")
        private String policy;

        @SerializedName("gdcName")
        private String gdcName;

        public String getPolicy() {
            return policy;
        }

        public String getGdcName() {
            return gdcName;
        }
    }

    /**
     * Entry type shared by the slider, detail, back-detail and circle lists. String fields start
     * as empty strings, so a missing key reads as "" rather than null; a key sent as JSON null
     * still sets null.
     */
    public static class AdvertItem {
        @SerializedName("name")
        private String name = "";

        @SerializedName("link")
        private String link = "";

        @SerializedName("banner")
        private String banner = "";

        @SerializedName("icon")
        private String icon = "";

        private int displayType = 1;

        public String getName() {
            return name;
        }

        public String getLink() {
            return link;
        }

        public String getBanner() {
            return banner;
        }

        public String getIcon() {
            return icon;
        }

        public int getDisplayType() {
            return displayType;
        }

        public void setDisplayType(int displayType) {
            this.displayType = displayType;
        }
    }

    /**
     * Describes one promoted app; as with AdvertItem, missing keys keep the initializer values, so
     * number reads 0 and adId reads 1 when absent.
     */
    public static final class AdsDetail {
        @SerializedName("no")
        private int number = 0;

        @SerializedName("id")
        private int adId = 1;

        @SerializedName("app_name")
        private String appName = "";

        @SerializedName("app_package")
        private String appPackage = "";

        @SerializedName("app_icon")
        private String appIcon = "";

        @SerializedName("gdc_name")
        private String gdcName = "";

        @SerializedName("banner")
        private String banner = "";

        @SerializedName("description")
        private String description = "";

        @SerializedName("rating")
        private String rating = "";

        @SerializedName("download")
        private String download = "";

        public String getAppName() {
            return appName;
        }

        public String getAppPackage() {
            return appPackage;
        }

        public String getAppIcon() {
            return appIcon;
        }

        public String getBanner() {
            return banner;
        }

        public String getDescription() {
            return description;
        }

        public String getRating() {
            return rating;
        }

        public String getDownload() {
            return download;
        }
    }
}
