/*
 * Robolectric tests that walk the shop the way a user would: each step builds an activity from an
 * intent, clicks a view or list row, then takes the intent that activity started and opens it as
 * the next screen. Screen content is compared as the ordered list of visible, non-empty texts
 * under the fragment container, so a change of label or order fails these tests. Prices and
 * purchases are seeded through BillingClient's test hooks and are applied by a ShopController
 * refresh or an app start. Products, pieces and billing are reached through shared static
 * instances, so resetShop clears them after every test. Download tests drive DownloadService
 * directly and step the main looper until it leaves the foreground.
 */
package org.ixvatec.violinpracticepartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.ixvatec.violinpracticepartner.activity.GetMorePiecesActivity;
import org.ixvatec.violinpracticepartner.activity.GetMorePiecesBySyllabusAndProductGroupActivity;
import org.ixvatec.violinpracticepartner.activity.GetMorePiecesProductGroupSelectActivity;
import org.ixvatec.violinpracticepartner.activity.LegacyGetMorePiecesSyllabusSelectActivity;
import org.ixvatec.violinpracticepartner.activity.ProductInfoActivity;
import org.ixvatec.violinpracticepartner.activity.YourPiecesActivity;
import org.ixvatec.violinpracticepartner.service.DownloadService;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.model.Bundle2;
import app.model.Piece;
import app.model.Product;
import app.repository.BillingProductRepository;
import app.repository.PieceRepository;
import app.repository.ProductRepository;
import app.storage.AppStorage;
import contentserver.ContentServer;
import shop.ShopController;

