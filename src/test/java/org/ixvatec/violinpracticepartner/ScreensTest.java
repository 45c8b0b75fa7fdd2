/*
 * Robolectric tests that drive the app's screens by clicking their views, taking the intent each
 * click starts and building the target activity from it with Robolectric. `start`, `click` and
 * `nextIntent` chain the screens. Intents for the practice screen are handed to one lazily built
 * controller held in `main`, so every piece row lands on the same running instance. Purchases are
 * seeded through `buy`, which refreshes `ShopController`, and are cleared after each test. Views
 * are idled on the main looper after each step so posted work has run before anything is asserted.
 */
package org.ixvatec.violinpracticepartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.ixvatec.violinpracticepartner.activity.AboutActivity;
import org.ixvatec.violinpracticepartner.activity.GetMorePiecesGradeSelectActivity;
import org.ixvatec.violinpracticepartner.activity.HandsActivity;
import org.ixvatec.violinpracticepartner.activity.MainActivity;
import org.ixvatec.violinpracticepartner.activity.MenuActivity;
import org.ixvatec.violinpracticepartner.activity.PieceInfoActivity;
import org.ixvatec.violinpracticepartner.activity.PiecesByProductGroupActivity;
import org.ixvatec.violinpracticepartner.activity.ProductInfoActivity;
import org.ixvatec.violinpracticepartner.activity.SelectProductActivity;
import org.ixvatec.violinpracticepartner.activity.SelectSyllabusActivity;
import org.ixvatec.violinpracticepartner.activity.YourPiecesActivity;
import org.ixvatec.violinpracticepartner.view.ToggleImageButton;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.storage.AppStorage;
import shop.ShopController;

