package indian.plusone.phone.launcher.fastsearch.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import indian.plusone.phone.launcher.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TagsUtils {
    /**
     * Maps an identifier built by getApp or getClockApp to its tag words, with commas already
     * turned into spaces; the first alias string stored for an identifier is kept.
     */
    final private Map<String, String> tagsCache = new HashMap<>();
    /**
     * Used only while the constructor fills the map, to reach the PackageManager and the alias
     * string resources.
     */
    Context context;

    /**
     * Everything happens synchronously here, so constructing an instance runs several package
     * queries and up to fifteen component lookups for the clock.
     */
    public TagsUtils(Context context) {
        this.context = context;
        addDefaultAliases();
    }

    /**
     * An identifier with no entry yields the empty string rather than null, so callers get a
     * String in every case.
     */
    public String getTags(String app) {
        String searchAlias = tagsCache.get(app);
        if (searchAlias == null) {
            return "";
        }
        return searchAlias;
    }

    /**
     * Each stored value is split on runs of whitespace and added to a set, so a word shared by two
     * apps appears once and the order of the result is unspecified. For example, values "phone
     * call" and "call sms" give three words: phone, call and sms. A value that starts with
     * whitespace would add an empty leading token from split.
     */
    public String[] getAllTagsAsArray() {
        Set<String> tagSet = new HashSet<>();
        for(Map.Entry<String, String> entry : tagsCache.entrySet()) {
            String[] tags = entry.getValue().split("\\s+");
            tagSet.addAll(Arrays.asList(tags));
        }
        return tagSet.toArray(new String[tagSet.size()]);
    }

    /**
     * Order matters because addAliasesPojo keeps the first alias string for an identifier. If one
     * activity resolves for two roles, say both dialing and contacts, only the earlier role's tags
     * (here the dialer's) are stored.
     */
    private void addDefaultAliases() {
        PackageManager pm = context.getPackageManager();

        // Phone dialer
        String app = getApp(pm, Intent.ACTION_DIAL);
        // getApp returns null when nothing handles the intent, and then that role is simply
        // skipped.
        if (app != null) {
            addAliasesPojo(context.getResources().getString(R.string.po_search_alias_phone), app);
        }

        // Contacts
        app = getAppByCategory(pm, Intent.CATEGORY_APP_CONTACTS);
        if (app != null) {
            addAliasesPojo(context.getResources().getString(R.string.po_search_alias_contacts), app);
        }

        // Browser
        app = getAppByCategory(pm, Intent.CATEGORY_APP_BROWSER);
        if (app != null) {
            addAliasesPojo(context.getResources().getString(R.string.po_search_alias_web), app);
        }

        // Email
        app = getAppByCategory(pm, Intent.CATEGORY_APP_EMAIL);
        if (app != null) {
            addAliasesPojo(context.getResources().getString(R.string.po_search_alias_mail), app);
        }

        // Market
        app = getAppByCategory(pm, Intent.CATEGORY_APP_MARKET);
        if (app != null) {
            addAliasesPojo(context.getResources().getString(R.string.po_search_alias_market), app);
        }

        // Messaging
        app = getAppByCategory(pm, Intent.CATEGORY_APP_MESSAGING);
        if (app != null) {
            addAliasesPojo(context.getResources().getString(R.string.po_search_alias_messaging), app);
        }

        // The clock has no intent category query here, so it is found by probing the fixed
        // candidate list in getClockApp.
        app = getClockApp(pm);
        if (app != null) {
            addAliasesPojo(context.getResources().getString(R.string.po_search_alias_clock), app);
        }
    }

    /**
     * Skipping existing keys gives first-writer-wins semantics for the fixed call order in
     * addDefaultAliases.
     */
    private void addAliasesPojo(String aliases, String entry) {
        if (tagsCache.containsKey(entry)) {
            return;
        }
        // Commas become spaces so that a resource such as "phone,call" is stored as "phone call"
        // and later split into two tags. A comma followed by a space becomes two spaces, which the
        // whitespace-run split still treats as one separator.
        aliases = aliases.replace(",", " ");
        tagsCache.put(entry, aliases);
    }

    private String getApp(PackageManager pm, String action) {
        // The intent carries the action and no data URI, so it matches activities that accept the
        // bare action.
        return getApp(pm, new Intent(action, null));
    }

    private String getAppByCategory(PackageManager pm, String category) {
        // ACTION_MAIN plus an app category matches the launcher entry of apps that declare that
        // category, for example the default contacts or browser app.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(category);
        return getApp(pm, intent);
    }

    /**
     * With flags 0 the PackageManager returns every matching activity. Only the first in its
     * returned order is used, so when several apps match, which one is tagged depends on that
     * order.
     */
    private String getApp(PackageManager pm, Intent intent) {
        List<ResolveInfo> info = pm.queryIntentActivities(intent, 0);
        if (info.size() == 0) {
            return null;
        }

        return "app://"
                + info.get(0).activityInfo.applicationInfo.packageName + "/"
                + info.get(0).activityInfo.name;
    }

    /**
     * Each package/activity pair is probed in array order, and the first installed one is set as
     * the component of a MAIN/LAUNCHER intent. Rows listed earlier therefore win when several are
     * installed.
     */
    public static Intent getContactsIntent(Context context) {
        Intent result = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER");
        String[][] phones = {{"cn.nubia.contacts", "cn.nubia.contacts.DialerActivity"},
                {"cn.nubia.contacts", "cn.nubia.contacts.DialerActivity"},
                {"com.sonymobile.android.contacts", "com.android.contacts.activities.PeopleActivity"},
                {"com.android.contacts", "com.android.contacts.activities.PeopleActivityEx"},
                {"com.android.contacts", "com.oneplus.contacts.activities.OPDialtactsActivity"},
                {"com.android.contacts", "com.oneplus.contacts.activities.OPPeopleActivity"},
                {"com.samsung.android.contacts", "com.android.contacts.activities.PeopleActivity"},
                {"com.android.contacts", "com.android.contacts.activities.WtDialerActivity"},
                {"com.sonyericsson.contacts", "com.sonyericsson.contacts.ContactTabActivity"},
                {"com.sonyericsson.android.socialphonebook", "com.sonyericsson.android.socialphonebook.SocialPhonebookActivity"},
                {"com.sonyericsson.android.socialphonebook", "com.sonyericsson.android.socialphonebook.LaunchActivity"},
                {"com.motorola.blur.contacts", "com.motorola.blur.contacts.ViewIdentitiesTabActivity"},
                {"com.motorola.blur.contacts", "com.motorola.blur.contacts.ViewIdentitiesFacetActivity"},
                {"com.htc.contacts", "com.htc.contacts.BrowseLayerCarouselActivity"},
                {"com.google.android.contacts", "com.android.contacts.activities.PeopleActivity"},
                {"com.asus.contacts", "com.android.contacts.activities.PeopleActivity"},
                {"com.android.htccontacts", "com.android.htccontacts.ContactsTabActivity"},
                {"com.android.htccontacts", "com.android.htccontacts.ContactSearchEntryActivity"},
                {"com.android.htccontacts", "com.android.htccontacts.BrowseLayerCarouselActivity"},
                {"com.android.contacts", "com.sec.android.app.contacts.RecntcallEntryActivity"},
                {"com.android.contacts", "com.sec.android.app.contacts.PhoneBookTopMenuActivity"},
                {"com.android.contacts", "com.android.contacts.activities.PeopleActivity"},
                {"com.android.contacts", "com.android.contacts.activities.ContactsFrontDoor"},
                {"com.android.contacts", "com.android.contacts.activities.ContactTabBrowserActivity"},
                {"com.android.contacts", "com.android.contacts.DialtactsContactsEntryActivity"},
                {"com.android.contacts", "com.android.contacts.CallLogLauncherActivity"},
                {"com.blackberry.contacts", "com.android.contacts.activities.PeopleDrawerActivity"},
                {"com.blackberry.contacts", "com.android.contacts.activities.PeopleDrawerActivity"},
                {"com.android.contacts", "com.android.contacts.activities.WtDialerActivity"},
                {"com.sonyericsson.contacts", "com.sonyericsson.contacts.ContactTabActivity"},
                {"com.sonyericsson.android.socialphonebook", "com.sonyericsson.android.socialphonebook.SocialPhonebookActivity"},
                {"com.sonyericsson.android.socialphonebook", "com.sonyericsson.android.socialphonebook.LaunchActivity"},
                {"com.lenovo.ideafriend", "com.lenovo.ideafriend.alias.PeopleActivity"},
                {"com.htc.contacts", "com.htc.contacts.BrowseLayerCarouselActivity"},
                {"com.google.android.contacts", "com.android.contacts.activities.PeopleActivity"},
                {"com.asus.contacts", "com.android.contacts.activities.PeopleActivity"},
                {"com.android.htccontacts", "com.android.htccontacts.ContactsTabActivity"},
                {"com.android.htccontacts", "com.android.htccontacts.ContactSearchEntryActivity"},
                {"com.android.htccontacts", "com.android.htccontacts.BrowseLayerCarouselActivity"},
                {"com.android.contacts", "com.sec.android.app.contacts.RecntcallEntryActivity"},
                {"com.android.contacts", "com.sec.android.app.contacts.PhoneBookTopMenuActivity"},
                {"com.android.contacts", "com.android.contacts.activities.PeopleActivity"},
                {"com.android.contacts", "com.android.contacts.activities.ContactsFrontDoor"},
                {"com.android.contacts", "com.android.contacts.activities.ContactTabBrowserActivity"},
                {"com.android.contacts", "com.android.contacts.DialtactsContactsEntryActivity"},
                {"com.android.contacts", "com.android.contacts.CallLogLauncherActivity"},
                {"cn.nubia.contacts", "cn.nubia.contacts.mainlist.PeopleActivity"}
        };
        // Records whether the loop stopped on a match, so that the result is returned only when a
        // component was actually set.
        boolean found = false;

        for (String[] phone : phones) {
            String packageName = phone[0];
            String activityName = phone[1];
            try {
                ComponentName compName = new ComponentName(packageName, activityName);
                // The returned info is discarded. The call serves only as an existence check,
                // since NameNotFoundException is thrown when the component is absent.
                context.getPackageManager().getActivityInfo(compName, PackageManager.GET_META_DATA);
                result.setComponent(compName);
                found = true;
                break;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed, try the next candidate
            }
        }
        // When no candidate is installed the caller gets null, never a launcher intent without a
        // component.
        if (found) {
            return result;
        } else {
            return null;
        }
    }


    /**
     * Follows the same probe loop as getContactsIntent, using the clock list. That list matches
     * the one in getClockApp, so editing one without the other lets this intent and the stored
     * clock tags point at different activities.
     */
    public static Intent getClockIntent(Context context) {
        Intent result = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER");
        String[][] clocks = {{"com.android.deskclock", "com.android.deskclock.DeskClock"},
                {"com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"},
                {"com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl"},
                {"com.android.deskclock", "com.android.deskclock.AlarmClock"},
                {"com.google.android.deskclock", "com.android.deskclock.AlarmClock"},
                {"com.google.android.deskclock", "com.android.deskclock.DeskClock"},
                {"com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock"},
                {"com.sonyericsson.organizer", "com.sonyericsson.organizer.Organizer_WorldClock"},
                {"com.asus.deskclock", "com.asus.deskclock.DeskClock"},
                {"com.oppo.alarmclock", "com.oppo.alarmclock.AlarmClock"},
                {"net.oneplus.deskclock", "net.oneplus.deskclock.DeskClock"},
                {"com.lge.clock", "com.lge.clock.AlarmClockActivity"},
                {"zte.com.cn.alarmclock", "zte.com.cn.alarmclock.AlarmClock"},
                {"com.android.alarmclock", "com.android.alarmclock.AlarmClock"},
                {"com.lenovo.deskclock", "com.lenovo.deskclock.DeskClock"}
        };
        boolean found = false;
        // The first installed clock in the list order stops the loop, so vendor-specific rows
        // placed earlier take priority over later ones.
        for (String[] clock : clocks) {
            String packageName = clock[0];
            String activityName = clock[1];
            try {
                ComponentName compName = new ComponentName(packageName, activityName);
                context.getPackageManager().getActivityInfo(compName, PackageManager.GET_META_DATA);
                result.setComponent(compName);
                found = true;
                break;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed, try the next candidate
            }
        }
        if (found) {
            return result;
        } else {
            return null;
        }
    }

    /**
     * Produces the same identifier format as getApp, but built from the candidate pair rather than
     * from a ResolveInfo. The result therefore matches identifiers of activities whose names are
     * given fully qualified.
     */
    private String getClockApp(PackageManager pm) {
        Intent result = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER");
        String[][] clocks = {{"com.android.deskclock", "com.android.deskclock.DeskClock"},
                {"com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"},
                {"com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl"},
                {"com.android.deskclock", "com.android.deskclock.AlarmClock"},
                {"com.google.android.deskclock", "com.android.deskclock.AlarmClock"},
                {"com.google.android.deskclock", "com.android.deskclock.DeskClock"},
                {"com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock"},
                {"com.sonyericsson.organizer", "com.sonyericsson.organizer.Organizer_WorldClock"},
                {"com.asus.deskclock", "com.asus.deskclock.DeskClock"},
                {"com.oppo.alarmclock", "com.oppo.alarmclock.AlarmClock"},
                {"net.oneplus.deskclock", "net.oneplus.deskclock.DeskClock"},
                {"com.lge.clock", "com.lge.clock.AlarmClockActivity"},
                {"zte.com.cn.alarmclock", "zte.com.cn.alarmclock.AlarmClock"},
                {"com.android.alarmclock", "com.android.alarmclock.AlarmClock"},
                {"com.lenovo.deskclock", "com.lenovo.deskclock.DeskClock"}
        };
        for (String[] clock : clocks) {
            String packageName = clock[0];
            String activityName = clock[1];
            try {
                ComponentName compName = new ComponentName(packageName, activityName);
                // The existence check goes through the passed PackageManager, the same one
                // addDefaultAliases uses for its queries.
                pm.getActivityInfo(compName, PackageManager.GET_META_DATA);
                result.setComponent(compName);
                return "app://"+ packageName + "/" + activityName;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed, try the next candidate
            }
        }
        // Reached only when every candidate threw NameNotFoundException, and then
        // addDefaultAliases stores no clock tags.
        return null;
    }

    /**
     * Uses the same probe-in-order pattern for browsers. If, for example, both
     * com.android.browser/BrowserActivity and com.android.chrome/Main are installed, the former is
     * chosen because it is listed first.
     */
    public static Intent getBrowserIntent(Context context) {
        Intent result = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER");
        String[][] browsers = {{"com.android.browser", "com.opera.Opera"},
                {"com.android.browser", "com.tencent.mtt.SplashActivity"},
                {"com.sec.android.app.sbrowser", "com.sec.android.app.sbrowser.SBrowserMainActivity"},
                {"com.htc.sense.browser", "com.htc.sense.browser.BrowserActivity"},
                {"com.google.android.browser", "com.android.browser.BrowserActivity"},
                {"com.asus.browser", "com.android.browser.BrowserActivity"},
                {"com.android.browser", "com.android.browser.BrowserActivity"},
                {"com.android.browser", "com.android.browser.BrowserActivityWithLauncher"},
                {"com.android.chrome", "com.google.android.apps.chrome.Main"},
                {"com.android.chrome", "com.android.chrome.Main"}
        };
        boolean found = false;
        for (String[] browser : browsers) {
            String packageName = browser[0];
            String activityName = browser[1];
            try {
                ComponentName compName = new ComponentName(packageName, activityName);
                context.getPackageManager().getActivityInfo(compName, PackageManager.GET_META_DATA);
                result.setComponent(compName);
                found = true;
                break;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed, try the next candidate
            }
        }
        // As with the other helpers, null means none of the listed browser activities is present.
        if (found) {
            return result;
        } else {
            return null;
        }
    }
}
