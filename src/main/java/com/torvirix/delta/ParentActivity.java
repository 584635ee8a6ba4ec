/*
 * Hosts the main screen: a content frame whose fragment is chosen by integer positions coming from
 * a side drawer menu, a two-tab bottom bar and the add-radiator steps, plus the equipment refresh
 * cycle. onCreate builds most fragments and publishes this activity in Consts.PARENT_ACTIVITY;
 * initializeFormValues then builds the remaining generated fragments, wires the menu and, on first
 * creation only, shows the radiator fragment. switchFragment swaps the shown fragment, records it
 * in currentFragment and syncs the bottom bar through setBottomMenuState. Equipment data comes
 * from one shared GetEquipments whose init runs in onResume and whose timers are cleared in
 * onPause. Results arrive through update, which unpacks a Pair into onComplete, and onComplete
 * redraws currentFragment and closes progress dialogs depending on the result type.
 */
package com.torvirix.delta;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvirix.delta.adapters.MenuItemsAdapter;
import com.torvirix.delta.model.action.GetEquipments;
import com.torvirix.delta.ui.AboutFragment;
import com.torvirix.delta.ui.AboutFragment_;
import com.torvirix.delta.ui.AccountFragment;
import com.torvirix.delta.ui.AccountFragment_;
import com.torvirix.delta.ui.AddRadiatorStep1Fragment;
import com.torvirix.delta.ui.AddRadiatorStep2Fragment;
import com.torvirix.delta.ui.AddRadiatorStep3Fragment;
import com.torvirix.delta.ui.AddRadiatorStep4Fragment;
import com.torvirix.delta.ui.DialogAndProgress;
import com.torvirix.delta.ui.LifeZoneFragment;
import com.torvirix.delta.ui.LifezoneEditionFragment;
import com.torvirix.delta.ui.LifezoneEditionFragment_;
import com.torvirix.delta.ui.ProgramConfigurationFragment;
import com.torvirix.delta.ui.RadiatorEditionFragment;
import com.torvirix.delta.ui.RadiatorFragment;
import com.torvirix.delta.utils.FragmentCustom;
import com.torvirix.delta.utils.ListenerBuilder;
import com.torvirix.delta.utils.Tools;
import com.torvirix.delta.utils.UITools;

import java.util.Observable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_parent)
public class ParentActivity extends AbstractActivity {

    @ViewById(R.id.menu_list)
    ListView menuList;

    @ViewById(R.id.drawer_parent)
    DrawerLayout menuDrawer;

    @ViewById(R.id.content_frame)
    RelativeLayout mainFrameLayout;

    @ViewById
    View refresh;

    @ViewById(R.id.bottom_menu)
    View bottomMenu;

    @ViewById(R.id.radiator_bottom_separator)
    View radiatorBottomSeparator;

    @ViewById(R.id.radiator_picture)
    View radiatorPicture;

    @ViewById(R.id.radiator_label)
    TextView radiatorLabel;

    @ViewById(R.id.lifezone_bottom_separator)
    View lifezoneBottomSeparator;

    @ViewById(R.id.lifezone_picture)
    View lifezonePicture;

    @ViewById(R.id.lifezone_label)
    TextView lifezoneLabel;

    /**
     * These three are built in initializeFormValues as generated subclasses, unlike the fragments
     * below, which onCreate builds with plain constructors.
     */
    private AboutFragment aboutFragment;
    private AccountFragment accountFragment;
    private LifezoneEditionFragment lifezoneEditionFragment;
    private LifeZoneFragment lifeZoneFragment;
    private RadiatorFragment radiatorFragment;
    private RadiatorEditionFragment radiatorEditionFragment;
    private ProgramConfigurationFragment programConfigurationFragment;
    /**
     * Values for adding a radiator; this class never reads or writes them, so they are state
     * shared with code outside it.
     */
    public String addRadiatorSSID;
    public String addRadiatorName;
    public String addRadiatorWifi;
    public String addRadiatorMAC;
    public String addRadiatorKey;

    /**
     * The four add-radiator steps, shown by switchFragment positions 5 to 8.
     */
    private AddRadiatorStep1Fragment addRadiatorStep1Fragment;
    private AddRadiatorStep2Fragment addRadiatorStep2Fragment;
    private AddRadiatorStep3Fragment addRadiatorStep3Fragment;
    private AddRadiatorStep4Fragment addRadiatorStep4Fragment;


    /**
     * Kept from onCreate so initializeFormValues can tell a first creation (null) from a
     * recreation.
     */
    private Bundle savedInstanceState;

