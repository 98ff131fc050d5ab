package com.cyratra.android;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cyratra.android.global_components.diag.gueh.exception.TBLExceptionHandler;
import com.cyratra.android.global_components.eventsmanager.TBLSessionInfo;
import com.cyratra.android.global_components.eventsmanager.events.TBLMobileEvent;
import com.cyratra.android.homepage.TBLHomePage;
import com.cyratra.android.homepage.TBLHomePageSettings;
import com.cyratra.android.listeners.TBLHomePageListener;
import com.cyratra.android.tblnative.TBLNativePage;
import com.cyratra.android.tblweb.TBLWebPage;

import java.util.Map;

public class Common {

    static ITBLCommonImpl sTBLImpl;
    private static final String TAG = "Common";

    static {
        // One shared implementation is created when the class loads; every public static method
        // below delegates to it.
        sTBLImpl = new TBLCommonImpl();
    }

    static void internalGlobalInit(@NonNull Context context, @NonNull TBLCommonFeatures commonFeatures) {
        // Must run before any page getter: those getters call loadAndGetConfigManager, which
        // dereferences a config manager that only this call creates.
        sTBLImpl.internalGlobalInit(context, commonFeatures);
    }

    /**
     * Stores the user's Publisher information to be used on all SDK requests.
     * @param tblPublisherInfo Stores user's api key information and pass it in all SDK requests.
     *
     */
    public static void init(TBLPublisherInfo tblPublisherInfo) {
        // Replaces any earlier publisher info; only pages created after this call receive the new
        // value.
        sTBLImpl.init(tblPublisherInfo);
    }


    /**
     * Creates a Taboola classic page entity.
     * @param pageUrl The page url.
     * @param pageType The page type.
     * @return Returns a {@link TBLClassicPage} object
     */
    public static TBLClassicPage getClassicPage(@NonNull String pageUrl, @NonNull String pageType) {
        return sTBLImpl.getClassicPage(pageUrl, pageType);
    }

    /**
     * Initialize the Native page entity.
     * @param sourceType The source type (e.g. home, page, article, category).
     * @param pageUrl The current page url.
     * @return Returns a {@link TBLNativePage} object .
     */
    public static TBLNativePage getNativePage(@NonNull String sourceType, @NonNull String pageUrl) {
        return sTBLImpl.getNativePage(sourceType, pageUrl);
    }

    /**
     * Returns a bindable Taboola Web page entity
     *
     */
    public static TBLWebPage getWebPage(){
        return sTBLImpl.getWebPage();
    }

    /**
     * Returns a Taboola home page entity.
     * @param tblHomePageSettings A class with all of the page settings.
     * @param listener A {@link TBLHomePageListener} for all of the events during home page data retrieval.
     *
     */
    public static TBLHomePage getHomePage(TBLHomePageSettings tblHomePageSettings, TBLHomePageListener listener){
        return sTBLImpl.getHomePage(tblHomePageSettings, listener);
    }

    /**
     * Report an event.
     *
     * @param eventName         name of the event
     * @param extraParameters   extra parameters objects
     */
    public static void reportTaboolaEvent(@NonNull String eventName, Map<String, String> extraParameters) {
        TBLMobileEvent mobileEvent = new TBLMobileEvent(eventName , extraParameters);
        // A null session is passed on, and the implementation fills in the publisher info last
        // stored by init.
        sTBLImpl.reportTaboolaEvent(null,mobileEvent);
    }

    /**
     * Report an event for a specific publisher and session.
     *
     * @param tblPublisherInfo  Publisher info.
     * @param sessionInfo       create by 'TBLSessionInfo#builder'
     * @param eventName         name of the event
     * @param extraParameters   extra parameters objects
     */
    public static void reportTaboolaEvent(@NonNull TBLPublisherInfo tblPublisherInfo, @NonNull TBLSessionInfo sessionInfo, @NonNull String eventName, Map<String, String> extraParameters) {
        TBLMobileEvent mobileEvent = new TBLMobileEvent(eventName , extraParameters);
        // The publisher given here is used only for this report and does not replace the one
        // stored by init.
        sTBLImpl.reportTaboolaEvent(tblPublisherInfo,sessionInfo,mobileEvent);
    }


    /**
     * Registers a handler with the global uncaught exception handler.
     */
    public static void registerTaboolaExceptionHandler(TBLExceptionHandler tblExceptionHandler) {
        sTBLImpl.registerTaboolaExceptionHandler(tblExceptionHandler);
    }

    /**
     * Method to set parameters for SDK session as key and value to all of requests.
     * @param extraParameters Extra parameters.
     */
    public static void setGlobalExtraProperties(Map<String, String> extraParameters) {
        sTBLImpl.setGlobalExtraProperties(extraParameters);
    }

    /**
     * Set the log level
     * @param logLevel The log level.
     */
    public static void setLogLevel(int logLevel) {
        sTBLImpl.setLogLevel(logLevel);
    }

    /**
     * Enable debug modes.
     * @param ids The debug mode ids to enable.
     */
    public static void enableDebugModes(int... ids) {
        // With no ids, an empty array is passed on.
        sTBLImpl.enableDebug(ids);
    }

    /**
     * Returns the same instance that all static calls use, including any state set through init or
     * the extra properties.
     */
    public static ITBLCommonImpl getCommonImpl() {
        return sTBLImpl;
    }
}
