/*
 * Robolectric tests of the Main activity against the files SiteRule serves. They cover the three
 * titled pages and their lists, the first-run agreement dialog and what agreeing or refusing does,
 * failure and no-network toasts, opening a row in Web, the version notice, and getContent. Loads
 * finish on background threads, so tests that need their results poll through SiteRule.waitFor,
 * which idles the main looper between checks. agreed() stores the agreement answer beforehand, so
 * the next start skips the dialog.
 */
package cn.welvelin.law;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * Each test gets a fresh copy of the served files, so files deleted or rewritten in one test
     * don't affect another.
     */
    @Rule
    public SiteRule site = new SiteRule();

    /**
     * The list view id of each page, indexed by page number 0 to 2.
     */
    private static final int[] LISTS = {R.id.ListView, R.id.ListView2, R.id.ListView3};

    /**
     * commit writes synchronously, so the answer is stored before the activity built next reads
     * it.
     */
    static void agreed() {
        RuntimeEnvironment.getApplication().getSharedPreferences("set", Context.MODE_PRIVATE)
                .edit().putString("protocol", "1").commit();
    }

    /**
     * Walks every dialog Robolectric has seen shown and returns the first AlertDialog still
     * showing with this title. Tests use the null result to assert that a dialog is absent.
     */
    private static AlertDialog dialog(String title) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && title.equals(shadowOf((AlertDialog) d).getTitle().toString())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** The ListView of a page, once the ViewPager has turned to it. */
    private static ListView list(Main main, int page) {
        ((ViewPager) main.findViewById(R.id.ViewPager)).setCurrentItem(page);
        // A ViewPager builds pages only near the current one, so page 2's list can be found only
        // after the pager has turned toward it.
        return main.findViewById(LISTS[page]);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTitlesOverThreePagesAndTheAgreement() {
        // setup runs create, start and resume, so the titles, the pager and the agreement dialog
        // exist before the assertions.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.getSupportActionBar().setTitle("toolbar");
        assertEquals("toolbar", ((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        LinearLayout titles = main.findViewById(R.id.LinearLayout);
        assertEquals(3, titles.getChildCount());
        assertEquals("法律", ((TextView) titles.getChildAt(0)).getText());
        assertEquals("条例", ((TextView) titles.getChildAt(1)).getText());
        assertEquals("解释", ((TextView) titles.getChildAt(2)).getText());
        // Page 0 is current at start, so its title is the one shown in blue.
        assertEquals(Color.BLUE, ((TextView) titles.getChildAt(0)).getCurrentTextColor());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.ViewPager)).getAdapter().getCount());
        AlertDialog agreement = dialog("用户协议及隐私政策");
        WebView page = agreement.findViewById(R.id.WebView);
        assertEquals("https://www.lawapp.example/law_protocol.htm", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void agreeingStoresProtocolLoadsListsAndChecksForAnUpdate() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        dialog("用户协议及隐私政策").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before the stored preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", main.getSharedPreferences("set", Context.MODE_PRIVATE).getString("protocol", ""));
        // The three lists and the update dialog appear only after agreeing, and they arrive from
        // background threads, so one wait covers all four.
        SiteRule.waitFor(() -> list(main, 0).getAdapter() != null && list(main, 1).getAdapter() != null
                && list(main, 2).getAdapter() != null
                && UpdateDialogTest.updateDialog(main) != null);
    }

    @Test
    public void refusingFinishesMain() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        dialog("用户协议及隐私政策").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Refusing the agreement ends Main instead of letting it go on.
        assertTrue(main.isFinishing());
    }

    @Test
    public void laterStartFillsTheThreeListsWithoutTheAgreement() throws Exception {
        agreed();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // With the answer already stored, no agreement dialog is shown.
        assertNull(dialog("用户协议及隐私政策"));
        String[] footers = {"已加载3部法律", "已加载2部条例", "已加载2部解释"};
        for (int page = 0; page < 3; page++) {
            int p = page;
            SiteRule.waitFor(() -> list(main, p).getAdapter() != null);
            ListAdapter adapter = list(main, page).getAdapter();
            // The last adapter position is a footer row, so the expected footer texts follow the
            // number of entries in each served file.
            assertEquals(footers[page], ((TextView) adapter.getView(adapter.getCount() - 1, null, null)).getText());
        }
        // Passing the list as the parent lets the adapter inflate the row with proper layout
        // params.
        View row = list(main, 0).getAdapter().getView(1, null, list(main, 0));
        assertEquals("中华人民共和国民法典", text(row, R.id.textView2));
        assertEquals("2020", text(row, R.id.textView3));
        // A start with the agreement already stored still runs the update check.
        SiteRule.waitFor(() -> UpdateDialogTest.updateDialog(main) != null);
    }

    @Test
    public void listsTheSiteCannotGiveShowTheirFailure() throws Exception {
        agreed();
        // Three separate failures: a missing file (404), an empty list, and an empty body. Each
        // must give its own page's failure toast.
        Files.delete(site.www.resolve("law.json"));
        Files.write(site.www.resolve("regulation.json"), "{\"list\":[]}".getBytes());
        Files.write(site.www.resolve("explain.json"), new byte[0]);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Waits for one toast, then expects the other two to have been shown already.
        SiteRule.waitFor(() -> ShadowToast.showedToast("解释加载失败！无网络或服务器错误"));
        assertTrue(ShadowToast.showedToast("法律加载失败！无网络或服务器错误"));
        assertTrue(ShadowToast.showedToast("条例加载失败！无网络或服务器错误"));
        // A failed load leaves its page without an adapter.
        assertNull(list(main, 0).getAdapter());
    }

    @Test
    public void noNetworkShowsToastAndLoadsNothing() throws Exception {
        agreed();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the case that Tools.checkNetworkState records as no network.
        shadowOf(cm).setActiveNetworkInfo(null);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals("无网络", ShadowToast.getTextOfLatestToast());
        // The sleep gives any load that was wrongly started time to answer, and the single idle
        // then delivers it, so such a load would be caught.
        Thread.sleep(500);
        SiteRule.waitFor(() -> true);
        assertNull(list(main, 0).getAdapter());
    }

    @Test
    public void titlesAndPagesFollowEachOther() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        LinearLayout titles = main.findViewById(R.id.LinearLayout);
        ViewPager pager = main.findViewById(R.id.ViewPager);
        // Tapping a title turns the pager to that page.
        titles.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        for (int i = 0; i < 3; i++) {
            TextView title = (TextView) titles.getChildAt(i);
            // The current page's title is blue and disabled; the other titles are black and
            // enabled.
            assertEquals(i == 2 ? Color.BLUE : Color.BLACK, title.getCurrentTextColor());
            assertEquals(i != 2, title.isEnabled());
        }
    }

    @Test
    public void tappingARowOpensItsPageAndTheFooterNothing() throws Exception {
        agreed();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        String[] folders = {"law", "regulation", "explain"};
        for (int page = 0; page < 3; page++) {
            int p = page;
            SiteRule.waitFor(() -> list(main, p).getAdapter() != null);
            ListView list = list(main, page);
            // Position 1 on each page is the entry whose Item extra is 2. Web turns that into page
            // 2.htm in the page's folder.
            list.performItemClick(null, 1, 1);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals("2", intent.getStringExtra("Item"));
            Web web = Robolectric.buildActivity(Web.class, intent).setup().get();
            assertEquals("https://www.lawapp.example/" + folders[page] + "/2.htm",
                    shadowOf((WebView) web.findViewById(R.id.WebView)).getLastLoadedUrl());
            // The footer row starts no activity.
            list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void versionNoticeShowsOnlyWhenTheSiteHasOne() throws Exception {
        agreed();
        Robolectric.buildActivity(Main.class).setup();
        // Gives the notice request time to answer before asserting that no notice showed while
        // 1.htm is missing.
        Thread.sleep(1500);
        SiteRule.waitFor(() -> true);
        assertNull(dialog("公告"));
        // Once 1.htm exists, a second start shows it as the notice.
        Files.write(site.www.resolve("1.htm"), "<p>公告</p>".getBytes("UTF-8"));
        Robolectric.buildActivity(Main.class).setup();
        SiteRule.waitFor(() -> dialog("公告") != null);
        WebView page = dialog("公告").findViewById(R.id.WebView);
        assertEquals("https://www.lawapp.example/1.htm", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void getContentReadsAWholeRawResource() throws Exception {
        // get without setup leaves the activity uncreated, which is enough to reach its resources
        // and getContent.
        Main main = Robolectric.buildActivity(Main.class).get();
        // a framework raw resource longer than getContent's 1024-byte buffer
        int id = main.getResources().getIdentifier("default_ringtone_vibration_effect", "raw", "android");
        String expected = new String(main.getResources().openRawResource(id).readAllBytes(), "UTF-8");
        // More than 2048 characters means more than two 1024-byte reads, so getContent has to join
        // successive reads.
        assertTrue(expected.length() > 2048);
        assertEquals(expected, main.getContent(main.getResources(), id));
    }
}