    /**
     * Receives update() calls in onComplete; stays null after a recreation until the first
     * switchFragment swap, which is why every use is null-checked.
     */
    private FragmentCustom currentFragment;

    /**
     * A single request object reused for every refresh; its type is set right before each action
     * call.
     */
    GetEquipments equipments;

    /**
     * Id of the shown fragment; switchFragment compares against it to avoid replacing a fragment
     * with itself.
     */
    private int currentFragmentId;

    /**
     * Row hit by the last touch-down in the menu list; it is re-highlighted after every later
     * touch event and is never reset to null.
     */
    private View selectedMenuRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published statically so other classes can reach this activity; UDPResult also goes
        // through it to call switchFragment.
        Consts.PARENT_ACTIVITY = this;
        equipments = new GetEquipments();

        this.savedInstanceState = savedInstanceState;

        lifeZoneFragment = new LifeZoneFragment();
        radiatorFragment = new RadiatorFragment();
        radiatorEditionFragment = new RadiatorEditionFragment();
        programConfigurationFragment = new ProgramConfigurationFragment();

        addRadiatorStep1Fragment = new AddRadiatorStep1Fragment();
        addRadiatorStep2Fragment = new AddRadiatorStep2Fragment();
        addRadiatorStep3Fragment = new AddRadiatorStep3Fragment();
        addRadiatorStep4Fragment = new AddRadiatorStep4Fragment();

