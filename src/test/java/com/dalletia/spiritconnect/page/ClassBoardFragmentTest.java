/*
 * Runs the class leaderboard screen end to end under Robolectric, against a StandInServer and
 * StandInBikes created in seed and stopped in stop for each test. Each test seeds a class with
 * bikesInRange, logs in through ClassScreens.openClasses and enters the board with enterBoard,
 * which taps the first class card and waits until the board's ViewPager2 has an adapter. Results
 * are checked in three places: on the screen through number and shown, on the server through its
 * recorded classes and uploads, and on the phone through the ClassRecord and MachineWorkoutDetail
 * tables. runClass and leaveBoard both end on the Classes tab, so a test can enter a board again
 * afterwards.
 */
package com.dalletia.spiritconnect.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.service.job.LeaderBoadrWorkoutJobService;
import com.dalletia.spiritconnect.service.sqlite.SpiritDB;
import com.dalletia.spiritconnect.standin.StandInBikes;
import com.dalletia.spiritconnect.standin.StandInServer;
import com.dalletia.spiritconnect.ui.classes.ClassCard;
import com.dalletia.spiritconnect.ui.classes.LeaderboardUnit;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassBoardFragmentTest {
    private StandInServer server;
    private StandInBikes bikes;
    private String club;

    @Before
    public void seed() {
        server = StandInServer.start();
        bikes = StandInBikes.start();
        // The club belongs to Ann's verified account, and every test here logs in with her email
        // and password.
        club = server.seedClub(server.createVerifiedAccount("ann@example.com", "secret123", "Ann", "Lee"), "Acme Fitness", "Downtown");
    }

    @After
    public void stop() { bikes.stop(); server.stop(); }

    /** n bikes registered at the club and in range, each ridden at its own pace (BIKE0i: heart rate 120 + i); returns their ids. */
    private String[] bikesInRange(int n) {
        // ClassScreens.bikes registers n machines at the club on the server, and the loop makes
        // the same n bikes advertise. For i = 3 it adds BIKE03 with an address ending in 02:03 and
        // heart rate 123, which is the number its tile later shows; i = 10 would end in 0A,
        // because the format is hex.
        String[] ids = ClassScreens.bikes(server, club, n);
        for (int i = 1; i <= n; i++)
            bikes.add(String.format("BIKE%02d", i), String.format("00:1A:2B:3C:02:%02X", i), "CB1000").workout(80 + i, 150 + i, 10 + i, 5, 120 + i, i);
        return ids;
    }

    /** From the Classes tab: taps the first class card's "enter" button and waits for the board. */
    private View enterBoard(MainActivity main) {
        View grid = ClassScreens.screen(main).getView().findViewById(R.id.gv_data);
        // The grid fills after the server's reply arrives on a background thread, so the card is
        // polled for instead of looked up once.
        AppDriver.waitUntil(() -> AppDriver.find(grid, ClassCard.class).size() > 0, 10000);
        AppDriver.tap(AppDriver.find(grid, ClassCard.class).get(0).findViewById(R.id.btn_submit));
        View board = ClassScreens.waitFor(main, ClassBoardFragment.class).getView();
        AppDriver.waitUntil(() -> ((ViewPager2) board.findViewById(R.id.viewpager)).getAdapter() != null, 5000); // the class detail is in
        return board;
    }

    /** The first number of the board's tile for that bike, or null while its page is not shown. */
    private static TextView number(View board, String bike) {
        // Tiles exist only for the page that ViewPager2 has laid out, so a bike on a page not
        // shown gives null. The tile is matched on its txt_machine_nick_name, and the number is
        // the second child of the first group in layout_states; for BIKE01 it reads 121 once
        // readings arrive.
        for (LeaderboardUnit u : AppDriver.find(board, LeaderboardUnit.class))
            if (bike.equals(((TextView) u.findViewById(R.id.txt_machine_nick_name)).getText().toString()))
                return (TextView) ((ViewGroup) ((ViewGroup) u.findViewById(R.id.layout_states)).getChildAt(0)).getChildAt(1);
        return null;
    }

    /**
     * Returns null instead of failing, so waitUntil can poll it before the tile exists.
     */
    private static String shown(View board, String bike) {
        TextView number = number(board, bike);
        return number == null ? null : number.getText().toString();
    }

    /** Classes kept on the phone (SQLite) whose workouts still wait for upload. */
    private static int classRecords() {
        // The tests expect 0 here only after the server has accepted the class's upload.
        return new SpiritDB(RuntimeEnvironment.getApplication()).select("select * from ClassRecord").getCount();
    }

    @Test
    public void runsAClassFromTheBikesAndUploadsTheWorkouts() {
        // Three bikes are seeded, so the single upload is expected to carry three workouts, one
        // for each bike.
        String klass = server.seedClass(club, "Spin 101", 12, 0, bikesInRange(3));
        MainActivity main = ClassScreens.openClasses("ann@example.com", "secret123");
        View board = enterBoard(main);
        AppDriver.tap(board.findViewById(R.id.layout_start));
        // The board shows layout_start_class only once the class has started, so its visibility
        // marks the class as running.
        AppDriver.waitUntil(() -> board.findViewById(R.id.layout_start_class).getVisibility() == View.VISIBLE, 20000);
        // Starting the class reaches every bike, which all report ledFocus 3, and moves the
        // server's class to status 1.
        assertTrue(bikes.bikes().stream().allMatch(b -> b.ledFocus() == 3));
        assertEquals(1, server.classes(club).get(klass).get("status"));
        // BIKE01 and BIKE03 show 121 and 123, the heart rate of 120 + i set in bikesInRange, so
        // the third bike's tile must be on the page shown.
        AppDriver.waitUntil(() -> "121".equals(shown(board, "BIKE01")) && "123".equals(shown(board, "BIKE03")), 20000);
        AppDriver.savePng(main, "class-board-running");
        assertEquals(1, number(board, "BIKE01").getLineCount()); // a phone's tile keeps "121" on one line

        TextView clock = board.findViewById(R.id.txt_class_time);
        AppDriver.tap(board.findViewById(R.id.layout_start_class));
        String paused = clock.getText().toString();
        // The wait runs on wall-clock time while waitUntil keeps idling the looper; if the clock
        // text is unchanged after 1.5 s, the pause holds.
        long later = System.currentTimeMillis() + 1500;
        AppDriver.waitUntil(() -> System.currentTimeMillis() > later, 5000);
        assertEquals(paused, clock.getText().toString());
        AppDriver.tap(board.findViewById(R.id.layout_start_class));
        // A second tap on layout_start_class resumes the class: the end button stays hidden while
        // the class runs, and the clock moves on.
        assertEquals(View.GONE, board.findViewById(R.id.layout_end_class).getVisibility());
        AppDriver.waitUntil(() -> !paused.equals(clock.getText().toString()), 5000);
        // Ending needs a pause first and then layout_end_class; after that the app goes back to
        // HomeFragment.
        AppDriver.tap(board.findViewById(R.id.layout_start_class));
        AppDriver.tap(board.findViewById(R.id.layout_end_class));
        AppDriver.waitUntil(() -> ClassScreens.screen(main) instanceof HomeFragment, 10000);

        // After the class ends, its server status is back to 0 and one upload holds a workout with
        // detail rows for each of the three bikes. No ClassRecord row is left on the phone.
        assertEquals(0, server.classes(club).get(klass).get("status"));
        assertEquals(1, server.uploads().size());
        List<JsonObject> workouts = server.uploads().values().iterator().next();
        assertEquals(3, workouts.size());
        assertTrue(workouts.stream().allMatch(w -> w.getAsJsonArray("lst_workout_detail").size() > 0));
        assertEquals(0, classRecords());
    }

    @Test
    public void antPlusClassIsNotStartedHere() {
        // The fourth argument is 1 here instead of 0. Starting such a class shows the
        // board_antp_notice dialog; the running controls stay hidden even after a second of
        // idling, and the class stays at status 0.
        server.seedClass(club, "Ant 1", 12, 1, bikesInRange(1));
        MainActivity main = ClassScreens.openClasses("ann@example.com", "secret123");
        View board = enterBoard(main);
        AppDriver.tap(board.findViewById(R.id.layout_start));
        assertEquals(main.getString(R.string.board_antp_notice),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
        AppDriver.idle(1000);
        assertEquals(View.GONE, board.findViewById(R.id.layout_start_class).getVisibility());
        assertEquals(0, server.classes(club).values().iterator().next().get("status"));
    }

    /** Enters the first class's board, starts it, waits for BIKE01's reading and one more second, pauses and ends it. */
    private void runClass(MainActivity main) {
        View board = enterBoard(main);
        AppDriver.tap(board.findViewById(R.id.layout_start));
        AppDriver.waitUntil(() -> "121".equals(shown(board, "BIKE01")), 20000);
        TextView clock = board.findViewById(R.id.txt_class_time);
        String shownAt = clock.getText().toString();
        AppDriver.waitUntil(() -> !shownAt.equals(clock.getText().toString()), 5000);
        AppDriver.tap(board.findViewById(R.id.layout_start_class));
        AppDriver.tap(board.findViewById(R.id.layout_end_class));
        AppDriver.waitUntil(() -> ClassScreens.screen(main) instanceof HomeFragment, 10000);
        ((TabLayout) ClassScreens.screen(main).getView().findViewById(R.id.tab_home)).getTabAt(3).select();
    }

    @Test
    public void workoutsLeftWaitingAreUploadedByTheBackgroundJob() {
        server.seedClass(club, "Spin 101", 12, 0, bikesInRange(2));
        MainActivity main = ClassScreens.openClasses("ann@example.com", "secret123");
        // Only the next upload POST is refused with 500. The first class's workouts therefore stay
        // on the phone, and the second class's upload is the only one the server keeps.
        server.refuseNext("POST /api/org/leaderboard/workout", 500);
        runClass(main);
        assertTrue(server.uploads().isEmpty());
        runClass(main);
        assertEquals(1, server.uploads().size());

        // Launching SplashActivity leaves job 100 pending for LeaderBoadrWorkoutJobService. The
        // test then calls the service's onStartJob directly, with null parameters.
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppDriver.idle(1500);
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        JobInfo job = scheduler.getPendingJob(100);
        assertEquals(LeaderBoadrWorkoutJobService.class.getName(), job.getService().getClassName());
        Robolectric.setupService(LeaderBoadrWorkoutJobService.class).onStartJob(null);
        // The job sends the class that was left over, which makes two uploads, each holding both
        // bikes' workouts with detail rows; the ClassRecord rows are then cleared.
        AppDriver.waitUntil(() -> server.uploads().size() == 2, 10000);
        assertTrue(server.uploads().values().stream().allMatch(w -> w.size() == 2 && w.get(0).getAsJsonArray("lst_workout_detail").size() > 0));
        AppDriver.waitUntil(() -> classRecords() == 0, 5000);
    }

    @Test
    public void aBikeOutOfRangeDoesNotHoldUpTheClass() {
        server.seedClass(club, "Spin 101", 12, 0, bikesInRange(2));
        // BIKE02 stops advertising before the class starts. It ends with ledFocus -1, yet the
        // class still runs and uploads two workouts.
        bikes.bike("BIKE02").inRange(false);
        runClass(ClassScreens.openClasses("ann@example.com", "secret123"));
        assertEquals(-1, bikes.bike("BIKE02").ledFocus());
        List<JsonObject> workouts = server.uploads().values().iterator().next();
        assertEquals(2, workouts.size());
        // Each workout has detail rows exactly when it belongs to BIKE01.
        for (JsonObject w : workouts)
            assertEquals(w.get("machine_name").getAsString().equals("BIKE01"), w.getAsJsonArray("lst_workout_detail").size() > 0);
    }

    /** Workout readings kept on the phone (SQLite), one a bike a second while a class runs. */
    private static int workoutDetails() {
        // The cursor is closed once its rows are counted.
        try (Cursor c = new SpiritDB(RuntimeEnvironment.getApplication()).select("select * from MachineWorkoutDetail")) {
            return c.getCount();
        }
    }

    /** The board's clock (hh:mm:ss) in seconds. */
    private static int seconds(TextView clock) {
        // The text must have three colon-separated fields: 00:01:05 gives 0*3600 + 1*60 + 5 = 65
        // seconds.
        String[] t = clock.getText().toString().split(":");
        return Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
    }

    /** Back from the board to home, then to the Classes tab. */
    private static void leaveBoard(MainActivity main) {
        // Going back lands on HomeFragment, and selecting tab 3 of tab_home brings back the grid
        // that enterBoard reads; the 300 ms idle lets it settle.
        main.onBackPressed();
        AppDriver.waitUntil(() -> ClassScreens.screen(main) instanceof HomeFragment, 10000);
        ((TabLayout) ClassScreens.screen(main).getView().findViewById(R.id.tab_home)).getTabAt(3).select();
        AppDriver.idle(300);
    }

    @Test
    public void aClassLeftRunningStopsRecordingAndKeepsItsClockWhenReopened() {
        server.seedClass(club, "Spin 101", 12, 0, bikesInRange(1));
        MainActivity main = ClassScreens.openClasses("ann@example.com", "secret123");
        View board = enterBoard(main);
        AppDriver.tap(board.findViewById(R.id.layout_start));
        TextView clock = board.findViewById(R.id.txt_class_time);
        // Three things must hold before the board is left: a reading is shown, the clock shows at
        // least 3 s, and at least one MachineWorkoutDetail row exists, so there is something to
        // compare afterwards.
        AppDriver.waitUntil(() -> "121".equals(shown(board, "BIKE01")) && seconds(clock) >= 3 && workoutDetails() > 0, 30000);
        int ran = seconds(clock);
        leaveBoard(main);

        // Rows are counted right after leaving and again 2.5 s later; any growth would mean
        // readings are still being recorded for the board that was left.
        int rows = workoutDetails();
        long later = System.currentTimeMillis() + 2500;
        AppDriver.waitUntil(() -> System.currentTimeMillis() > later, 5000);
        assertEquals(rows, workoutDetails()); // the board left has no clock ticking on

        TextView back = enterBoard(main).findViewById(R.id.txt_class_time);
        AppDriver.waitUntil(() -> seconds(back) > 0, 5000); // restored from the phone's record
        // The reopened clock must not start below the seconds it reached before leaving; on
        // failure the message shows both values.
        assertTrue(back.getText() + " after " + ran + " s", seconds(back) >= ran);
        leaveBoard(main);
    }

    @Test
    public void deniedBluetoothIsToldOnceAndLeavesTheBoard() {
        server.seedClass(club, "Spin 101", 12, 0, bikesInRange(1));
        MainActivity main = ClassScreens.openClasses("ann@example.com", "secret123");
        View running = enterBoard(main);
        AppDriver.tap(running.findViewById(R.id.layout_start));
        // The class is left running on the server, and Bluetooth is denied only after the board
        // has been left.
        AppDriver.waitUntil(() -> running.findViewById(R.id.layout_start_class).getVisibility() == View.VISIBLE, 20000);
        leaveBoard(main);
        MachineScreens.denyBluetooth();

        View board = enterBoard(main); // the class still runs on the server, so the board takes it up again
        // The running controls show as soon as the board is entered again, before the permission
        // dialog is dealt with.
        assertEquals(View.VISIBLE, board.findViewById(R.id.layout_start_class).getVisibility());
        MachineScreens.refusePermissions(main);   // told once; OK leaves the board
        AppDriver.waitUntil(() -> ClassScreens.screen(main) instanceof HomeFragment, 5000);
    }

    @Test
    public void recordingTheReadingsLeavesNoCursorOpen() {
        server.seedClass(club, "Spin 101", 12, 0, bikesInRange(2));
        // Running two bikes through a whole class calls insertWorkoutDetail many times, so any
        // cursor left open there would show up below.
        runClass(ClassScreens.openClasses("ann@example.com", "secret123"));
        // Robolectric keeps each cursor window left unclosed with the stack that opened it
        assertEquals(0, ShadowCloseGuard.getErrors().stream().filter(e -> Arrays.stream(e.getStackTrace())
                .anyMatch(f -> f.getMethodName().equals("insertWorkoutDetail"))).count());
    }
}
