/*
 * Drives FiltersActivity under Robolectric. setUp opens the trail list, primes CoreStandIn's
 * answer to EventUpdateMaxLengthAttribute, taps the Filters button and keeps the started
 * activity's controller, activity and content view. Each test pushes ActionSetModel to the filters
 * controller with MODEL, whose one %s fills isOfficial. It then reads the rows and switches back
 * through checks() and label(), and the events sent to the core through sent(). The range answer
 * must be primed before the click, because the screen already asks for the bar's range while it
 * starts.
 */
package com.renvevik.client.trails;

import static com.renvevik.client.trails.CategoriesAndListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvevik.client.R;
import com.renvevik.client.activities.FiltersActivity;
import com.renvevik.client.activities.SearchTrailsListActivity;
import com.renvevik.client.controller.ControllerNames;
import com.renvevik.client.views.TextViewWithCheckbox;
import com.renvevik.standin.CoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The filters, opened by the trail list's Filters button; the stand-in gives the core's answers to
 * the events that wait for one.
 */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

    private static final ControllerNames FILTERS = ControllerNames.TrailFiltersController;
    /**
     * Single-quoted JSON with Bike and Hike selected and Ski not, circular Selected, TBT
     * Unselected and bar index 6. Formatting it with an empty isOfficial leads the first test to
     * expect the official switch gone, while "Unselected" or "Selected" give it a state.
     */
    private static final String MODEL = "{'categories':[{'key':'bike','displayName':'Bike','isSelected':true},"
            + "{'key':'hike','displayName':'Hike','isSelected':true},{'key':'ski','displayName':'Ski','isSelected':false}],"
            + "'selectedCategoriesCount':2,'categoriesDisplayString':'Bike, Hike','isCircular':'Selected',"
            + "'isTbt':'Unselected','isOfficial':'%s','maxLengthDisplayString':'30 km','maxLengthCurrentIndex':6}";

    /**
     * Kept so tests can pause, resume and recreate the activity.
     */
    private ActivityController<FiltersActivity> m_controller;
    private Activity m_activity;
    /**
     * Reassigned after recreate so that later lookups reach the new activity's views.
     */
    private View m_root;

    @Before
    public void setUp() throws Exception {
        SearchTrailsListActivity list = openList();
        // The screen reads this reply for the bar: maxLengthMaxIndex 10 becomes the bar's max, and
        // the min and middle strings fill the labels checked in the first test.
        CoreStandIn.setEventReturn("EventUpdateMaxLengthAttribute",
                "{\"return\":{\"maxLengthMaxIndex\":10,\"minValue\":\"1 km\",\"middleValue\":\"25 km\"}}");
        list.findViewById(R.id.filtersButton).performClick();
        // The activity started by the click is taken as a controller, not a bare activity, so its
        // lifecycle can be stepped later.
        m_controller = nextController(list, FiltersActivity.class);
        m_activity = m_controller.get();
        m_root = m_activity.findViewById(android.R.id.content);
    }

    /** The check state of each category row, then of the circular and TBT switches, as +/-. */
    private String checks() {
        ViewGroup rows = m_root.findViewById(R.id.filtersCategoryItemsContainer);
        StringBuilder checks = new StringBuilder();
        // One character per row in container order, so for MODEL the first three are Bike, Hike,
        // Ski; the last two are always circular and then TBT.
        for (int i = 0; i < rows.getChildCount(); i++) {
            checks.append(((TextViewWithCheckbox) rows.getChildAt(i)).isChecked() ? '+' : '-');
        }
        for (int id : new int[] {R.id.trailFiltersSwitchCircularController, R.id.trailFiltersSwitchTBTController}) {
            checks.append(((CompoundButton) m_root.findViewById(id)).isChecked() ? '+' : '-');
        }
        return checks.toString();
    }

    /** The row's text (after its check icon), which fills the row and takes its taps. */
    private TextView label(int index) {
        // Child 0 of a row is the check icon, hence index 1; the casts assume every row is a
        // ViewGroup with at least two children.
        return (TextView) ((ViewGroup) ((ViewGroup) m_root.findViewById(R.id.filtersCategoryItemsContainer)).getChildAt(index)).getChildAt(1);
    }

    @Test
    public void theModelBuildsRowsSwitchesAndBar() {
        act(FILTERS, "ActionSetModel", String.format(MODEL, ""));
        assertEquals("Categories|Bike, Hike", text(m_root, R.id.groupTitle, R.id.groupDescription));
        assertEquals("Bike|Hike|Ski", label(0).getText() + "|" + label(1).getText() + "|" + label(2).getText());
        // ++-+- reads Bike on, Hike on, Ski off, circular on from 'Selected', TBT off from
        // 'Unselected'.
        assertEquals("++-+-", checks());
        assertEquals("VVG", shown(m_root, R.id.trailFiltersSwitchCircular, R.id.trailFiltersSwitchTBT, R.id.trailFiltersSwitchOfficial));
        SeekBar bar = m_root.findViewById(R.id.trailFiltersSeekBar);
        assertEquals("10 6", bar.getMax() + " " + bar.getProgress());
        // The current length comes from the model; the min and middle labels come from the range
        // reply.
        assertEquals("30 km|1 km|25 km", text(m_root, R.id.trailFiltersLengthText, R.id.minMaxLengthText, R.id.middleMaxLengthText));
        // The model's own switch changes are not sent back.
        assertEquals("[][]", sent("EventCircularChanged") + sent("EventTbtChanged"));

        // Each resume asks the core for the bar's range again.
        CoreStandIn.setEventReturn("EventUpdateMaxLengthAttribute",
                "{\"return\":{\"maxLengthMaxIndex\":20,\"minValue\":\"2 km\",\"middleValue\":\"50 km\"}}");
        // Pause then resume makes the screen ask for the range again, and idle() lets the reply be
        // applied before the checks.
        m_controller.pause().resume();
        idle();
        assertEquals(20, bar.getMax());
        assertEquals("2 km|50 km", text(m_root, R.id.minMaxLengthText, R.id.middleMaxLengthText));
        // Two requests, each with value true: one from the start in setUp and one from this
        // resume.
        assertEquals("[{'value':true}, {'value':true}]", sent("EventUpdateMaxLengthAttribute"));

        // A recreated screen keeps the retained fragment and its model; its new view gets the rows.
        m_controller.recreate();
        m_root = m_controller.get().findViewById(android.R.id.content);
        // The recreated activity's view is empty until a model arrives, so the same model is
        // pushed again.
        act(FILTERS, "ActionSetModel", String.format(MODEL, ""));
        assertEquals("Bike|Hike|Ski", label(0).getText() + "|" + label(1).getText() + "|" + label(2).getText());
    }

    @Test
    public void theLastSelectedCategoryCannotBeUnselected() {
        act(FILTERS, "ActionSetModel", String.format(MODEL, ""));
        // Reply for the Bike tap: the core reports Hike alone with a selectedCount of 1.
        CoreStandIn.setEventReturn("EventCategorySelectedChanged", "{\"return\":{\"displayString\":\"Hike\",\"selectedCount\":1}}");
        // Bike turns off, and the group description takes the reply's displayString.
        label(0).performClick();
        assertEquals("-+-", checks().substring(0, 3));
        assertEquals("Hike", text(m_root, R.id.groupDescription));
        // Hike is now the only selected row, so this tap changes no check and, as the final sent
        // list shows, sends no event.
        label(1).performClick();
        assertEquals("-+-", checks().substring(0, 3));
        // A new reply for selecting Ski, which brings the count back to 2.
        CoreStandIn.setEventReturn("EventCategorySelectedChanged", "{\"return\":{\"displayString\":\"Hike, Ski\",\"selectedCount\":2}}");
        label(2).performClick();
        assertEquals("-++", checks().substring(0, 3));
        assertEquals("Hike, Ski", text(m_root, R.id.groupDescription));
        // Only two sends, Bike off and Ski on; the refused Hike tap left no record.
        assertEquals("[{'key':'bike','selected':false}, {'key':'ski','selected':true}]", sent("EventCategorySelectedChanged"));
    }

    @Test
    public void switchesBarAndResetSendTheirEvents() {
        // With isOfficial Unselected, the official switch is shown and starts off.
        act(FILTERS, "ActionSetModel", String.format(MODEL, "Unselected"));
        // Circular starts Selected, so this toggle sends false.
        m_root.findViewById(R.id.trailFiltersSwitchCircularController).performClick();
        // A tap on the TBT text toggles the switch as well, from Unselected to true.
        m_root.findViewById(R.id.trailFiltersSwitchTBTText).performClick();
        // The official text tap likewise sends true.
        m_root.findViewById(R.id.trailFiltersSwitchOfficialText).performClick();
        // A model that leaves a switch as it is does not swallow the next user change.
        act(FILTERS, "ActionSetModel", String.format(MODEL, "Selected"));
        // Official goes from on to off, the second entry of its list.
        m_root.findViewById(R.id.trailFiltersSwitchOfficialController).performClick();
        assertEquals("[{'value':false}] [{'value':true}] [{'value':true}, {'value':false}]",
                sent("EventCircularChanged") + " " + sent("EventTbtChanged") + " " + sent("EventOfficialChanged"));

        // The reply carries the length text that the screen shows after the move.
        CoreStandIn.setEventReturn("EventMaxLengthChanged", "{\"return\":{\"value\":\"35 km\"}}");
        // D-pad right moves the bar one step, from index 6 to 7, which is the index sent.
        m_root.findViewById(R.id.trailFiltersSeekBar).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("[{'maxLengthIndex':7}]", sent("EventMaxLengthChanged"));
        assertEquals("35 km", text(m_root, R.id.trailFiltersLengthText));

        // Reset is a menu item, not a view; one EventResetFilters send is expected.
        shadowOf(m_activity).clickMenuItem(R.id.resetFilters);
        assertEquals("[-]", sent("EventResetFilters"));
    }
}
