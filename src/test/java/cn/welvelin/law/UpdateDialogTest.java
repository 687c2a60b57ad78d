/*
 * Robolectric tests of the update dialog's upgrade button. They cover a full download with
 * progress that ends in the installer, a download that ends after the dialog is dismissed, an APK
 * already in the cache that is installed at once, and a failed download. Each test starts Set
 * directly, taps the update check and waits for the dialog fragment by its tag. Downloads land as
 * 2.apk in the activity's cache directory.
 */
package cn.welvelin.law;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {
    @Rule
    public SiteRule site = new SiteRule();

    /** The update dialog that UpdateDialog.show put up in the activity, or null. */
    static DialogFragment updateDialog(FragmentActivity activity) {
        // Finds the fragment by the tag it was shown under, and gives null until it has been
        // added.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("updateVersionShowDialog");
    }

    /** Set's 检查更新, until the update dialog shows; returns its 升级 button. */
    private static TextView upgradeButton(Set set) throws InterruptedException {
        SetTest.tap(set, "检查更新");
        SiteRule.waitFor(() -> updateDialog(set) != null);
        return updateDialog(set).getDialog().findViewById(R.id.tv_update);
    }

    private static void assertInstaller(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("content", intent.getData().getScheme());
        assertEquals("cn.welvelin.law.fileprovider", intent.getData().getAuthority());
    }

    @Test
    public void upgradeDownloadsTheApkShowingProgressThenInstallsIt() throws Exception {
        Set set = Robolectric.buildActivity(Set.class).setup().get();
        TextView upgrade = upgradeButton(set);
        upgrade.performClick();
        // The button is disabled while the download runs, so a second tap can't start another.
        assertFalse(upgrade.isEnabled());
        SiteRule.waitFor(() -> shadowOf(set).peekNextStartedActivity() != null);
        // The button shows the last progress value, so a finished download reads 100%.
        assertEquals("100%", upgrade.getText().toString());
        File apk = new File(set.getCacheDir(), "2.apk");
        // The cached file must match the served APK byte for byte.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(site.www.resolve("law_2.apk")), Files.readAllBytes(apk.toPath())));
        assertInstaller(shadowOf(set).getNextStartedActivity());
    }

    @Test
    public void aDownloadEndingAfterTheDialogClosedKeepsTheApkAndInstallsNothing() throws Exception {
        Set set = Robolectric.buildActivity(Set.class).setup().get();
        View upgrade = upgradeButton(set);
        upgrade.performClick();
        // Dismisses the dialog while the download is still running.
        updateDialog(set).dismiss();
        set.getSupportFragmentManager().executePendingTransactions();
        // The button is enabled again when the download ends, even though its dialog is gone.
        SiteRule.waitFor(upgrade::isEnabled);
        assertTrue(new File(set.getCacheDir(), "2.apk").exists());
        assertNull(shadowOf(set).getNextStartedActivity());
    }

    @Test
    public void upgradeInstallsAnApkAlreadyDownloadedAtOnce() throws Exception {
        Set set = Robolectric.buildActivity(Set.class).setup().get();
        // A one-byte file under the expected name is enough. The served APK is deleted, so an
        // install can only come from this cached file.
        Files.write(new File(set.getCacheDir(), "2.apk").toPath(), new byte[]{1});
        Files.delete(site.www.resolve("law_2.apk"));
        View upgrade = upgradeButton(set);
        upgrade.performClick();
        assertInstaller(shadowOf(set).getNextStartedActivity());
    }

    @Test
    public void aFailedDownloadLeavesNoFileAndEnablesTheButtonAgain() throws Exception {
        Set set = Robolectric.buildActivity(Set.class).setup().get();
        Files.delete(site.www.resolve("law_2.apk"));
        View upgrade = upgradeButton(set);
        upgrade.performClick();
        SiteRule.waitFor(upgrade::isEnabled);
        // The download writes into a .part file, deletes it on failure and never renames it, so no
        // 2.apk appears.
        assertFalse(new File(set.getCacheDir(), "2.apk").exists());
        assertNull(shadowOf(set).getNextStartedActivity());
    }
}
