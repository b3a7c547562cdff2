/*
 * Holds configuration values that Gson fills from JSON through the @SerializedName keys, and uses
 * its nested Icons to decorate an activity. Values come in through Gson or the setters and go out
 * through the getters. The two setup methods read the background and logo strings from Icons and
 * give them to Glide, which sets the loaded drawable on a view once it is ready. getAppLogo needs
 * icons to be non-null, while the setup methods catch that case.
 */
package com.lantarel.series.models;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.lantarel.series.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an instance also writes the lists and the Icons object it holds, so their
 * element types need to be Serializable too.
 */
public class Configuration implements Serializable {

    /**
     * The user models live under the JSON key host_urls. The getter and setter share that one list
     * reference, so changes made to the returned list show up in this object.
     */
    public List<UserModel> getUserModels() {
        return host_urls;
    }

    public void setUserModels(List<UserModel> userModels) {
        this.host_urls = userModels;
    }

    @Override
    public String toString() {
        // Labels follow the accessor names rather than the JSON keys: host_urls prints as
        // userModels and apps prints as personalStores. external_apps and vpn_host are not
        // printed.
        return "Configuration{" +
                "status='" + status + '\'' +
                ", backgroundColor='" + backgroundColor + '\'' +
                ", host='" + host + '\'' +
                ", rss='" + rss + '\'' +
                ", icons='" + icons + '\'' +
                ", version='" + version + '\'' +
                ", apk='" + apk + '\'' +
                ", storeConfig='" + storeConfig + '\'' +
                ", ftp_host='" + ftp_host + '\'' +
                ", recording_host='" + recording_host + '\'' +
                ", addons='" + addons + '\'' +
                ", userModels='" + host_urls + '\'' +
                ", personalStores='" + apps + '\'' +
                '}';
    }

    /**
     * This class has no setter for it, so the value comes from deserialization. It is null when
     * the JSON has no external_apps key.
     */
    public List<ExternalAppModel> getExternal_apps() {
        return external_apps;
    }

    public String getVpn_host() {
        return vpn_host;
    }

    public List<PersonalStore> getPersonalStores() {
        return apps;
    }

    public void setPersonalStores(List<PersonalStore> personalStores) {
        this.apps = personalStores;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getRss() {
        return rss;
    }

    public void setRss(String rss) {
        this.rss = rss;
    }

    public Icons getIcons() {
        return icons;
    }

    public void setIcons(Icons icons) {
        this.icons = icons;
    }

    /**
     * Boxes the primitive field, so it never returns null and returns 0.0 when version was absent
     * from the JSON.
     */
    public Double getVersion() {
        return version;
    }

    /**
     * Unboxes into the primitive field, so passing null throws NullPointerException.
     */
    public void setVersion(Double version) {
        this.version = version;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @SerializedName("status")
    private String status;

    @SerializedName("backgroundColor")
    private String backgroundColor;
    @SerializedName("host")
    private String host;
    @SerializedName("rss")
    private String rss;
    @SerializedName("icons")
    private Icons icons;
    @SerializedName("version")
    private double version;

    public String getFtp_host() {
        return ftp_host;
    }

    public void setFtp_host(String ftp_host) {
        this.ftp_host = ftp_host;
    }

    public String getRecording_host() {
        return recording_host;
    }

    public void setRecording_host(String recording_host) {
        this.recording_host = recording_host;
    }

    /**
     * apps is reached through getPersonalStores and setPersonalStores rather than through an
     * accessor named after its key.
     */
    @SerializedName("apps")
    private List<PersonalStore> apps;

    public String getStoreConfig() {
        return storeConfig;
    }

    public void setStoreConfig(String storeConfig) {
        this.storeConfig = storeConfig;
    }

    @SerializedName("storeConfig")
    private String storeConfig;

    public String getApk() {
        return apk;
    }

    public void setApk(String apk) {
        this.apk = apk;
    }

    @SerializedName("apk")
    private String apk;

    public String getAddons() {
        return addons;
    }

    public void setAddons(String addons) {
        this.addons = addons;
    }

    @SerializedName("addons")
    private String addons;

    @SerializedName("host_urls")
    private List<UserModel> host_urls;

    @SerializedName("ftp_host")
    private String ftp_host;

    @SerializedName("external_apps")
    private List<ExternalAppModel> external_apps;

    @SerializedName("vpn_host")
    private String vpn_host;

    @SerializedName("recording_host")
    private String recording_host;

    /**
     * Starts an asynchronous Glide load of the background string and returns at once. The drawable
     * reaches the view later, through the target's callback.
     */
    public void setupBackgroundActivity(Activity activity) {

        try {

            // Turning off both the disk cache and the memory cache makes each call fetch the image
            // again instead of reusing an earlier copy.
            Glide.with(activity)
                    .load(getIcons().getBackground()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(final Drawable resource, Transition<? super Drawable> transition) {
                            // Runs in Glide's callback after this method has returned, so the
                            // surrounding try does not cover it. The activity's layout must
                            // contain a view with id fullContainer.
                            activity.findViewById(R.id.fullContainer).setBackground(resource);
                        }

                        // Does nothing on clear, so the background that was set earlier stays on
                        // the view.
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown while starting the request are only printed, and the background
            // stays unchanged. One example is a NullPointerException when icons is null.
            e.printStackTrace();
        }

    }

    /**
     * Works the same way as setupBackgroundActivity, but loads the logo string and sets the
     * drawable as the background of the view with id image_logo.
     */
    public void setUpIconActivity(Activity activity){
        try {
            Glide.with(activity)
                    .load(getIcons().getLogo()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(final Drawable resource, Transition<? super Drawable> transition) {
                            activity.findViewById(R.id.image_logo).setBackground(resource);
                        }
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the two setup methods, this has no try, so it throws NullPointerException when icons
     * is null.
     */
    public String getAppLogo() {
        return getIcons().getLogo();
    }
}
