package indian.plusone.phone.launcher;

/**
 * Callback invoked when an alarm time is reached.
 */
public interface OnAlarmListener {
    /**
     * Action taken when an alarm is reached.
     */
    public void onAlarm(Alarm alarm);
}
