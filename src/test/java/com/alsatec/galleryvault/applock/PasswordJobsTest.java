/*
 * Robolectric tests drive UnlockActivity through setting a pattern or a PIN, changing the PIN,
 * choosing a security question and recovering a forgotten PIN. They then check the stored user,
 * the AppLockUtil flags and the unlock mode kept in the AppLockPrefs preferences. Each test builds
 * the screen from an enter mode through open, feeds input with the LockTests helpers, and reads
 * results back through storedUser and shadows of the activity and application. Stored passwords
 * are compared as PatternUtils.encodeByMD5 of the raw input, with pattern dots joined by '&'.
 * LockTests.reset runs before and after every test.
 */
package com.alsatec.galleryvault.applock;

import static com.alsatec.galleryvault.applock.LockTests.app;
import static com.alsatec.galleryvault.applock.LockTests.click;
import static com.alsatec.galleryvault.applock.LockTests.drawPattern;
import static com.alsatec.galleryvault.applock.LockTests.idle;
import static com.alsatec.galleryvault.applock.LockTests.idleFor;
import static com.alsatec.galleryvault.applock.LockTests.lockIntent;
import static com.alsatec.galleryvault.applock.LockTests.setPassword;
import static com.alsatec.galleryvault.applock.LockTests.storedUser;
import static com.alsatec.galleryvault.applock.LockTests.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.applock.pattern.InfoDataSource;
import com.alsatec.galleryvault.applock.pattern.ManagerUser;
import com.alsatec.galleryvault.applock.pattern.PatternUtils;
import com.alsatec.galleryvault.applock.pattern.PatternView;
import com.alsatec.galleryvault.applock.pattern.SecurityQuestion;
import com.alsatec.galleryvault.applock.pattern.SecurityQuestionsDataSource;
import com.alsatec.galleryvault.applock.service.UnLockModeManager;
import com.alsatec.galleryvault.applock.ui.UnlockActivity;
import com.alsatec.galleryvault.home.HomeActivity;
import com.alsatec.galleryvault.widget.SuperSpinner;
import com.alsatec.tools_privacyspacy.utils.AppLockUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Setting, changing and recovering the password: jobs L2, L3, L7, L8 and L9. */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest {

    @Before
    public void setUp() {
        LockTests.reset();
    }

    @After
    public void tearDown() {
        LockTests.reset();
    }

    /**
     * Builds the lock screen from lockIntent(enterMode) and runs it through Robolectric's setup.
     * It then advances the main looper 100 ms so work the screen posts with a short delay has run
     * before the test touches its views.
     */
    private static UnlockActivity open(int enterMode) {
        UnlockActivity activity = Robolectric.buildActivity(UnlockActivity.class, lockIntent(enterMode))
                .setup().get();
        idleFor(100);
        return activity;
    }

    /**
     * Enters the same PIN twice, each time followed by the check button: a first entry, then its
     * confirmation. The set and change flows need both before they save.
     */
    private static void enterTwice(Activity activity, String pin) {
        View root = activity.findViewById(R.id.unlock_content);
        typePin(root, pin);
        click(activity, R.id.lockCheck);
        typePin(root, pin);
        click(activity, R.id.lockCheck);
    }

    /**
     * Reads only the most recent toast, so an assertion placed right after a step checks what that
     * step showed.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast().toString();
    }

    /**
     * Opens a fresh question source on each call and returns the list for the locale in effect at
     * that moment, so a qualifier change made mid-test changes what later calls return.
     */
    private static List<SecurityQuestion> questions() {
        SecurityQuestionsDataSource source = new SecurityQuestionsDataSource(app());
        source.open();
        return source.getQuestionsForCurrentLocale();
    }

    /** Picks a question from the question list, as a tap on its row does. */
    private static void pickQuestion(UnlockActivity activity, int position) {
        ((SuperSpinner.OnPopItemClickListener) activity.getSupportFragmentManager()
                .findFragmentByTag("SecurityFragment"))
                .onPopItemClick((SuperSpinner) activity.findViewById(R.id.question_spinner), position, position);
        // Lets the fragment react to the pick before the caller checks views; the custom question
        // test relies on this to see the question input appear.
        idle();
    }

    /**
     * Fills the answer field and submits. An empty text is how the custom question test reaches
     * the cannot-submit toast.
     */
    private static void answer(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.edittext_answer)).setText(text);
        click(activity, R.id.btn_submit_answer);
    }

    @Test
    public void settingsSetsAPatternDrawnTwice() {
        UnlockActivity activity = open(7);
        PatternView pattern = (PatternView) activity.findViewById(R.id.patternView);
        TextView hint = (TextView) activity.findViewById(R.id.txt_lock_hint);

        // Three dots are refused as too short. Four dots, 0,1,2,5, become the first entry, and a
        // different four-dot pattern is then reported as not matching.
        drawPattern(pattern, 0, 1, 2);
        assertEquals(app().getString(R.string.toast_pw_short), toast());
        drawPattern(pattern, 0, 1, 2, 5);
        assertEquals(app().getString(R.string.input_password_again), hint.getText().toString());
        drawPattern(pattern, 0, 3, 6, 7);
        assertEquals(app().getString(R.string.password_not_match), hint.getText().toString());
        drawPattern(pattern, 0, 1, 2, 5);
        drawPattern(pattern, 0, 1, 2, 5);

        assertEquals(app().getString(R.string.set_new_password_success), toast());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The stored hash is of "0&1&2&5", the drawn dot indices joined by '&'. Setting a pattern
        // leaves unlock mode 1 in the preferences.
        assertEquals(PatternUtils.encodeByMD5("0&1&2&5"), storedUser().getPasswordInMD5());
        assertTrue(AppLockUtil.hasSetPassword(app()));
        assertEquals(1, app().getSharedPreferences("AppLockPrefs", 0).getInt("unlock_mode", 0));
    }

    @Test
    public void settingsSetsAPinEnteredTwiceAfterSwitchingFromPattern() {
        UnlockActivity activity = open(6);
        // Mode 6 starts on the pattern screen; lock_modes switches it to PIN entry.
        click(activity, R.id.lock_modes);
        View root = activity.findViewById(R.id.unlock_content);
        EditText digits = (EditText) activity.findViewById(R.id.digit_edit);

        click(activity, R.id.lockCheck);
        assertEquals(app().getString(R.string.applock_digit_empt_word), toast());
        typePin(root, "12");
        click(activity, R.id.lockCheck);
        assertEquals(app().getString(R.string.toast_digital_pw_short), toast());
        // The field keeps "12" from the refused try, so adding "34" makes "1234" the first entry.
        // "5678" then fails the confirmation, which the not-match toast and the still-open screen
        // show.
        typePin(root, "34");
        click(activity, R.id.lockCheck);
        typePin(root, "5678");
        click(activity, R.id.lockCheck);
        assertEquals(app().getString(R.string.applock_digit_not_match), toast());
        assertFalse(activity.isFinishing());

        // the PIN holds 4 digits, the length unlocking checks
        typePin(root, "12345");
        assertEquals("1234", digits.getText().toString());
        click(activity, R.id.lockCheck);
        typePin(root, "1234");
        click(activity, R.id.lockCheck);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(PatternUtils.encodeByMD5("1234"), storedUser().getPasswordInMD5());
        assertTrue(AppLockUtil.hasSetPassword(app()));
        // A PIN set this way stores unlock mode 2, where a pattern stores 1.
        assertEquals(2, app().getSharedPreferences("AppLockPrefs", 0).getInt("unlock_mode", 0));
    }

    @Test
    public void pinFromSettingsAsksForACustomSecurityQuestion() throws Exception {
        UnlockActivity activity = open(7);
        click(activity, R.id.lock_modes);
        // Once the PIN is confirmed, the security question step follows in the same screen; the
        // idle lets it appear.
        enterTwice(activity, "2580");
        idle();

        answer(activity, "");
        assertEquals(app().getString(R.string.cannot_submit_question), toast());
        // Position questions().size() is one past the last listed question. Picking it shows the
        // free-text question field checked next.
        pickQuestion(activity, questions().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edittext_question_input).getVisibility());
        ((EditText) activity.findViewById(R.id.edittext_question_input)).setText("First car?");
        answer(activity, "Fiat");
        // The finish comes only after sleeping and idling. The loop allows up to 200 rounds of 10
        // ms, about two seconds, and the assertions below fail if the finish never comes.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            idle();
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ManagerUser user = storedUser();
        assertEquals(PatternUtils.encodeByMD5("2580"), user.getPasswordInMD5());
        assertEquals("First car?", user.getSecurityQuestionString());
        assertEquals("Fiat", user.getAnswerForSecurityQuestion());
        assertTrue(AppLockUtil.hasSetPassword(app()));
        assertTrue(AppLockUtil.hasSetQuestion(app()));
    }

    @Test
    @Config(qualifiers = "fr")
    public void otherLanguagesGetTheEnglishQuestions() {
        String[] english = app().getResources().getStringArray(R.array.security_questions_en_US);
        // Under the fr qualifier the source returns the English array, with the same length and
        // the same first entry.
        assertEquals(english.length, questions().size());
        assertEquals(english[0], questions().get(0).getDescription());
        // Switching qualifiers mid-test changes the result, because questions() opens a new source
        // on every call.
        RuntimeEnvironment.setQualifiers("b+zh+Hans+CN");
        assertEquals(app().getResources().getStringArray(R.array.security_questions_zh_CN)[0],
                questions().get(0).getDescription());
    }

    @Test
    public void forgottenPinIsResetAfterTheRightAnswer() throws Exception {
        long questionId = questions().get(0).getId();
        InfoDataSource source = InfoDataSource.getInstance(app());
        source.open();
        // Stores a user whose PIN is 1234 and whose answer to the first question is "abc". The
        // flags and mode 2 set next make the lock screen ask for a PIN.
        source.createNewUser(new ManagerUser(0, PatternUtils.encodeByMD5("1234"), questionId, null, "abc"));
        AppLockUtil.setHasPassword(app(), true);
        AppLockUtil.setHasQuestion(app(), true);
        UnLockModeManager.getInstance().setUnLockMode(app(), 2);
        UnlockActivity activity = open(0);

        click(activity, R.id.btn_forget_password);
        idle();
        pickQuestion(activity, 0);
        // "abd" differs from the stored answer by one letter. It is refused with a toast, and the
        // question stays up for the right answer.
        answer(activity, "abd");
        assertEquals(app().getString(R.string.answer_not_correct), toast());
        answer(activity, "abc");
        idle();
        // A right answer leads to new PIN entry. Entering and confirming "5678" replaces the
        // stored hash, and the screen goes on to HomeActivity.
        enterTwice(activity, "5678");

        assertEquals(PatternUtils.encodeByMD5("5678"), storedUser().getPasswordInMD5());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsChangesThePinOfTheStoredUser() {
        setPassword("1234", 2);
        // The user id is kept so the test can show that the new PIN updates the same user rather
        // than adding one.
        int id = storedUser().getUserID();
        UnlockActivity activity = open(8);
        assertEquals(app().getString(R.string.setting_modify_password),
                ((TextView) activity.findViewById(R.id.lockTitle)).getText().toString());
        enterTwice(activity, "4321");

        assertTrue(activity.isFinishing());
        assertEquals(id, storedUser().getUserID());
        assertEquals(PatternUtils.encodeByMD5("4321"), storedUser().getPasswordInMD5());
        // A change made from this mode starts no other activity; the screen only finishes.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void settingsSetsTheSecurityQuestion() {
        setPassword("1234", 2);
        UnlockActivity activity = open(9);
        pickQuestion(activity, 1);
        answer(activity, "blue");

        assertTrue(activity.isFinishing());
        ManagerUser user = storedUser();
        assertEquals(questions().get(1).getId(), user.getSecurityQuestionID());
        assertEquals("blue", user.getAnswerForSecurityQuestion());
        // Setting the question leaves the stored PIN hash as it was.
        assertEquals(PatternUtils.encodeByMD5("1234"), user.getPasswordInMD5());
        assertTrue(AppLockUtil.hasSetQuestion(app()));
    }
}