        // Sets the shared progress dialog's texts to the wait and send strings for this screen.
        DialogAndProgress.resetProgressMessage(Consts.PARENT_ACTIVITY, R.string.ui_progress_wait, R.string.ui_progress_send);

    }

    @AfterViews
    void initializeFormValues() {
        aboutFragment = new AboutFragment_();
        accountFragment = new AccountFragment_();
        lifezoneEditionFragment = new LifezoneEditionFragment_();

        // Only on first creation: after a recreation the FragmentManager restores its own
        // fragments, so currentFragmentId stays 0 and currentFragment stays null until the next
        // switch.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(mainFrameLayout.getId(), radiatorFragment).commit();

            currentFragmentId = radiatorFragment.getId();
            currentFragment = radiatorFragment;
        }

        // Menu wiring happens here rather than in onCreate because the @ViewById fields are only
        // injected once the views exist.
        menuList.setAdapter(new MenuItemsAdapter(this));
        menuList.setSelector(R.drawable.menu_select);
        // A fully transparent scrim, so the content behind the open drawer is not darkened.
        menuDrawer.setScrimColor(0x00000000);
        menuList.setOnItemClickListener(ListenerBuilder.menuItemClickListener());
        menuDrawer.setDrawerListener(ListenerBuilder.menuOpenCloseListener(menuDrawer));
        ((MenuItemsAdapter) menuList.getAdapter()).notifyDataSetChanged();
    }

    @Click
    void menu_layout() {
        // The drawer opens from the right edge.
        menuDrawer.openDrawer(Gravity.RIGHT);
    }

    /**
     * Highlights the menu row under the finger. On touch-down it turns the raw screen point into
     * list coordinates and picks the child whose hit rect contains it; then, on every event, it
     * resets all visible rows and restyles the remembered row. Returning false leaves the touch to
     * the list, so its item click listener still fires.
     */
    @Touch
    boolean menu_list(View v, MotionEvent event) {
        Rect r = new Rect();
        int[] listViewCoors = new int[2];

        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            int childCount = menuList.getChildCount();
            menuList.getLocationOnScreen(listViewCoors);
            // Example: the list at screen (0, 200) and a touch at raw (50, 260) give local (50,
            // 60), which is tested against each child's hit rect.
            int x = (int) event.getRawX() - listViewCoors[0];
            int y = (int) event.getRawY() - listViewCoors[1];
            View child;
            for (int i = 0; i < childCount; i++) {
                child = menuList.getChildAt(i);
                child.getHitRect(r);
                if (r.contains(x, y)) {
                    selectedMenuRow = child;
                    break;
                }
            }
            break;
        default:
            break;
        }

        // Runs for every action, not only down, so moves and ups keep the same row highlighted.
        resetMenuSettings();

        // getPositionForView maps the row back to its adapter position, so the selected icon
        // variant matches that item.
        if (selectedMenuRow != null) {
            ((ImageView) selectedMenuRow.findViewById(R.id.menu_icon)).setImageResource(UITools.getMenuIcon(menuList.getPositionForView(selectedMenuRow), true));
            ((TextView) selectedMenuRow.findViewById(R.id.menu_text)).setTextColor(getResources().getColor(R.color.white));
            selectedMenuRow.setBackgroundColor(getResources().getColor(R.color.blue));
        }

        return false;
    }

    @Click
    void radiator() {
        // The tab positions match switchFragment: 0 for radiators, 4 for lifezones.
        switchFragment(0);
    }

    @Click
    void lifezone() {
        switchFragment(4);
    }

    @Click
    void refresh_button() {
        refreshEquipmentsList();
    }

    /**
     * Styles the lifezone tab as unselected: it hides the separator, swaps in the unselected
     * picture and greys the label.
     */
    void makeLifezoneBlockUnselected(@ViewById(2131559571) View separatorToChange, @ViewById(2131559569) View pictureToChange, @ViewById(2131559570) TextView textToChange) {
        separatorToChange.setVisibility(View.INVISIBLE);
        pictureToChange.setBackgroundResource(R.drawable.lifezones_unselect);
        textToChange.setTextColor(getResources().getColor(R.color.gray));
    }

    /**
     * Runs on a background thread. It performs the REFRESH request synchronously, shows an error
     * popup if the action needs one, and then clears the selected radiator whatever the outcome.
     * The REFRESH branch of onComplete is what dismisses the progress dialog.
     */
    @Background
    void launchRefreshAction() {
        // Get equipments
        equipments.setType(Consts.TYPE.REFRESH);
        equipments.action();
        // Show error dialog
        new DialogAndProgress().showErrorPopupIfNeeded(equipments);

        Consts.RADIATOR_SELECTED = null;
    }

    public void sendRequestGetEquipments() {
        // The progress dialog is shown on the caller's thread before the background request
        // starts.
        new DialogAndProgress().showProgress();

        launchRefreshAction();
    }

    /**
     * Maps menu/tab positions to fragments. Position 2 sets FROM_PARENT_ACTIVITY and finishes
     * this activity without swapping. Unknown positions swap nothing.
     */
    public void switchFragment(int position) {

        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = radiatorFragment;
                break;
            case 1:
                fragment = accountFragment;
                break;
            case 2:
                // fragment stays null here, so no transaction runs, and because 2 is neither 0 nor
                // 4, setBottomMenuState hides the bar.
                Consts.FROM_PARENT_ACTIVITY = true;
                finish();
                break;
            case 3:
                fragment = aboutFragment;
                break;
            case 4:
                fragment = lifeZoneFragment;
                break;
            case 5:
                fragment = addRadiatorStep1Fragment;
                break;
            case 6:
                fragment = addRadiatorStep2Fragment;
                break;
            case 7:
                fragment = addRadiatorStep3Fragment;
                break;
            case 8:
                fragment = addRadiatorStep4Fragment;
                break;
            case 9:
                fragment = lifezoneEditionFragment;
                break;
            case 10:
                fragment = radiatorEditionFragment;
                break;
            case 11:
                fragment = programConfigurationFragment;
                break;
            default:
                break;
        }

        // For example, tapping the radiator tab while the radiator fragment is shown commits
        // nothing, but the bottom bar below is still updated.
        if (fragment != null && fragment.getId() != currentFragmentId) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(mainFrameLayout.getId(), fragment);
            ft.commit();

            currentFragmentId = fragment.getId();
            // Every fragment reachable from this switch must be a FragmentCustom, or this cast
            // throws ClassCastException.
            currentFragment = (FragmentCustom) fragment;
        }

        // Runs even when nothing was swapped, so the bar always follows the requested position.
        setBottomMenuState(position);

    }

    /**
     * Only positions 0 and 4 show the bottom bar: each one gives its own tab a visible separator,
     * the selected picture and a white label, and greys the other tab. Any other position hides
     * the bar with GONE, which also frees its layout space.
     */
    public void setBottomMenuState(int position) {
        if (position == 0) {
            bottomMenu.setVisibility(View.VISIBLE);

            radiatorBottomSeparator.setVisibility(View.VISIBLE);
            lifezoneBottomSeparator.setVisibility(View.INVISIBLE);

            lifezonePicture.setBackgroundResource(R.drawable.lifezones_unselect);
            lifezoneLabel.setTextColor(getResources().getColor(R.color.gray));

            radiatorPicture.setBackgroundResource(R.drawable.radiators_select);
            radiatorLabel.setTextColor(getResources().getColor(R.color.white));

        } else if (position == 4) {
            bottomMenu.setVisibility(View.VISIBLE);

            radiatorBottomSeparator.setVisibility(View.INVISIBLE);
            lifezoneBottomSeparator.setVisibility(View.VISIBLE);

            lifezonePicture.setBackgroundResource(R.drawable.lifezones_select);
            lifezoneLabel.setTextColor(getResources().getColor(R.color.white));

            radiatorPicture.setBackgroundResource(R.drawable.radiators_unselect);
            radiatorLabel.setTextColor(getResources().getColor(R.color.gray));
        } else {
            bottomMenu.setVisibility(View.GONE);
        }
    }

    public void refreshEquipmentsList() {
        // Starts a rotation on the refresh view, then shows progress and launches the background
        // request.
        Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.rotate_around_center_point);
        refresh.startAnimation(animation);
        sendRequestGetEquipments();
    }

    public void closeMenu() {
        menuDrawer.closeDrawers();
    }

    /**
     * Marks the item in the adapter, shows its fragment and closes the drawer; the positions are
     * the same integers that switchFragment uses.
     */
    public void menuItemSelected(final int position) {
        ((MenuItemsAdapter) menuList.getAdapter()).itemHasBeenSelected(position);
        switchFragment(position);
        closeMenu();
    }

    /**
     * Restores the normal look (unselected icon, black text, white background); menu_list calls
     * this before it re-highlights the touched row. Example: with first visible position 3, child
     * 0 gets the icon for item 3.
     */
    public void resetMenuSettings() {
        // Only rows currently laid out (getChildCount) are reset, each with the icon of its position.
        for (int i = 0; i < menuList.getChildCount(); i++) {
            ((ImageView) menuList.getChildAt(i).findViewById(R.id.menu_icon)).setImageResource(UITools.getMenuIcon(menuList.getFirstVisiblePosition() + i, false));
            ((TextView) menuList.getChildAt(i).findViewById(R.id.menu_text)).setTextColor(getResources().getColor(R.color.black));
            menuList.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Runs on the UI thread. A valid result closes the progress dialog and moves to the fourth
     * add-radiator step (position 8); otherwise the bad-MAC error text is set and the progress
     * dialog is replaced by that error dialog.
     */
    @UiThread
    public void UDPResult(Boolean validResult) {
        if (validResult) {
            DialogAndProgress.dismissProgressDialog();
            Consts.PARENT_ACTIVITY.switchFragment(8);
        } else {
            // Show pop up error
            DialogAndProgress.setDialogMessage(Consts.PARENT_ACTIVITY, R.string.ui_title_error, R.string.ui_alert_error_addrad_badmac);
            DialogAndProgress.dismissProgressAndStartDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Credentials are persisted on destruction, just as they are after an UPDATE_ACCOUNT
        // result.
        Tools.saveCredentials(getApplicationContext());
        DialogAndProgress.progress.dismiss();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Does not call super: back launches the home screen, and this activity is not finished.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with equipments.init() in onResume, so timers run only while the screen is in the
        // foreground.
        equipments.clearTimers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        equipments.init();
    }

    /**
     * Dispatches on which request finished. GET_EQUIPMENT, REFRESH, SEND_MODE and ADD_RADIATOR ask
     * the current fragment to redraw. REFRESH and ADD_RADIATOR close the progress dialog,
     * SEND_MODE and ADD_RADIATOR start runBoostGetEquipment, and UPDATE_ACCOUNT saves credentials.
     * Any type without its own case sends a new equipment request, with a progress dialog.
     */
    @Override
    @UiThread
    public void onComplete(Consts.TYPE fromWho, String result) {
        switch (fromWho) {
        case GET_EQUIPMENT:
            if (currentFragment != null)
                currentFragment.update();
            break;
        case REFRESH:
            if (currentFragment != null)
                currentFragment.update();
            DialogAndProgress.dismissProgressDialog();
            break;
        case SEND_MODE:
            if (currentFragment != null)
                currentFragment.update();
            runBoost();
            break;
        case ADD_RADIATOR:
            if (currentFragment != null)
                currentFragment.update();
            DialogAndProgress.dismissProgressDialog();
            runBoost();
            break;
        case UPDATE_ACCOUNT:
            DialogAndProgress.dismissProgressDialog();
            Tools.saveCredentials(getApplicationContext());
            break;
        default:
            sendRequestGetEquipments();
            break;
        }
    }

    public void runBoost() {
        equipments.runBoostGetEquipment();
    }

    public void resetBoost() {
        equipments.stopBoost();
    }

    @Override
    public void update(Observable observable, Object data) {
        // data must be a Pair of (Consts.TYPE, String), or these casts throw ClassCastException.
        onComplete((Consts.TYPE) ((Pair) data).first, (String) ((Pair) data).second);
    }

}
