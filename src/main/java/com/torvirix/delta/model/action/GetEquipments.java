/*
 * Fetches the user's radiators and living zones from the server and keeps the shared User lists
 * refreshed. updateData parses the reply, clears the User's radiator and lifezone lists, refills
 * them through fillRadiators and fillLifezones, and then notifies observers. A java.util.Timer
 * repeats the fetch every 90 seconds, while a CountDownTimer provides a faster boost mode that
 * polls every 5 seconds for 90 seconds before handing back to the slow timer. init must run before
 * the boost and clear methods, since it creates the countdown timer they start or cancel.
 */
package com.torvirix.delta.model.action;

import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Log;

import com.torvirix.delta.Consts;
import com.torvirix.delta.exceptions.StringFormatException;
import com.torvirix.delta.model.action.ActionStatus.RESULT;
import com.torvirix.delta.model.action.ActionStatus.TYPE;
import com.torvirix.delta.model.members.Lifezone;
import com.torvirix.delta.model.members.Program;
import com.torvirix.delta.model.members.Radiator;
import com.torvirix.delta.model.members.User;
import com.torvirix.delta.model.request.GetEquipmentsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class presents the action of GetEquipments.
 *
 */
public class GetEquipments extends AbstractServerObserved{

    /**
     * Heartbeat timer, replaced by a fresh instance whenever polling restarts, since a cancelled
     * Timer accepts no more tasks.
     */
    private Timer timer = new Timer();
    /**
     * Both the initial delay and the period of the heartbeat, in milliseconds.
     */
    private final int HEARTBEAT_TIMER = 90000;
    /**
     * Created only in init and null until then.
     */
    private CountDownTimer myCountdownTimer;

    /**
	 * Constructor : Sets the request service
	 * @see com.torvirix.delta.model.request.GetEquipmentsService
	 */
	public GetEquipments() {
		super();

        this.requestService = new GetEquipmentsService();
		
	}

	@Override
	public RESULT updateData(String result) {
		RESULT outcome = null;
        if (result.equals("timeout")) {
            outcome = RESULT.NETWORK;
        } else {

            try {
                result = result.replaceAll("\\\\", "");

                JSONObject json = new JSONObject(result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1));

                if (json.has("error")) {
                    this.state = AbstractServerAction.STATE_ERROR;
                    JSONObject error = json.getJSONObject("error");
                    // Unlike the base class, there is no fallback when errno is absent: getString
                    // then throws JSONException, which the catch below turns into UNKNOWN.
                    outcome = getError(error.getString("errno"));
                } else if (json.has("result")) {
                    // The lists are cleared before refilling, so each reply replaces the cached
                    // equipment. If reading "radiators" or "livingzones" then fails, the lists
                    // stay cleared, state becomes ERROR, and the outcome becomes UNKNOWN.
                    User.getInstance().getRadiators().clear();
                    User.getInstance().getLifezones().clear();
                    this.state = AbstractServerAction.STATE_OK;

                    outcome = RESULT.OK;
                    outcome.setType(TYPE.LOGIN);


                    // Radiators are filled before lifezones, so if "livingzones" is missing, the
                    // radiators are already added when the exception jumps to the catch.
                    this.fillRadiators(json.getJSONObject("result").getJSONArray("radiators"));
                    this.fillLifezones(json.getJSONObject("result").getJSONArray("livingzones"));
                    
                    // Observers receive the backslash-stripped reply only after both lists have
                    // been refilled.
                    onComplete(this.getRequestService().getType(),result);
                } else {
                    this.state = AbstractServerAction.STATE_ERROR;
                    outcome = RESULT.UNKNOWN;
                }

            } catch (JSONException | java.lang.StringIndexOutOfBoundsException e) {
                e.printStackTrace();
                this.state = AbstractServerAction.STATE_ERROR;
                outcome = RESULT.UNKNOWN;
            }
        }

