/*
 * Robolectric tests of FontLoader and LocaleSyncTask. They cover the key table that FontLoader
 * picks by SDK level, opening assets from a built APK, and callback delivery through the given
 * executor. They also cover the sync task writing a profile marker, handing stored locales to
 * LocaleManager once and enabling the locales metadata holder, and its gate below API 33. Tests
 * share static state: LocaleDelegate's activeDelegates and syncChecked are reset before each test,
 * and Build.VERSION.SDK_INT is overwritten by reflection and restored afterwards.
 */
package font.loading;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.LocaleManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.LocaleList;

import compat.LocaleDelegate;
import compat.LocaleDelegateImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FontLoadingTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the instance is built, before any test changes it. JUnit builds a new instance
     * for each test, so this always holds the real level.
     */
    final int sdk = Build.VERSION.SDK_INT;
    /**
     * Records callbacks in order, as "compressed" or as "code:resource".
     */
    final List<Object> calls = new ArrayList<>();
    final FontLoaderCallback callback = new FontLoaderCallback() {
        public void onCompressionUnsupported() { calls.add("compressed"); }
        public void onResult(int errorCode, Serializable resource) { calls.add(errorCode + ":" + resource); }
    };
    final ComponentName holder = new ComponentName(app, "androidx.appcompat.app.AppLocalesMetadataHolderService");

    @Before
    public void freshDelegates() {
        LocaleDelegate.activeDelegates.clear();
        LocaleDelegate.syncChecked = false;
        new LocaleDelegateImpl(app);
    }

    @After
    public void restoreSdk() {
        // Without this restore, a faked SDK level would leak into later tests that run in the same
        // class loader.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    FontLoader loaderOn(int sdkInt) {
        // The SDK must be set before construction, because the tests read keyBytes straight after
        // the constructor. Runnable::run delivers callbacks synchronously on the caller's thread.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
        return new FontLoader(app.getAssets(), Runnable::run, callback, "font", new File(app.getCacheDir(), "font"));
    }

    @Test
    public void keyTablePerApiRange() {
        // Each range is checked at both ends, 28 and 30 then 31 and 34, with the neighbours 27 and
        // 35 giving null.
        assertNull(loaderOn(27).keyBytes);
        assertArrayEquals(new byte[] {'0', '1', '0', 0}, loaderOn(28).keyBytes);
        assertArrayEquals(new byte[] {'0', '1', '0', 0}, loaderOn(30).keyBytes);
        assertArrayEquals(new byte[] {'0', '1', '5', 0}, loaderOn(31).keyBytes);
        assertArrayEquals(new byte[] {'0', '1', '5', 0}, loaderOn(34).keyBytes);
        assertNull(loaderOn(35).keyBytes);
    }

    @Test
    public void openAssetStreamOpensStoredAssetsAndReportsCompressedOnes() throws Exception {
        File apk = new File(app.getCacheDir(), "fonts.apk");
        byte[] data = "font".getBytes();
        // A STORED entry needs its size and CRC set before putNextEntry, because ZipOutputStream
        // writes them in the local header. The second entry uses the default DEFLATED method.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            ZipEntry stored = new ZipEntry("assets/stored.ttf");
            CRC32 crc = new CRC32();
            crc.update(data);
            stored.setMethod(ZipEntry.STORED);
            stored.setSize(data.length);
            stored.setCrc(crc.getValue());
            zip.putNextEntry(stored);
            zip.write(data);
            zip.putNextEntry(new ZipEntry("assets/packed.ttf"));
            zip.write(data);
        }
        // The AssetManager constructor and addAssetPath are not public SDK API, so they are
        // reached by reflection.
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        FontLoader loader = loaderOn(sdk);

        try (InputStream in = loader.openAssetStream(assets, "stored.ttf")) {
            // 'f' is the first byte of "font", proving the stored entry reads through.
            assertEquals('f', in.read());
        }
        assertNull(loader.openAssetStream(assets, "missing.ttf"));
        assertTrue(calls.isEmpty());
        // A missing asset returns null silently, while a compressed one also returns null but
        // reports onCompressionUnsupported exactly once.
        assertNull(loader.openAssetStream(assets, "packed.ttf"));
        assertEquals(List.of("compressed"), calls);
    }

    @Test
    public void notifyCallbackDeliversOnTheGivenExecutor() {
        List<Runnable> queued = new ArrayList<>();
        // The executor only queues, so nothing is delivered until the test runs the queued task.
        // The cache directory is null here.
        FontLoader loader = new FontLoader(app.getAssets(), queued::add, callback, "font", null);
        loader.notifyCallback(3, "font.ttf");
        assertTrue(calls.isEmpty());
        queued.get(0).run();
        assertEquals(List.of("3:font.ttf"), calls);
    }

    @Test
    public void syncRunsProfileInstallerOnOneBackgroundWorker() throws Exception {
        File marker = new File(app.getFilesDir(), "profileInstalled");
        new LocaleSyncTask(app, 0).run();
        // The profile work runs on a background worker and run() returns first, so the test polls
        // every 20 ms for up to 5 s for the marker file.
        for (long end = System.currentTimeMillis() + 5000; !marker.exists() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertTrue(marker.exists());
    }

    @Test
    public void storedLocalesAreHandedToTheSystemOnce() throws Exception {
        try (FileOutputStream out = app.openFileOutput(storage.LocaleStorage.FILE, 0)) {
            out.write("<locales application_locales=\"fr-FR,de\"/>".getBytes());
        }
        LocaleManager locales = app.getSystemService(LocaleManager.class);
        new LocaleSyncTask(app, 2).run();
        // The locales stored in the app's file reach the system as a LocaleList, and the holder
        // component is enabled.
        assertEquals(LocaleList.forLanguageTags("fr-FR,de"), locales.getApplicationLocales());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(holder));
        assertTrue(LocaleDelegate.syncChecked);

        locales.setApplicationLocales(LocaleList.getEmptyLocaleList());
        // syncChecked is still true from the first run, and the cleared system locales are
        // expected to stay empty.
        new LocaleSyncTask(app, 2).run();
        assertTrue("only once", locales.getApplicationLocales().isEmpty());
    }

    @Test
    public void systemLocalesAreNeverOverwritten() throws Exception {
        try (FileOutputStream out = app.openFileOutput(storage.LocaleStorage.FILE, 0)) {
            out.write("<locales application_locales=\"fr-FR\"/>".getBytes());
        }
        LocaleManager locales = app.getSystemService(LocaleManager.class);
        // The system already has an app locale, so the stored one must not replace it, yet the
        // holder is still enabled.
        locales.setApplicationLocales(LocaleList.forLanguageTags("ja"));
        new LocaleSyncTask(app, 2).run();
        assertEquals(LocaleList.forLanguageTags("ja"), locales.getApplicationLocales());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(holder));
    }

    @Test
    public void belowApi33OnlyMarksTheSyncChecked() {
        // LocaleManager exists from API 33, so at 32 the task only sets the flag and the holder
        // stays at its default state.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        new LocaleSyncTask(app, 2).run();
        assertTrue(LocaleDelegate.syncChecked);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, app.getPackageManager().getComponentEnabledSetting(holder));
    }
}
