package permission;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Binder;

import b0.e_2;

import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;

import t3.l_2;

/**
 * Consulta permissões e informações de pacotes instalados.
 */

public class PackageChecker {

    /**
     * Every lookup below goes through this Context's PackageManager or system services.
     */
    protected final Context context;

    public PackageChecker(Context context) {
        this.context = context;
    }

    /**
     * Verifica se o processo que chama, ou este processo, tem a permissão.
     *
     * @return {@link PackageManager#PERMISSION_GRANTED} se tiver permissão, {@link PackageManager#PERMISSION_DENIED} caso contrário.
     */
    public int hasSelfPermission(String permission) {
        // Outside an incoming binder call this checks this process itself, so a grant here does
        // not show that any other app holds the permission.
        return context.checkCallingOrSelfPermission(permission);
    }

    /**
     * Verifica se um pacote possui uma determinada permissão.
     *
     * @param permission O nome da permissão para verificar.
     * @param packageName O nome do pacote.
     *
     * @return {@link PackageManager#PERMISSION_GRANTED} se o pacote tiver a permissão, ou {@link PackageManager#PERMISSION_DENIED}
     */
    @ResultIgnorabilityUnspecified
    public int hasPermission(String permission, String packageName) {
        return context.getPackageManager().checkPermission(permission, packageName);
    }

    /**
     * Retorna as informações da aplicação de um pacote.
     *
     * @param packageName O nome completo do pacote para recuperar.
     * @param flags Informação adicional para ser retornada.
     */
    @ResultIgnorabilityUnspecified
    public ApplicationInfo getAppInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    /**
     * Retorna o rótulo da aplicação (aquele que é exibido para o usuário).
     * @param packageName O nome completo do pacote para recuperar.
     */
    public CharSequence getAppLabel(String packageName) throws PackageManager.NameNotFoundException {
        // Flags 0 are enough for the label. An uninstalled or invisible package throws
        // NameNotFoundException instead of returning null.
        return context.getPackageManager().getApplicationLabel(
                context.getPackageManager().getApplicationInfo(packageName, 0)
        );
    }

    /**
     * Retorna o rótulo e o ícone da aplicação (aquele que é exibido para o usuário).
     * @param packageName O nome completo do pacote para recuperar.
     */
    @ResultIgnorabilityUnspecified
    public e_2<CharSequence, Drawable> getAppLabelAndIcon(String packageName) throws PackageManager.NameNotFoundException {
        // A single lookup feeds both label and icon, so the pair always describes the same
        // ApplicationInfo.
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
        return e_2.a(
                context.getPackageManager().getApplicationLabel(info),
                context.getPackageManager().getApplicationIcon(info)
        );
    }

    /**
     * Retorna informações de empacotamento gerais para a aplicação.
     *
     * @param packageName O nome completo do pacote para recuperar.
     * @param flags Informação adicional para ser retornada.
     */
    @ResultIgnorabilityUnspecified
    public PackageInfo getPackageInfo2(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }

    /**
     * Verifica se quem chama é um app instantâneo.
     */
    public boolean isCallerInstantApp() {
        // A call from this process, including code not inside a binder call, is answered locally
        // without resolving a package name.
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            return OwnAppCheck.isInstantApp(context);
        }
        // For another uid the package is only consulted when l_2.h() is true; otherwise the answer
        // is false.
        if (l_2.h()) {
            String callingPackage = context.getPackageManager().getNameForUid(Binder.getCallingUid());
            // An unknown uid yields a null name and is treated as not instant.
            if (callingPackage != null) {
                return context.getPackageManager().isInstantApp(callingPackage);
            }
        }
        return false;
    }

    /**
     * Verifica se o pacote pertence ao uid informado.
     */
    @TargetApi(19)
    public final boolean isPackageOfUid(int uid, String packageName) {
        // When l_2.c() is true, AppOpsManager.checkPackage throws SecurityException if the package
        // does not belong to the uid, and that exception becomes false.
        if (l_2.c()) {
            try {
                AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                if (appOps == null) {
                    // A missing service propagates as an exception rather than becoming false,
                    // because only SecurityException is caught.
                    throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
                }

                appOps.checkPackage(uid, packageName);
                return true;

            } catch (SecurityException e) {
                return false;
            }
        } else {
            // Otherwise it scans every package sharing the uid. A null packageName or an unknown
            // uid (null array) gives false.
            String[] packages = context.getPackageManager().getPackagesForUid(uid);
            if (packageName != null && packages != null) {
                for (int i = 0; i < packages.length; i++) {
                    if (packageName.equals(packages[i]))
                        return true;
                }
            }
            return false;
        }
    }

}
