package indian.plusone.phone.launcher.fastsearch.provider;

import android.content.ComponentName;

import java.util.Comparator;

/**
 * The search results. id is the record kept in the history ("app://pkg/cls", "contact://key",
 * ...); relevance orders the results, higher first.
 */
public class Model {

    public static class BaseModel {
        public String id;
        public String name;
        public int relevance;
    }

    public static class AppModel extends BaseModel {
        public String packageName;
        public String activityName;
        /** Alias words from TagsUtils, space separated. */
        public String tags = "";

        public ComponentName getComponent() {
            return new ComponentName(packageName, activityName);
        }
    }

    public static class ContactModel extends BaseModel {
        public long contactId;
        public String lookupKey;
        public String phone;
    }

    public static class PhoneModel extends BaseModel {
        public String phone;
    }

    public static class SettingModel extends BaseModel {
        public String action;
    }

    public static class ToggleModel extends BaseModel {
        public String toggle;
    }

    /** A web search: url + query; an empty url means the default engine, a null query opens url. */
    public static class SearchModel extends BaseModel {
        public String query;
        public String url;

        public SearchModel() {
        }
    }

    /** Higher relevance first; equal relevance in name order. */
    public static class ModelComparator implements Comparator<BaseModel> {
        @Override
        public int compare(BaseModel a, BaseModel b) {
            if (a.relevance != b.relevance) return b.relevance > a.relevance ? 1 : -1;
            return String.valueOf(a.name).compareToIgnoreCase(String.valueOf(b.name));
        }
    }
}