/** Getting more pieces: the shop screens reached through the app's own intents, buying through the billing
 *  stand-in (which declines), and downloading bought products from the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * Full SKUs are this prefix plus a short id, as bundle() and price() build them; the zip files
     * the content server serves are named the same way.
     */
    private static final String PREFIX = "org.ixvatec.violinpracticepartner.";
    /**
     * Extra key for the product group id that the grade select puts on the intent it starts; row 1
     * sends "grade2".
     */
    private static final String GROUP = "org.ixvatec.violinpracticepartner.activity.GetMorePiecesSyllabusSelectActivity.productGroupId";
    /**
     * Extra key for the full SKU that ProductInfoActivity is asked to show.
     */
    private static final String PRODUCT = "org.ixvatec.violinpracticepartner.activity.ProductInfo.productId";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Takes back every purchase and store detail that a test added. */
    static void clearPurchases() {
        // Billing's own test state goes first; then each product loses the purchase, owned flag
        // and store details that a refresh or app start may have set, because the repositories are
        // not rebuilt between tests.
        BillingClient.resetTestState();
        for (Object product : BillingProductRepository.getInstance().getAllProducts()) {
            ((Product) product).setPurchase(null);
            ((Product) product).setPurchased(false);
            ((Product) product).setSkuDetails(null);
        }
    }

    @After
    public void resetShop() {
        clearPurchases();
        // The download test makes these two grade 1 pieces ready; @After runs even when a test
        // fails, so later tests always see them not ready.
        piece("violin_g1_minuet").setReady(false);
        piece("violin_g1_hornpipe").setReady(false);
    }

    private static void idle() {
        // Runs every task already queued on the main looper, so work posted by clicks, refreshes
        // and activity start-up is done before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity open(Intent intent) throws Exception {
        // The class comes from the intent's component, so any intent from next() can be opened as
        // is; setup() takes the activity through create, start and resume, and idle() then runs
        // what those posted.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle();
        return activity;
    }

    private static Intent next(Activity activity) {
        // Takes the earliest activity start this activity requested and not yet taken, or null if
        // there is none; each call consumes one.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The visible, non-empty texts of the screen's content, in order. */
    private static List<String> texts(View view, List<String> texts) {
        // A hidden view hides its whole subtree; visible TextViews, buttons included, add their
        // text in depth-first order.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), texts);
        return texts;
    }

    private static List<String> texts(Activity activity) {
        // Only the fragment container is walked, so texts outside it never take part in the
        // comparisons.
        return texts(activity.findViewById(R.id.fragment_container), new ArrayList<>());
    }

    /**
     * Depth-first search for the first visible TextView whose whole text equals the given one;
     * hidden subtrees are skipped and null means no match.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static View find(Activity activity, String text) {
        return find(activity.findViewById(R.id.fragment_container), text);
    }

    private static void click(View view) {
        // performClick is false when no click listener ran, so a button that shows but does
        // nothing fails here; a null from find() fails with a NullPointerException.
        assertTrue(view.performClick());
        idle();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Rows come from the adapter, not from laid-out views, so rows out of view count too; each
        // row is its item's toString().
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getItem(i).toString());
        return rows;
    }

    private static Bundle2 bundle(String id) {
        return ProductRepository.getInstance().findProductBySku(PREFIX + id);
    }

    private static Piece piece(String id) {
        return PieceRepository.getInstance().findPieceByTrackId(id);
    }

    private static void buy(String sku, String token) {
        // The SKU goes into the Purchase exactly as passed, which is the short id without PREFIX;
        // every test follows this with a refresh or app start before checking ownership.
        BillingClient.addTestPurchase(new Purchase("order-" + sku, sku, Purchase.PurchaseState.PURCHASED, token));
    }

    private static void price(String id, String price, String title) {
        // Both the SKU and product id are the full SKU. With a null title the product keeps the
        // app's own name; a store title such as "Grades 1 and 2 (Violin Practice Partner)" shows
        // as "Grades 1 and 2", as the refresh test checks.
        BillingClient.addTestSkuDetails(new SkuDetails(PREFIX + id, price, PREFIX + id, title));
    }

    /** Your pieces (reached from the menu) opens the grade select with its "more pieces" button. */
    private Activity gradeSelect() throws Exception {
        // Goes through the app's own route rather than opening the grade select by class, so the
        // more-pieces button's wiring is covered too.
        Activity yours = open(new Intent(app, YourPiecesActivity.class));
        click(yours.findViewById(R.id.more_pieces_button));
        return open(next(yours));
    }

    private Activity productChoice(int grade) throws Exception {
        Activity grades = gradeSelect();
        // grade is a list row index: 0 is Grade 1 and 1 is Grade 2, as the grade select test
        // shows.
        shadowOf((ListView) grades.findViewById(R.id.group_list)).performItemClick(grade);
        return open(next(grades));
    }

    /** Steps the main looper until the download service has no download left; returns the foreground texts seen. */
    private static List<String> awaitDownloads(DownloadService service) throws InterruptedException {
        List<String> seen = new ArrayList<>();
        // Ends once the service has left the foreground and the looper has nothing queued; the cap
        // of 1000 rounds, at most about ten seconds of sleeping, stops a stuck download from
        // hanging the test, and the assert after the loop then fails it.
        for (int i = 0; i < 1000 && !(shadowOf(service).isForegroundStopped() && shadowOf(Looper.getMainLooper()).isIdle()); i++) {
            Notification shown = shadowOf(service).getLastForegroundNotification(); // before a posted result replaces it
            // Each distinct text is kept once, in first-seen order, so a progress text shown over
            // many rounds counts once.
            if (shown != null && !seen.contains(shadowOf(shown).getContentText().toString()))
                seen.add(shadowOf(shown).getContentText().toString());
            // With nothing queued but the service still in the foreground, the loop sleeps so work
            // outside the main looper can post; otherwise it runs one task, so each notification
            // is sampled before the next replaces it.
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(shadowOf(service).isForegroundStopped());
        return seen;
    }

    /** Refreshes the shop, then hands the products to DownloadService with a content server over the folder. */
    private List<String> download(File folder, String... products) throws Exception {
        // Applies the purchases added by buy() before anything is queued for download.
        ShopController.getInstance().refresh();
        idle();
        // Serves files from folder on port 8765; the finally block stops it even when a download
        // or assert throws, so the port is free for the next test.
        ContentServer server = ContentServer.start(8765, folder);
        try {
            Intent intent = new Intent(app, DownloadService.class);
            DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
            DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service.onBind(intent);
            // Products are queued through the binder in the order given, which the
            // failed-then-successful download test relies on.
            for (String product : products) binder.enqueue(bundle(product));
            return awaitDownloads(service);
        } finally {
            server.stop();
        }
    }

    @Test
    public void gradeSelectListsGradeGroupsAndOpensTheChosenOne() throws Exception {
        Activity grades = gradeSelect();
        ListView list = grades.findViewById(R.id.group_list);
        assertEquals(List.of("Grade 1", "Grade 2"), rows(list));
        shadowOf(list).performItemClick(1);
        Intent next = next(grades);
        assertEquals(GetMorePiecesProductGroupSelectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("grade2", next.getStringExtra(GROUP));
    }

    @Test
    public void productChoiceListsBundlesByYearLabelNewestFirstAndOpensTheChosenOne() throws Exception {
        Activity choice = productChoice(1);
        ListView list = choice.findViewById(R.id.list);
        // Grade 2 has two bundles: the newer comes first, and each row is labelled by its syllabus
        // years, not its title.
        assertEquals(List.of("Syllabus from 2024", "2020-2023"), rows(list));
        shadowOf(list).performItemClick(0);
        Intent info = next(choice);
        assertEquals(ProductInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(PREFIX + "violin_grades_1_2_2024", info.getStringExtra(PRODUCT));
    }

    @Test
    public void productChoiceOpensTheOnlyEligibleBundleStraightAway() throws Exception {
        // owning the grade 2 bundle rules out the bundle that includes it
        buy("violin_grade2_2020", "");
        ShopController.getInstance().refresh();
        Activity choice = productChoice(1);
        // With one eligible bundle the choice screen forwards straight to its info screen and
        // finishes instead of showing a one-row list.
        assertTrue(choice.isFinishing());
        assertEquals(PREFIX + "violin_grade2_2020", next(choice).getStringExtra(PRODUCT));
    }

    @Test
    public void productInfoShowsTheBundleItsPiecesAndBuyButtonsAndTheDeclinedPurchaseOwnsNothing() throws Exception {
        // Only the bundle and the minuet get prices, so every other piece row shows just Info.
        price("violin_grades_1_2_2024", "£9.99", null);
        price("violin_piece_minuet_2024", "£0.99", null);
        ShopController.getInstance().refresh();
        Activity choice = productChoice(1);
        shadowOf((ListView) choice.findViewById(R.id.list)).performItemClick(0);
        Activity info = open(next(choice));
        // Pieces sit under grade and list headings; a piece shows a code such as "A2" only where
        // it has one, as "Study in D" shows.
        assertEquals(List.of("DETAILS", "Violin Grades 1 and 2 2024", "from 2024", "Buy £9.99",
                "PIECES", "Tap a piece to see its details",
                "GRADE 1, LIST A", "A2: Minuet in G", "£0.99", "Info", "GRADE 1, LIST B", "B2: Sailor's Hornpipe", "Info",
                "GRADE 2", "Study in D", "Info", "GRADE 2, LIST A", "A1: Waltz", "Info", "GRADE 2, LIST B", "B2: The Irish Washerwoman", "Info"),
                texts(info));
        click(find(info, "Buy £9.99"));
        click(find(info, "£0.99"));
        // Both purchases were started and declined, so neither product may turn owned and the Buy
        // button must stay.
        assertFalse(bundle("violin_grades_1_2_2024").isOwned());
        assertFalse(piece("violin_g1_minuet").isOwned());
        assertNotNull(find(info, "Buy £9.99"));
    }

    @Test
    public void allProductsShowsEligibleBundlesByGroupAndOpensProductInfo() throws Exception {
        Activity shop = open(new Intent(app, GetMorePiecesActivity.class));
        // Each grade group lists every eligible bundle for it, so the two-grade bundle appears
        // under both grades.
        assertEquals(List.of("GRADE 1", "Violin Grade 1 2024", "Violin Grade 1 2020", "Violin Grades 1 and 2 2024",
                "GRADE 2", "Violin Grade 2 2020", "Violin Grades 1 and 2 2024"), texts(shop));
        assertEquals(5, ((ViewGroup) shop.findViewById(R.id.container)).getChildCount()); // a divider between the groups
        click(find(shop, "Violin Grade 2 2020"));
        Intent info = next(shop);
        assertEquals(ProductInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(PREFIX + "violin_grade2_2020", info.getStringExtra(PRODUCT));
        // No toast here: the shop notice only appears when billing is unavailable, as the next
        // test shows.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void allProductsShowsTheShopNoticeWhenBillingIsUnavailable() throws Exception {
        BillingClient.setServiceAvailable(false);
        open(new Intent(app, GetMorePiecesActivity.class));
        assertEquals(app.getString(R.string.shop_notice), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bySyllabusListsTheSyllabusProductsAndASingleMatchOpensItsInfo() throws Exception {
        // Owning the minuet piece takes its Add button away in the by-syllabus list below.
        buy("violin_piece_minuet_2024", "");
        ShopController.getInstance().refresh();
        Activity grades = gradeSelect();
        shadowOf((ListView) grades.findViewById(R.id.group_list)).performItemClick(0);
        // no screen sends the legacy syllabus select: it takes the grade select's intent
        Activity syllabi = open(next(grades).setClass(app, LegacyGetMorePiecesSyllabusSelectActivity.class));
        ListView list = syllabi.findViewById(R.id.list);
        assertEquals(List.of("ABRSM"), rows(list));

        shadowOf(list).performItemClick(0);
        Intent bySyllabus = next(syllabi);
        assertEquals(GetMorePiecesBySyllabusAndProductGroupActivity.class.getName(), bySyllabus.getComponent().getClassName());
        Activity products = open(bySyllabus);
        // This list shows the minuet piece after the bundles, and every product not owned carries
        // an Add button.
        assertEquals(List.of("GRADE 1", "Violin Grade 1 2024", "Add", "Violin Grade 1 2020", "Add", "Violin Grades 1 and 2 2024", "Add", "Minuet in G"),
                texts(products)); // the owned minuet has no add button
        click(find(products, "Violin Grade 1 2024"));
        assertEquals(PREFIX + "violin_grade1_2024", next(products).getStringExtra(PRODUCT));
        // The Add button is found through the parent row of the bundle's title; its purchase is
        // declined, so the bundle stays unowned.
        click(((View) find(products, "Violin Grades 1 and 2 2024").getParent()).findViewById(R.id.add_button));
        assertFalse(bundle("violin_grades_1_2_2024").isOwned());

        buy("violin_grade2_2020", ""); // rules out the bundle that includes it: one grade 2 match left
        ShopController.getInstance().refresh();
        // The grade select is still open; row 1 picks Grade 2 this time.
        shadowOf((ListView) grades.findViewById(R.id.group_list)).performItemClick(1);
        syllabi = open(next(grades).setClass(app, LegacyGetMorePiecesSyllabusSelectActivity.class));
        shadowOf((ListView) syllabi.findViewById(R.id.list)).performItemClick(0);
        Activity single = open(next(syllabi));
        // A single match makes the by-syllabus screen forward to the info screen and finish
        // itself.
        assertTrue(single.isFinishing());
        assertEquals(PREFIX + "violin_grade2_2020", next(single).getStringExtra(PRODUCT));
    }

    @Test
    public void startAppliesStoreDetailsAndPurchasesAndHandsOwnedProductsToDownload() throws Exception {
        price("violin_grade2_2020", "£4.99", null);
        buy("violin_grade1_2020", "token-1");
        Intent intent = new Intent(app, DownloadService.class);
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
        // Binding to DownloadService during the restart returns this service's binder, so whatever
        // the app start hands over lands in the service the test watches.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, DownloadService.class), service.onBind(intent));
        AppStartTest.restartApp();
        awaitDownloads(service); // no content server runs: the handed product's download fails, maybe already in the restart
        List<Notification> left = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications();
        // The purchase seeded before the restart was applied at start: the bundle was handed over
        // for download and is owned.
        assertEquals("Download of Violin Grade 1 2020 failed", shadowOf(left.get(0)).getContentText().toString());
        assertTrue(bundle("violin_grade1_2020").isOwned());
        Activity choice = productChoice(1);
        assertEquals(List.of("Syllabus from 2024", "2020-2023"), rows((ListView) choice.findViewById(R.id.list)));
        // Row 1 is the 2020-2023 bundle, whose info screen shows the price applied at start.
        shadowOf((ListView) choice.findViewById(R.id.list)).performItemClick(1);
        assertNotNull(find(open(next(choice)), "Buy £4.99"));
    }

    @Test
    public void refreshAppliesStoreDetailsAndPurchasesAndTellsListeners() throws Exception {
        price("violin_grades_1_2_2024", "£9.99", "Grades 1 and 2 (Violin Practice Partner)");
        price("violin_piece_minuet_2024", "£0.99", null);
        Activity shop = open(new Intent(app, GetMorePiecesActivity.class));
        click(find(shop, "Grades 1 and 2"));
        Activity info = open(next(shop));
        // The minuet is not owned yet, so its price shows.
        assertNotNull(find(info, "£0.99"));

        buy("violin_grade1_2024", "token-1");
        // The info screen stays open across this refresh; it must update itself without being
        // reopened.
        ShopController.getInstance().refresh();
        idle();
        assertTrue(bundle("violin_grade1_2024").isOwned());
        assertNull(find(info, "£0.99")); // the open info screen was told: the minuet is now owned through a bundle
    }

    @Test
    public void downloadUnpacksTheProductAndMakesItsPiecesPlayableAfterAFailedOne() throws Exception {
        File folder = new File(app.getCacheDir(), "server");
        // The zip holds melody and accompaniment tracks for two grade 1 pieces, each a three-byte
        // body.
        folder.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, PREFIX + "violin_grade1_2024.zip")))) {
            for (String name : new String[] {"violin_g1_minuet_melody.mp3", "violin_g1_minuet_accomp.mp3",
                    "violin_g1_hornpipe_melody.mp3", "violin_g1_hornpipe_accomp.mp3"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(new byte[] {1, 2, 3});
            }
        }
        buy("violin_grade1_2024", "token-1");
        // This bundle has no zip in the folder, so its download fails before the grade 1 bundle's
        // is tried.
        buy("violin_grade2_2020", "token-2");
        List<String> seen = download(folder, "violin_grade2_2020", "violin_grade1_2024"); // the first is not on the server
        // Each download shows 0% first, in queue order, so the failed one's text is seen before
        // the successful one's.
        assertEquals(List.of("Downloading Violin Grade 2 2020: 0%", "Downloading Violin Grade 1 2024: 0%"), seen.subList(0, 2));
        assertEquals("Violin Grade 1 2024 downloaded", seen.get(seen.size() - 1));
        List<Notification> left = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications();
        // Only the failure stays behind as a notification.
        assertEquals(1, left.size());
        assertEquals("Download of Violin Grade 2 2020 failed", shadowOf(left.get(0)).getContentText().toString());
        // Tracks land in app storage under their entry names.
        assertTrue(new File(AppStorage.getInstance().getStorageDirectory(), "violin_g1_hornpipe_accomp.mp3").isFile());
        assertTrue(piece("violin_g1_minuet").isReady());
        assertTrue(piece("violin_g1_hornpipe").isReady());
        // A grade 2 piece stays not ready after its bundle's download failed.
        assertFalse(piece("violin_g2_waltz").isReady());
    }

    @Test
    public void downloadCutOffInsideATrackLeavesNoPartOfIt() throws Exception {
        File folder = new File(app.getCacheDir(), "server");
        folder.mkdirs();
        // The zip is built in memory so that only its first bytes can be written out, cutting the
        // entry off inside its data.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("violin_g1_musette_melody.mp3"));
            zip.write(new byte[5000]);
        }
        try (FileOutputStream out = new FileOutputStream(new File(folder, PREFIX + "violin_grade1_2020.zip"))) {
            out.write(bytes.toByteArray(), 0, 64); // the entry's header and the start of its data
        }
        buy("violin_grade1_2020", "token-1");
        download(folder, "violin_grade1_2020");
        // The log shows the entry was reached, so the missing file shows a cut-off track is not
        // kept, rather than that the zip could not be read at all.
        assertTrue(ShadowLog.getLogsForTag("DownloadTask").stream().anyMatch(log -> log.msg.endsWith("found entry violin_g1_musette_melody.mp3")));
        assertFalse(new File(AppStorage.getInstance().getStorageDirectory(), "violin_g1_musette_melody.mp3").exists());
    }
}
