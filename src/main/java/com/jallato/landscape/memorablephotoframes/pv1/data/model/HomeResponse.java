/*
 * Gson target for the apps hub response: three lists of AppGroup under Home, Top and New, plus
 * category details that each pair a name with their own AppGroup list. Every AppGroup carries its
 * app name, package and banner, and a nested list of AppEntry items with a name, link and icon. No
 * field has an initializer, so any absent key reads as null, lists included.
 */
package com.jallato.landscape.memorablephotoframes.pv1.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HomeResponse {
    @SerializedName("Home")
    private ArrayList<AppGroup> home;

    @SerializedName("Top")
    private ArrayList<AppGroup> top;

    @SerializedName("New")
    private ArrayList<AppGroup> newItems;

    @SerializedName("catDetail")
    private ArrayList<CategoryDetail> categoryDetails;

    public ArrayList<AppGroup> getHome() {
        return home;
    }

    public ArrayList<AppGroup> getTop() {
        return top;
    }

    public ArrayList<AppGroup> getNewItems() {
        return newItems;
    }

    public ArrayList<CategoryDetail> getCategoryDetails() {
        return categoryDetails;
    }

    public class CategoryDetail {
        @SerializedName("cat_name")
        private String catName;
        /**
         * cat_array reuses AppGroup, so each category entry has the same shape as a Home, Top or
         * New entry.
         */
        @SerializedName("cat_array")
        private ArrayList<AppGroup> apps;

        public String getCatName() {
            return catName;
        }

        public ArrayList<AppGroup> getApps() {
            return apps;
        }
    }

    public class AppGroup {

        @SerializedName("app_name")
        private String appName;

        @SerializedName("app_package")
        private String appPackage;

        @SerializedName("banner")
        private String banner;

        /**
         * Capital-A "Apps" key; Gson matches names exactly, so a key spelled "apps" would leave
         * this list null.
         */
        @SerializedName("Apps")
        private ArrayList<AppEntry> apps;

        public String getAppName() {
            return appName;
        }

        public String getAppPackage() {
            return appPackage;
        }

        public String getBanner() {
            return banner;
        }

        public ArrayList<AppEntry> getApps() {
            return apps;
        }

        public class AppEntry {
            @SerializedName("name")
            private String name;

            @SerializedName("link")
            private String link;

            @SerializedName("icon")
            private String icon;

            public String getName() {
                return name;
            }

            public String getLink() {
                return link;
            }

            public String getIcon() {
                return icon;
            }
        }
    }
}
