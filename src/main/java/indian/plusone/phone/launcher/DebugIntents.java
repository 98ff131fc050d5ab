package indian.plusone.phone.launcher;

/**
 * The intents used by the launcher for interacting with developer tools.
 */
interface DebugIntents {

    /**
     * Used to delete the Launcher's database.
     */
    public static final String DELETE_DATABASE =
            "indian.plusone.phone.launcher.action.DELETE_DATABASE";

    /**
     * Used to migrate the Launcher database to the next version's schema.
     */
    public static final String MIGRATE_DATABASE =
            "indian.plusone.phone.launcher.action.MIGRATE_DATABASE";

}
