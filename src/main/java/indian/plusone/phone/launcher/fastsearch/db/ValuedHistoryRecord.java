package indian.plusone.phone.launcher.fastsearch.db;

/**
 * A history record (the id of a picked result) with how often it was picked.
 */
public class ValuedHistoryRecord {
    public String record;
    public int value;
}