/** Menu, your pieces, hands, about, piece info, browsing owned pieces and by syllabus, from the practice screen on. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Intent extra keys read by the piece-list screen: the grade group id, also sent by the group
     * buttons, and the full product id (package prefix plus SKU, as in
     * `org.ixvatec.violinpracticepartner.violin_grade2_2020`).
     */
    private static final String GROUP = "org.ixvatec.violinpracticepartner.activity.PiecesByProductGroup.productGroupId";
    private static final String PRODUCT = "org.ixvatec.violinpracticepartner.activity.PiecesByProductGroup.product";

    /**
     * Built on the first call to `practice()` and then reused, so `toPractice` can deliver new
     * intents to the same activity; JUnit makes a new test instance per test, so each test starts
     * with null.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // `SERIAL_EXECUTOR` runs its tasks one at a time in order, so the queued `countDown` can
        // only run once every task queued before it has finished; `await` blocks until then.
        CountDownLatch copied = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(copied::countDown); // runs after the Application's copy task
        copied.await();
        // If the melody file still isn't in app storage after that wait,
        // `AppStartTest.restartApp()` is called before the test goes on.
        if (!new File(AppStorage.getInstance().getStorageDirectory(), "example_melody.mp3").isFile()) {
            AppStartTest.restartApp();
        }
    }

    @After
    public void tearDown() {
        // Removes the purchases that `buy` added, so bundles owned in one test do not change the
        // group buttons and lists of the next.
        ShopTest.clearPurchases();
    }

    /**
     * Runs the tasks posted to the main looper, so clicks, fragment transactions and shop
     * refreshes have taken effect before the caller asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * `setup()` takes the activity through create, start and resume. The assert first makes sure
     * the intent really names the expected class, so a click that opened the wrong screen fails
     * here.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Clicks a view and starts the activity the screen asked for. */
    private static <T extends Activity> T click(Activity from, View view, Class<T> type) {
        return start(type, nextIntent(from, view));
    }

    /**
     * Looks the view up in `from`'s own layout; `findViewById` returns the first match in the
     * tree.
     */
    private static <T extends Activity> T click(Activity from, int id, Class<T> type) {
        return click(from, from.findViewById(id), type);
    }

    /** The practice screen, as the splash screen opens it. */
    private MainActivity practice() {
        // Built from a plain explicit intent with no extras.
        if (main == null) main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        return main.get();
    }

    /** A piece row's intent reaches the running practice screen (singleTask); returns the piece id it carried. */
    private String toPractice(Intent intent) {
        // The assert keeps intents meant for other screens out of the practice controller.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        practice();
        // Delivered as a new intent to the existing activity rather than building a second one,
        // matching how a single-task activity receives it.
        main.newIntent(intent);
        idle();
        // Read back from the intent itself, so the returned id is what the row sent, for example
        // `"example"` for the Twinkle row.
        return intent.getStringExtra(MainActivity.EXTRA_PIECE_ID);
    }

    private void practise(String pieceId) {
        toPractice(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.EXTRA_PIECE_ID, pieceId));
    }

    private YourPiecesActivity yourPieces() {
        // The piece title on the practice screen is what opens Your pieces.
        return click(practice(), R.id.piece_title, YourPiecesActivity.class);
    }

    private static Intent nextIntent(Activity from, View view) {
        // The next started activity is read only after idling, so screens that start it from
        // posted work are covered. Robolectric's `getNextStartedActivity` takes the intent off the
        // queue and returns null when nothing was started.
        view.performClick();
        idle();
        return shadowOf(from).getNextStartedActivity();
    }

    /** The intent of Your pieces' first group button. */
    private static Intent firstGroup(YourPiecesActivity pieces) {
        // Child 0 of the container is the first grade group button, `GRADE 1` in these tests.
        return nextIntent(pieces, ((ViewGroup) pieces.findViewById(R.id.container)).getChildAt(0));
    }

    private static void buy(String sku, int state) {
        // Order id and token are built from the SKU, e.g. `violin_grade1_2024` gives
        // `order-violin_grade1_2024` and `token-violin_grade1_2024`. `state` is a
        // `Purchase.PurchaseState` such as `PURCHASED` or `PENDING`. The refresh makes the shop
        // pick the purchase up.
        BillingClient.addTestPurchase(new Purchase("order-" + sku, sku, state, "token-" + sku));
        ShopController.getInstance().refresh();
    }

    /**
     * Collects texts depth-first in layout order, each parent before its children, so a list reads
     * top to bottom. Every view with the id is cast to `TextView`, and an empty list means no view
     * with that id.
     */
    private static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        if (view.getId() == id) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i), id));
        return texts;
    }

    /** Puts another fragment over the screen's and goes back to it: its view is destroyed and made again. */
    private static void backFromStack(FragmentActivity activity) {
        // The empty fragment replaces the screen's fragment inside `R.id.fragment_container`;
        // popping the back stack brings the old one back with a freshly inflated view, which the
        // list tests use to check contents are shown again.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new Fragment()).addToBackStack(null).commit();
        idle();
        activity.getSupportFragmentManager().popBackStack();
        idle();
    }

    private static String dialogTitle() {
        // Reads the latest alert dialog Robolectric saw; if no dialog was shown the lookup yields
        // null and this throws.
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void menuOpensEachScreenAndHidesHandsWithOneHand() {
        MenuActivity menu = click(practice(), R.id.menu_button, MenuActivity.class);
        // With one hand the Hands button is `GONE`; it is still clicked below, because
        // `performClick` works on views that are not shown.
        assertEquals(View.GONE, menu.findViewById(R.id.handsButton).getVisibility());
        // Practice and Help both open the practice screen; only Help adds `EXTRA_SHOW_HELP` set to
        // true.
        assertFalse(nextIntent(menu, menu.findViewById(R.id.practiceButton)).hasExtra(MainActivity.EXTRA_SHOW_HELP));
        assertTrue(click(menu, R.id.helpButton, MainActivity.class).getIntent().getBooleanExtra(MainActivity.EXTRA_SHOW_HELP, false));
        click(menu, R.id.yourPiecesButton, YourPiecesActivity.class);
        click(menu, R.id.handsButton, HandsActivity.class);
        click(menu, R.id.aboutButton, AboutActivity.class);
    }

    @Test
    public void yourPiecesHasAButtonPerGradeGroupOpeningItsBundles() {
        YourPiecesActivity pieces = yourPieces();
        ViewGroup groups = pieces.findViewById(R.id.container);
        // One button per grade group, labelled in upper case; the second sends group id `grade2`
        // to the bundle chooser.
        assertEquals(2, groups.getChildCount());
        assertEquals("GRADE 1", ((TextView) groups.getChildAt(0)).getText());
        assertEquals("GRADE 2", ((TextView) groups.getChildAt(1)).getText());
        Intent intent = nextIntent(pieces, groups.getChildAt(1));
        assertEquals(SelectProductActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("grade2", intent.getStringExtra(GROUP));
    }

    @Test
    public void recentPiecesListNewestFirstAtMostThree() {
        // Each call goes through the practice screen's new-intent path, which records the piece as
        // recent.
        practise("example");
        practise("demo_gavotte");
        // Newest first: Gavotte (`demo_gavotte`) was practised after Twinkle (`example`).
        assertEquals(List.of("Gavotte", "Twinkle, Twinkle, Little Star"), texts(yourPieces().findViewById(R.id.pieces_container), R.id.piece_title));
        practise("violin_g1_minuet");
        practise("violin_g2_waltz");
        // After four pieces only the three newest remain: Waltz, Minuet, Gavotte, and Twinkle has
        // dropped off.
        assertEquals(List.of("Waltz", "Minuet in G", "Gavotte"), texts(yourPieces().findViewById(R.id.pieces_container), R.id.piece_title));
    }

    @Test
    public void recentPieceOpensPracticeOrInfoAndUnplayableShowsDialog() {
        practise("violin_g1_minuet");
        YourPiecesActivity pieces = yourPieces();
        ViewGroup rows = pieces.findViewById(R.id.pieces_container);
        // The middle row's piece can't be played yet, so tapping its play area shows the dialog
        // instead of starting practice.
        rows.getChildAt(1).findViewById(R.id.play_area).performClick();
        assertEquals("Piece not ready", dialogTitle());
        assertEquals("Twinkle, Twinkle, Little Star", texts(rows.getChildAt(2), R.id.piece_title).get(0));
        // Row 2 is Twinkle; its play area sends piece id `example` to the practice screen, and its
        // info button sends the same id to Piece info under the key checked below.
        assertEquals("example", toPractice(nextIntent(pieces, rows.getChildAt(2).findViewById(R.id.play_area))));
        PieceInfoActivity info = click(pieces, rows.getChildAt(2).findViewById(R.id.info_button), PieceInfoActivity.class);
        assertEquals("example", info.getIntent().getStringExtra("org.ixvatec.violinpracticepartner.activity.PieceInfo.pieceId"));
    }

    @Test
    public void checkConnectionToastsOnlineOrOffline() {
        YourPiecesActivity pieces = yourPieces();
        pieces.findViewById(R.id.check_connection_button).performClick();
        assertEquals("Online", ShadowToast.getTextOfLatestToast());
        ConnectivityManager manager = (ConnectivityManager) pieces.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is seen as offline; before it, Robolectric's default network gives
        // the Online toast.
        shadowOf(manager).setActiveNetworkInfo(null);
        pieces.findViewById(R.id.check_connection_button).performClick();
        assertEquals("Offline: downloads will resume when you are connected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void morePiecesOpensGradeSelect() {
        YourPiecesActivity pieces = yourPieces();
        click(pieces, R.id.more_pieces_button, GetMorePiecesGradeSelectActivity.class);
    }

    @Test
    public void groupButtonsFollowShopRefreshWhileShown() {
        // Built directly rather than through `start` so the test holds the controller and can
        // destroy the activity at the end.
        ActivityController<YourPiecesActivity> controller = Robolectric.buildActivity(YourPiecesActivity.class,
                nextIntent(practice(), practice().findViewById(R.id.piece_title))).setup();
        ViewGroup groups = controller.get().findViewById(R.id.container);
        View before = groups.getChildAt(0);
        buy("violin_grade1_2024", Purchase.PurchaseState.PURCHASED);
        // A purchase refresh while the screen is shown rebuilds the group buttons (a new view
        // object), and the label stays `GRADE 1`.
        assertNotSame(before, groups.getChildAt(0));
        assertEquals("GRADE 1", ((TextView) groups.getChildAt(0)).getText());
        // After the activity is destroyed, another refresh must pass without an exception.
        controller.pause().stop().destroy();
        ShopController.getInstance().refresh();
    }

    @Test
    public void handsGridIsPaddedAndChoosingSavesHandAndOpensPractice() {
        MenuActivity menu = click(practice(), R.id.menu_button, MenuActivity.class);
        HandsActivity hands = click(menu, R.id.handsButton, HandsActivity.class);
        // Row 0 of the hand grid holds three cells. Only cell 0 is a real choice; cells 1 and 2
        // are padding with no tag.
        ViewGroup row = (ViewGroup) ((ViewGroup) hands.findViewById(R.id.gradeGrid)).getChildAt(0);
        assertEquals(3, row.getChildCount());
        assertNull(row.getChildAt(1).getTag());
        assertNull(row.getChildAt(2).getTag());
        MainActivity main = click(hands, row.getChildAt(0), MainActivity.class);
        // The chosen hand is stored as `"Violin"` under this preferences file and key, and the
        // practice screen opened next shows `hand_icon` on its first toggle.
        assertEquals("Violin", hands.getSharedPreferences("org.ixvatec.flutepracticepartner.HANDS_PREFERENCE", Context.MODE_PRIVATE)
                .getString("org.ixvatec.flutepracticepartner.HANDS_PREFERENCE", null));
        ToggleImageButton first = main.findViewById(R.id.first_toggle);
        assertEquals(R.drawable.hand_icon, shadowOf(first.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aboutShowsVersionLinksAndTarsosLicence() throws Exception {
        MenuActivity menu = click(practice(), R.id.menu_button, MenuActivity.class);
        AboutActivity about = click(menu, R.id.aboutButton, AboutActivity.class);
        // The label is `"v"` followed by the package's `versionName`.
        assertEquals("v" + about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName,
                ((TextView) about.findViewById(R.id.version_text)).getText().toString()); // v1.2.5
        // Each of the four link texts has a `LinkMovementMethod`, so the links in them can be
        // tapped.
        for (int id : new int[] {R.id.link_website, R.id.link_privacy, R.id.link_terms, R.id.link_source})
            assertTrue(((TextView) about.findViewById(id)).getMovementMethod() instanceof LinkMovementMethod);
        about.findViewById(R.id.licenses_button).performClick();
        // The licences button opens a dialog titled `tarsosdsp` whose message contains the
        // TarsosDSP licence text.
        assertEquals("tarsosdsp", dialogTitle());
        assertTrue(shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("TarsosDSP"));
    }

    @Test
    public void practiceTogglesShowAnImageThatChangesWithTheirState() {
        // Each toggle is read once as first shown and once after being set unchecked. Both images
        // must have a width, and they must differ in drawable resource or in alpha.
        for (int id : new int[] {R.id.play_button, R.id.panel_toggle, R.id.tempo_toggle, R.id.version_toggle, R.id.parts_toggle, R.id.first_toggle}) {
            ToggleImageButton toggle = practice().findViewById(id);
            Drawable checked = toggle.getDrawable();
            toggle.setCheckedState(false, false);
            Drawable unchecked = toggle.getDrawable();
            assertTrue(checked.getIntrinsicWidth() > 0 && unchecked.getIntrinsicWidth() > 0);
            assertTrue(shadowOf(checked).getCreatedFromResId() != shadowOf(unchecked).getCreatedFromResId()
                    || checked.getAlpha() != unchecked.getAlpha());
        }
    }

    @Test
    public void pieceInfoShowsFilledFieldsOnAlternatingBackgrounds() {
        YourPiecesActivity pieces = yourPieces();
        // The first info button in the Your pieces tree belongs to the first recent row, Twinkle.
        PieceInfoActivity info = click(pieces, pieces.findViewById(R.id.info_button), PieceInfoActivity.class);
        ViewGroup sections = info.findViewById(R.id.detailsContainer);
        // Four sections carry values but only three have a label, so the fourth (`D major`) shows
        // no `sectionLabel`.
        assertEquals(List.of("Twinkle, Twinkle, Little Star", "Traditional", "IXVATEC", "D major"), texts(sections, R.id.title));
        assertEquals(List.of("Title", "Composer", "Arranger"), texts(sections, R.id.sectionLabel));
        // Backgrounds alternate light and dark, with distinct first and last shapes: light-first,
        // dark-middle, light-middle, dark-last for four sections.
        int[] backgrounds = {R.drawable.section_light_first, R.drawable.section_dark_middle, R.drawable.section_light_middle, R.drawable.section_dark_last};
        for (int i = 0; i < 4; i++)
            assertEquals(backgrounds[i], shadowOf(sections.getChildAt(i).getBackground()).getCreatedFromResId());
    }

    @Test
    public void groupWithoutBundleGoesStraightToItsFreePieces() {
        YourPiecesActivity pieces = yourPieces();
        // Grade 2 with no owned bundle: the chooser finishes at once and starts the piece list
        // itself.
        SelectProductActivity select = click(pieces, ((ViewGroup) pieces.findViewById(R.id.container)).getChildAt(1), SelectProductActivity.class);
        assertTrue(select.isFinishing());
        PiecesByProductGroupActivity list = start(PiecesByProductGroupActivity.class, shadowOf(select).getNextStartedActivity());
        assertEquals("Grade 2", list.getTitle());
        // Only the free piece of the group is listed, under its list header, e.g. `B1: Gavotte`
        // with id `demo_gavotte`.
        assertEquals(List.of("LIST B"), texts(list.findViewById(R.id.pieceListContainer), R.id.gradeHeaderText));
        assertEquals(List.of("B1: Gavotte"), texts(list.findViewById(R.id.pieceListContainer), R.id.title));
        assertEquals("demo_gavotte", toPractice(nextIntent(list, list.findViewById(R.id.pieceSelectArea))));
        click(list, R.id.infoButton, PieceInfoActivity.class);
        click(list, R.id.getMoreButton, GetMorePiecesGradeSelectActivity.class);
    }

    @Test
    public void ownedBundleGoesStraightToItsPiecesInGradeSections() {
        // Owning one bundle for grade 2 means the chooser skips its list and forwards that
        // bundle's full product id.
        buy("violin_grade2_2020", Purchase.PurchaseState.PURCHASED);
        YourPiecesActivity pieces = yourPieces();
        SelectProductActivity select = click(pieces, ((ViewGroup) pieces.findViewById(R.id.container)).getChildAt(1), SelectProductActivity.class);
        Intent intent = shadowOf(select).getNextStartedActivity();
        assertEquals("org.ixvatec.violinpracticepartner.violin_grade2_2020", intent.getStringExtra(PRODUCT));
        PiecesByProductGroupActivity list = start(PiecesByProductGroupActivity.class, intent);
        View container = list.findViewById(R.id.pieceListContainer);
        // Pieces are grouped under headers, with the unlisted piece first under OTHER PIECES.
        assertEquals(List.of("OTHER PIECES", "LIST A", "LIST B"), texts(container, R.id.gradeHeaderText));
        assertEquals(List.of("Study in D", "A1: Waltz", "B2: The Irish Washerwoman"), texts(container, R.id.title));
        // The first select area is Study in D, which is not available and shows the dialog instead
        // of starting practice.
        list.findViewById(R.id.pieceSelectArea).performClick();
        assertEquals("Piece not available", dialogTitle());
    }

    @Test
    public void twoOwnedBundlesAreListedByYearAndTheChosenOneOpensWithItsPieces() {
        // With two owned bundles for grade 1 the chooser stays open and lists them by year, 2020
        // before 2024.
        buy("violin_grade1_2020", Purchase.PurchaseState.PURCHASED);
        buy("violin_grades_1_2_2024", Purchase.PurchaseState.PURCHASED);
        YourPiecesActivity pieces = yourPieces();
        SelectProductActivity select = click(pieces, ((ViewGroup) pieces.findViewById(R.id.container)).getChildAt(0), SelectProductActivity.class);
        assertFalse(select.isFinishing());
        ListView listView = select.findViewById(R.id.selection_list);
        assertEquals(2, listView.getAdapter().getCount());
        assertEquals("Violin Grade 1 2020-2023", listView.getAdapter().getItem(0));
        assertEquals("Violin Grades 1 and 2 from 2024", listView.getAdapter().getItem(1));
        // Choosing row 1 sends the group id together with the combined bundle's product id.
        shadowOf(listView).performItemClick(1);
        Intent intent = shadowOf(select).getNextStartedActivity();
        assertEquals("grade1", intent.getStringExtra(GROUP));
        assertEquals("org.ixvatec.violinpracticepartner.violin_grades_1_2_2024", intent.getStringExtra(PRODUCT));
        PiecesByProductGroupActivity list = start(PiecesByProductGroupActivity.class, intent);
        assertEquals(List.of("Study in D", "A2: Minuet in G", "A1: Waltz", "B2: Sailor's Hornpipe", "B2: The Irish Washerwoman"),
                texts(list.findViewById(R.id.pieceListContainer), R.id.title));
    }

    @Test
    public void syllabusListOpensGroupPiecesOfThatSyllabus() {
        // One pending and one purchased bundle for grade 1.
        buy("violin_grade1_2024", Purchase.PurchaseState.PENDING);
        buy("violin_grades_1_2_2024", Purchase.PurchaseState.PURCHASED);
        YourPiecesActivity pieces = yourPieces();
        Intent intent = firstGroup(pieces);
        // `setClass` changes the group button's intent in place, keeping its extras, so the
        // syllabus screen gets the same group id.
        SelectSyllabusActivity syllabi = start(SelectSyllabusActivity.class, intent.setClass(pieces, SelectSyllabusActivity.class));
        ListView listView = syllabi.findViewById(R.id.list);
        assertEquals(1, listView.getAdapter().getCount()); // every bundle names its syllabus: no blank row
        assertEquals("ABRSM", listView.getAdapter().getItem(0));
        shadowOf(listView).performItemClick(0);
        Intent next = shadowOf(syllabi).getNextStartedActivity();
        // The chosen syllabus is passed to the piece list, which then shows six titles, one more
        // than the bundle list of the two-bundle test: `A1: Twinkle, Twinkle, Little Star`.
        assertEquals("ABRSM", next.getStringExtra("org.ixvatec.violinpracticepartner.activity.PiecesByProductGroup.syllabus"));
        PiecesByProductGroupActivity list = start(PiecesByProductGroupActivity.class, next);
        assertEquals(List.of("Study in D", "A1: Twinkle, Twinkle, Little Star", "A2: Minuet in G", "A1: Waltz",
                "B2: Sailor's Hornpipe", "B2: The Irish Washerwoman"), texts(list.findViewById(R.id.pieceListContainer), R.id.title));
    }

    @Test
    public void syllabusWithOnePurchasedBundleGoesStraightOn() {
        // A single purchased bundle: the syllabus screen finishes at once and forwards that
        // bundle's product id.
        buy("violin_grade1_2024", Purchase.PurchaseState.PURCHASED);
        YourPiecesActivity pieces = yourPieces();
        Intent intent = firstGroup(pieces);
        SelectSyllabusActivity syllabi = start(SelectSyllabusActivity.class, intent.setClass(pieces, SelectSyllabusActivity.class));
        assertTrue(syllabi.isFinishing());
        assertEquals("org.ixvatec.violinpracticepartner.violin_grade1_2024", shadowOf(syllabi).getNextStartedActivity().getStringExtra(PRODUCT));
    }

    @Test
    public void screensRecreatedFromSavedStateKeepTheirFragmentsAndTakeNewIntents() {
        buy("violin_grade1_2020", Purchase.PurchaseState.PURCHASED);
        buy("violin_grades_1_2_2024", Purchase.PurchaseState.PURCHASED);
        practice();
        // Recreating the practice screen must not break the Your pieces screen opened from it
        // afterwards.
        main.recreate();
        YourPiecesActivity pieces = yourPieces();
        // Piece info must survive recreation without an exception.
        Robolectric.buildActivity(PieceInfoActivity.class, nextIntent(pieces, pieces.findViewById(R.id.info_button))).setup().recreate();
        Intent intent = firstGroup(pieces);
        Class<?>[] types = {SelectProductActivity.class, SelectSyllabusActivity.class};
        int[] lists = {R.id.selection_list, R.id.list};
        // Both choosers get the same intent, each time retargeted with `setClass`. Each is
        // recreated and then given a new intent, and must still show a list whose row 0 opens the
        // piece list.
        for (int i = 0; i < 2; i++) {
            ActivityController<? extends Activity> select = Robolectric.buildActivity(
                    types[i].asSubclass(Activity.class), intent.setClass(pieces, types[i])).setup().recreate();
            select.newIntent(intent);
            assertFalse(select.get().isFinishing()); // the restored list has its bundles: nothing chosen for the user
            shadowOf((ListView) select.get().findViewById(lists[i])).performItemClick(0);
            assertEquals(PiecesByProductGroupActivity.class.getName(), shadowOf(select.get()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void listsShowAgainWhenTheirViewIsMadeAgainAndWaitForItOnShopChanges() {
        buy("violin_grade1_2020", Purchase.PurchaseState.PURCHASED);
        buy("violin_grades_1_2_2024", Purchase.PurchaseState.PURCHASED);
        YourPiecesActivity pieces = yourPieces();
        Intent intent = firstGroup(pieces);
        SelectSyllabusActivity syllabi = start(SelectSyllabusActivity.class, intent.setClass(pieces, SelectSyllabusActivity.class));
        // The syllabus list's view is destroyed and made again, and must show `ABRSM` again.
        backFromStack(syllabi);
        assertEquals("ABRSM", ((ListView) syllabi.findViewById(R.id.list)).getAdapter().getItem(0));
        Intent info = new Intent(pieces, ProductInfoActivity.class)
                .putExtra("org.ixvatec.violinpracticepartner.activity.ProductInfo.productId", "org.ixvatec.violinpracticepartner.violin_grade1_2024");
        ActivityController<ProductInfoActivity> product = Robolectric.buildActivity(ProductInfoActivity.class, info).setup();
        // The product info fragment comes back from the back stack with its details, pieces and
        // list headers.
        backFromStack(product.get());
        assertEquals(List.of("DETAILS", "PIECES", "LIST A", "LIST B"), texts(product.get().findViewById(R.id.fragment_container), R.id.header_text));
        Bundle state = new Bundle();
        // The saved bundle lets the next activity restore its fragments from saved state.
        product.saveInstanceState(state).pause().stop().destroy();
        product = Robolectric.buildActivity(ProductInfoActivity.class, info).create(state);
        ShopController.getInstance().refresh(); // the restored list has no view yet
        product.start().resume(); // and then has its bundle again
        assertEquals(List.of("DETAILS", "PIECES", "LIST A", "LIST B"), texts(product.get().findViewById(R.id.fragment_container), R.id.header_text));
        // Destroyed so the restored activity does not receive later shop refreshes.
        product.destroy();
    }
}