		return outcome;
	}

    /**
     * Each element is parsed in its own try block, so an element with a missing or mistyped key is
     * skipped while the rest are still added. The getters are strict; for example, getInt("ctemp")
     * throws when that key is absent.
     */
    public void fillRadiators(JSONArray radiators){
        for(int i = 0; i<radiators.length();i++) {
            Radiator radiator = new Radiator();

            try {

                JSONObject tmp = radiators.getJSONObject(i);
                radiator.setRadiatorID(tmp.getInt("id"));
                radiator.setSetupTemperature(tmp.getInt("stemp"));
                radiator.setName(tmp.getString("name"));
                radiator.setIsRunningCommand(tmp.getBoolean("hascmd"));
                radiator.setIsHeating(tmp.getBoolean("heating"));
                radiator.setLifezoneID(tmp.getInt("idlzone"));
                radiator.setIsTimeout(tmp.getBoolean("timeout"));
                radiator.setCurrentTemperature(tmp.getInt("ctemp"));
                radiator.setCurrentMode(Consts.Mode.get(tmp.getString("mode")));
                radiator.setFirmwareVersion(tmp.getInt("fmversion"));
                radiator.setRegulVersion(tmp.getInt("regulversion"));
                radiator.setIsMailAlertOnMovementDetectionEnabled(tmp.getBoolean("dmvtalert"));
                radiator.setIsMovementDetectionEnabled(tmp.getBoolean("dmvteco"));
                radiator.setIsOpenedWindowDetectionEnabled(tmp.getBoolean("dwinopen"));
                radiator.setComfortConfTemperature(tmp.getInt("comtemp"));
                radiator.setEcoConfTemperature(tmp.getInt("ecotemp"));

                ProgramSerializer serializer = new ProgramSerializer();
                HashMap<Consts.DAYS_OF_WEEK, List<Program>> programs = new HashMap<Consts.DAYS_OF_WEEK, List<Program>>();
                // Every day gets an entry: a day string that fails to unserialize becomes an empty
                // program list and is logged, instead of the whole radiator being dropped. A
                // missing day key, however, throws JSONException and skips the radiator.
                for(Consts.DAYS_OF_WEEK day : Consts.DAYS_OF_WEEK.values()) {
                	try {
                		programs.put(day, serializer.unserialize(tmp.getString(day.getKey())));
                	} catch(StringFormatException sfe) {
                		programs.put(day, new ArrayList<Program>());
                    	Log.e(this.getClass().getSimpleName(), day.getLocaleValue() + ": " + sfe.getMessage());
                	}
                }
                radiator.setWeekPrograms(programs);

                // Added only after every field and program has been read, so a partly parsed
                // radiator never reaches User.
                User.getInstance().addRadiator(radiator);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Skips bad elements the same way as fillRadiators; a lifezone is added only when all five
     * keys read successfully.
     */
    public void fillLifezones(JSONArray lifezones){
        for(int i = 0; i<lifezones.length();i++) {
            Lifezone lifezone= new Lifezone();

            try {

                JSONObject tmp = lifezones.getJSONObject(i);
                lifezone.setLifezoneID(tmp.getInt("id"));
                lifezone.setColor(tmp.getInt("color"));
                lifezone.setCurrentMode(Consts.Mode.get(tmp.getString("mode")));
                lifezone.setName(tmp.getString("name"));
                lifezone.setSetupTemperature(tmp.getInt("stemp"));


                User.getInstance().addLifezone(lifezone);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Server timeouts are reported as network errors for this action.
     */
    @Override
    protected RESULT getError(String value) {
        // Assigning the inherited, non-final field makes the base mapping compare errno with
        // "timeout", so errno "timeout" yields NETWORK. From the first call on, "n" no longer
        // matches here and falls through to UNKNOWN.
        ERRORS_NETWORK ="timeout";
        return super.getError(value);
    }

    /**
     * Restarts slow polling: the old Timer is cancelled and purged, then a new one runs action()
     * on its own background thread after 90 s and every 90 s after that.
     */
    public void runGetEquipmentThread() {
        timer.cancel();
        timer.purge();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                action();
            }
        }, HEARTBEAT_TIMER, HEARTBEAT_TIMER);
    }

    /**
     * clearTimers stops both timers first, so calling this again restarts the boost from its full
     * 90 seconds, and no heartbeat runs alongside it.
     */
    public void runBoostGetEquipment(){
        clearTimers();
        myCountdownTimer.start();
    }

    /**
     * Ends the boost early and resumes heartbeat polling.
     */
    public void stopBoost(){
        myCountdownTimer.cancel();
        runGetEquipmentThread();
    }

    /**
     * Throws NullPointerException if init has not run, since myCountdownTimer is still null.
     */
    public void clearTimers(){
        myCountdownTimer.cancel();
        timer.cancel();
        timer.purge();
    }

    /**
     * Starts heartbeat polling at once, and prepares but does not start the boost countdown.
     */
    public void init(){
        runGetEquipmentThread();
        // Runs 90000 ms in total with a tick every 5000 ms, so a boost makes roughly 18 fetches.
        // Ticks are delivered on the creating thread's looper, so each tick starts a new thread
        // for the network call.
        myCountdownTimer = new CountDownTimer(90000, 5000) {
            @Override
            public void onTick(final long millisUntilFinished) {

                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The first tick fires right after start, with close to 90000 ms left;
                        // only that tick passes the 85000 check, so it waits one second before
                        // fetching.
                        if(millisUntilFinished>85000)
                            SystemClock.sleep(1000);
                        action();
                    }
                })).start();
            }

            @Override
            public void onFinish() {
                // When the boost runs out, polling falls back to the 90-second heartbeat.
                runGetEquipmentThread();
            }
        };
    }


}
