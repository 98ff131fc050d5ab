package indian.plusone.phone.launcher.utils;

import static org.robolectric.Shadows.shadowOf;

import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.*;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class C2ScratchTest {
    @Test
    public void explore() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        PackageManager pm = ctx.getPackageManager();
        System.out.println("C2X home0=" + HomeUtils.getHomePackage(ctx));
        ComponentName other = new ComponentName("com.other.home", "com.other.home.Home");
        PackageInfo info = new PackageInfo(); info.packageName = "com.other.home";
        info.applicationInfo = new ApplicationInfo(); info.applicationInfo.packageName = "com.other.home";
        shadowOf(pm).installPackage(info);
        shadowOf(pm).addActivityIfNotPresent(other);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN); f.addCategory(Intent.CATEGORY_HOME); f.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(other, f);
        System.out.println("C2X home1=" + HomeUtils.getHomePackage(ctx));
        pm.addPreferredActivity(f, IntentFilter.MATCH_CATEGORY_EMPTY, new ComponentName[]{other}, other);
        System.out.println("C2X home2=" + HomeUtils.getHomePackage(ctx));
        try {
            RoleManager rm = ctx.getSystemService(RoleManager.class);
            System.out.println("C2X role avail=" + rm.isRoleAvailable(RoleManager.ROLE_HOME) + " held=" + rm.isRoleHeld(RoleManager.ROLE_HOME));
            Intent ri = rm.createRequestRoleIntent(RoleManager.ROLE_HOME);
            System.out.println("C2X roleIntent=" + ri + " pkg=" + ri.getPackage());
        } catch (Throwable t) { System.out.println("C2X role err " + t); }
        try {
            System.out.println("C2X sig=" + indian.plusone.phone.launcher.themeui.request.Crash.readKey(ctx));
            PackageInfo own = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            System.out.println("C2X sigs=" + own.signatures);
        } catch (Throwable t) { System.out.println("C2X sig err " + t); }
        try {
            ShortcutInfo si = new ShortcutInfo.Builder(ctx, "s1").setShortLabel("Call Mom").setActivity(new ComponentName(ctx, "x.Y")).build();
            LauncherApps la = ctx.getSystemService(LauncherApps.class);
            System.out.println("C2X icon=" + la.getShortcutIconDrawable(si, 320));
        } catch (Throwable t) { System.out.println("C2X icon err " + t); }
    }
}
