/*
 * Stores and reads app settings for notification alerts and backup through the repository held by
 * the ApplicationImpl singleton, which each call also passes in as the context. Every accessor
 * names its own key, default and value class, so a getter and its setter agree only while they
 * share the same key string and class.
 */
package agenda;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;

/**
 * Acesso às preferências do aplicativo (alertas e backup).
 */

public class AppPreferences {

    /**
     * Defaults to true, so the alert counts as shown until setNotificationConfigAlertShown(false)
     * stores otherwise.
     */
    public static boolean isNotificationConfigAlertShown() {
        return ApplicationImpl.getInstance()
                .getRepository()
                .getValue(ApplicationImpl.getInstance(), "EXIBIR_ALERTA_CONFIG_NOTIFICACOES", true, Boolean.class);
    }

    /**
     * Auto backup reads as on when nothing has been stored yet.
     */
    public static boolean isAutoBackupEnabled() {
        return ApplicationImpl.getInstance()
                .getRepository()
                .getValue(ApplicationImpl.getInstance(), "AUTO_BACKUP", true, Boolean.class);
    }

    public static void setAutoBackupEnabled(boolean autoBackupEnabled) {
        ApplicationImpl.getInstance()
                .getRepository()
                .setValue(ApplicationImpl.getInstance(), "AUTO_BACKUP", autoBackupEnabled, Boolean.class);
    }

    /**
     * Reads as false until setBackupUserLoggedIn stores a value.
     */
    public static boolean isBackupUserLoggedIn() {
        return ApplicationImpl.getInstance()
                .getRepository()
                .getValue(ApplicationImpl.getInstance(), "BACKUP_USER_LOGADO", false, Boolean.class);
    }

    public static void setBackupUserLoggedIn(boolean backupUserLoggedIn) {
        ApplicationImpl.getInstance()
                .getRepository()
                .setValue(ApplicationImpl.getInstance(), "BACKUP_USER_LOGADO", backupUserLoggedIn, Boolean.class);
    }

    public static void setNotificationConfigAlertShown(boolean shown) {
        ApplicationImpl.getInstance()
                .getRepository()
                .setValue(ApplicationImpl.getInstance(), "EXIBIR_ALERTA_CONFIG_NOTIFICACOES", shown, Boolean.class);
    }

    public static void setAutoBackupConfigTime(long time) {
        ApplicationImpl.getInstance()
                .getRepository()
                .setValue(ApplicationImpl.getInstance(), "TIME_AUTO_BACKUP_LAST_CONFIGURATION", time, Long.class);
    }

    /**
     * Returns 0 when no configuration time has been saved; getLastBackupTime follows the same rule
     * for its own key.
     */
    public static long getAutoBackupConfigTime() {
        return ApplicationImpl.getInstance()
                .getRepository()
                .getValue(ApplicationImpl.getInstance(), "TIME_AUTO_BACKUP_LAST_CONFIGURATION", 0L, Long.class);
    }

    public static void setLastBackupTime(long time) {
        ApplicationImpl.getInstance()
                .getRepository()
                .setValue(ApplicationImpl.getInstance(), "TIME_LAST_BACKUP", time, Long.class);
    }

    public static long getLastBackupTime() {
        return ApplicationImpl.getInstance()
                .getRepository()
                .getValue(ApplicationImpl.getInstance(), "TIME_LAST_BACKUP", 0L, Long.class);
    }

}
