/*
 * Robolectric tests of the Set settings activity. They check that the menu opens it with its six
 * items, that sharing sends the app's APK through the FileProvider, and that the info items open
 * the right pages in Web. They also check how the update check answers a newer version, an equal
 * one, and a reply that is not JSON. openSettings reaches Set through Main's menu, after storing
 * the agreement so no dialog gets in the way; tap clicks an item found by its text.
 */
package cn.welvelin.law;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SetTest {
    @Rule
    public SiteRule site = new SiteRule();

    private static Set openSettings() {
        // Without the stored agreement, Main would show its agreement dialog first.
        MainTest.agreed();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The settings menu item must start Set, not some other activity.
        assertEquals(Set.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Set.class, intent).setup().get();
    }

    /** Taps the settings item with this text. */
    static void tap(Set set, String item) {
        ListView list = set.findViewById(R.id.listView1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item with this text is clicked, not only the first.
            if (item.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        }
    }

    @Test
    public void settingsMenuOpensSetWithItsSixItems() {
        ListAdapter items = ((ListView) openSettings().findViewById(R.id.listView1)).getAdapter();
        String[] shown = new String[items.getCount()];
        for (int i = 0; i < shown.length; i++) shown[i] = (String) items.getItem(i);
        assertArrayEquals(new String[]{"分享APP", "检查更新", "更新日志", "反馈", "用户协议及隐私政策", "关于"}, shown);
    }

    @Test
    public void shareSendsTheAppsOwnApk() {
        Set set = openSettings();
        tap(set, "分享APP");
        Intent intent = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The authority is the package name plus .fileprovider, the same one used for installing.
        assertEquals("cn.welvelin.law.fileprovider", uri.getAuthority());
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void infoItemsOpenTheirPages() throws Exception {
        Set set = openSettings();
        String[][] pages = {{"更新日志", "file:///android_asset/rizhi.htm"}, {"反馈", "file:///android_asset/fankui.htm"},
                {"关于", "file:///android_asset/about.htm"}, {"用户协议及隐私政策", "https://www.lawapp.example/law_protocol.htm"}};
        for (String[] page : pages) {
            tap(set, page[0]);
            Web web = Robolectric.buildActivity(Web.class, shadowOf(set).getNextStartedActivity()).setup().get();
            assertEquals(page[1], shadowOf((WebView) web.findViewById(R.id.WebView)).getLastLoadedUrl());
            // Robolectric's WebView only records the URL, so the asset is opened directly to prove
            // that it exists.
            if (page[1].startsWith("file:///android_asset/")) {
                web.getAssets().open(page[1].substring("file:///android_asset/".length())).close();
            }
        }
    }

    @Test
    public void checkForUpdateShowsTheNewVersionOrSaysThereIsNone() throws Exception {
        Set set = openSettings();
        tap(set, "检查更新");
        SiteRule.waitFor(() -> UpdateDialogTest.updateDialog(set) != null);
        DialogFragment dialog = UpdateDialogTest.updateDialog(set);
        // The title, the notes and the size label are all built from the served update reply.
        assertEquals("新版本 2.0", ((TextView) dialog.getDialog().findViewById(R.id.tv_title)).getText().toString());
        assertEquals("修复若干问题。", ((TextView) dialog.getDialog().findViewById(R.id.tv_content)).getText().toString());
        assertEquals("升级(1KB)", ((TextView) dialog.getDialog().findViewById(R.id.tv_update)).getText().toString());

        // A reply with VersionCode 1 and a page that is not JSON must both end in the up-to-date
        // toast, so an unreadable reply is treated like one with no newer version.
        for (String answer : new String[]{"{\"VersionCode\":\"1\"}", "<html>not found</html>"}) {
            // Clearing earlier toasts lets the wait see only the toast from this round.
            ShadowToast.reset();
            Files.write(site.www.resolve("law_update.json"), answer.getBytes());
            tap(set, "检查更新");
            SiteRule.waitFor(() -> "已经是最新版本啦！".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void turningTheScreenDuringTheCheckForUpdateDoesNotCrash() throws Exception {
        // Set is built on its own, without Main, because only the update check is needed.
        ActivityController<Set> controller = Robolectric.buildActivity(Set.class).setup();
        tap(controller.get(), "检查更新");
        // Recreating the activity while the check is running makes its answer arrive for a
        // destroyed instance. The test passes if running the posted callback throws nothing.
        controller.recreate();
        Thread.sleep(500);// the check has answered by now
        SiteRule.waitFor(() -> true);
    }
}
