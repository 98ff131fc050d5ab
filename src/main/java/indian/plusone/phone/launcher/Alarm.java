package indian.plusone.phone.launcher;

/**
 * The alarm that OnAlarmListener is told about. The launcher sets no alarm, so it carries nothing.
 */
public class Alarm {
}
