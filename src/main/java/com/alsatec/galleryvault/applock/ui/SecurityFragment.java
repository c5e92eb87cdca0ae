/*
 * Lets the user pick and answer a security question, either when a password is first saved or from
 * settings, and checks that answer when a forgotten password is being retrieved. onCreate reads
 * the state and enter mode from the arguments, and that state decides which views onCreateView
 * builds and whether the stored user is loaded. The question list is then read into the adapter,
 * and a Handler message attaches it to the spinner. On submit, the fragment stores a custom
 * question on a worker thread (which hands back through the Handler to createNewUser), writes or
 * updates the user record, or opens the unlock screen to reset the password. mCurrentUser is the
 * record that all of these paths fill in or compare against.
 */
package com.alsatec.galleryvault.applock.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.applock.pattern.InfoDataSource;
import com.alsatec.galleryvault.applock.pattern.ManagerUser;
import com.alsatec.galleryvault.applock.pattern.PatternFragment;
import com.alsatec.galleryvault.applock.pattern.PatternUtils;
import com.alsatec.galleryvault.applock.pattern.SecurityQuestion;
import com.alsatec.galleryvault.applock.pattern.SecurityQuestionsDataSource;
import com.alsatec.galleryvault.applock.service.UnLockModeManager;
import com.alsatec.galleryvault.home.HomeActivity;
import com.alsatec.galleryvault.widget.SuperSpinner;
import com.alsatec.tools_privacyspacy.utils.ActivityCollector;
import com.alsatec.tools_privacyspacy.utils.AppLockUtil;

import java.util.ArrayList;

/**
 * Fragment used for both set-question state and retrieve password state
 */
public class SecurityFragment extends Fragment implements View.OnClickListener,
        SuperSpinner.OnPopItemClickListener, UnlockActivity.OnBackKeyListener {

    /**
     * Argument key for the state. Besides the two values below, onCreateView, onClick and
     * updateQuestion also compare the state against the AppLockUtil settings constants.
     */
    public static final String SECURITY_STATE_KEY = "security_state";
    public static final int SECURITY_STATE_SET_QUESTION = 1;
    public static final int SECURITY_STATE_RETRIEVE_PASSWORD = 2;
    public static final String TAG = "SecurityFragment";
    /**
     * Argument key for the hashed password; onCreate reads it only when the state is
     * SECURITY_STATE_SET_QUESTION.
     */
    public static final String SECURITY_SAVED_PASSWORD = "security_password";
    private Context mContext;
    private Toast mToast;
    /**
     * Starts as the empty user, so the setters in createNewUser and createNewUserNoQuestion have
     * an object even when openDataSource never runs and never replaces it.
     */
    private ManagerUser mCurrentUser = ManagerUser.getEmptyUser();
    /**
     * Holds one entry for every spinner row except the last one, which is the custom-question
     * label, so spinner positions index this list only for predefined questions.
     */
    private ArrayList<SecurityQuestion> mSecurityQuestions;
    private QuestionsAdapter mQuestionsAdapter;
    private SecurityQuestion mSelectedQuestion;
    private TextView mQuestionTitleTextView;
    private EditText mQuestionInputEditText;
    private SuperSpinner mSpinner;
    /**
     * Stays 0 until the first spinner pick, which means the first adapter entry.
     */
    private int mSelectedQuestionPositon;
    private String mQuestion;
    private EditText mAnswerEditText;
    private TextView mSetedQuestionTextView;
    private TextView mAnswerTitle;
    private TextView mHintText;
    /**
     * One filter shared by the custom question field and the answer field, capping both at 10
     * characters.
     */
    private InputFilter.LengthFilter mTextLengthFilter = new InputFilter.LengthFilter(10);
    /**
     * Posted 300 ms after the keyboard is hidden on a double tap of the custom question field, and
     * opens the spinner popup.
     */
    private Runnable performSpinnerClickRunnable = new Runnable() {
        @Override
        public void run() {

            mSpinner.performClick();

        }
    };
    /**
     * Message codes for mHandler. SECURITY_QUESTIONS_OBTAINED has the same value as
     * SECURITY_STATE_RETRIEVE_PASSWORD, but message codes and states are never compared with each
     * other.
     */
    public static final int SECURITY_QUESTIONS_OBTAINED = 2;
    public static final int CUSTOM_QUESTION_SAVED = 3;
    private Button mSubmitButton;
    private Button mOmitButton;
    private InfoDataSource mDataSource;
    /**
     * Taken from the "enter_mode" argument, with 0 as the default. It decides whether the omit
     * button is shown, what omitting does, and where launchMainActivity goes.
     */
    private int mCurrMode;
    private int mCurrState = SECURITY_STATE_SET_QUESTION;
    /**
     * Copied into the user record by createNewUser and createNewUserNoQuestion.
     */
    private String mSavedPasswordInMD5;
    /**
     * A no-argument Handler runs on the looper of the thread that creates the fragment. The worker
     * thread in createNewQuestion uses it to get back to that thread before createNewUser touches
     * views and the data source.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.w(TAG, "handleMessage: msg.what:" + msg.what);
            switch (msg.what) {
                // Sent from inside startLoadQuestionsTask, so the adapter is attached when the
                // message loop next runs, after onCreateView has returned.
                case SECURITY_QUESTIONS_OBTAINED:
                    setAdapterAndShowSpinner();
                    break;
                // Sent only when createNewQuestion saved the question with an id other than -1.
                case CUSTOM_QUESTION_SAVED:
                    createNewUser();
                    break;
                default:
                    break;

            }

        }

    };

    /**
     * @return a instance of security fragment
     */
    public static SecurityFragment newInstance() {

        SecurityFragment fragment = new SecurityFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the state stays SECURITY_STATE_SET_QUESTION, the mode stays 0 and the
        // saved password stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCurrState = bundle.getInt(SECURITY_STATE_KEY);
            if (mCurrState == SECURITY_STATE_SET_QUESTION) {
                mSavedPasswordInMD5 = bundle.getString(SECURITY_SAVED_PASSWORD);
            }
            mCurrMode = bundle.getInt("enter_mode", 0);

            Log.d(TAG, "onCreate: mCurrState:" + mCurrState + " mCurrMode:" + mCurrMode);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        View mRootView = inflater.inflate(R.layout.guard_question_layout, container, false);
        // mContext is set here, and the helpers below cast it to Activity, so none of them work
        // before onCreateView.
        mContext = getActivity();
        // In set-question state no data source is opened and mCurrentUser stays empty. Retrieve
        // state loads the stored user, builds the set-question views, and then overrides part of
        // them with the retrieve views.
        if (mCurrState == SECURITY_STATE_SET_QUESTION) {
            initSetQuestionsViews(mRootView);
        } else if (mCurrState == SECURITY_STATE_RETRIEVE_PASSWORD) {
            openDataSource();
            initSetQuestionsViews(mRootView);
            initRetrievePasswordViews(mRootView);
        } else if (mCurrState == AppLockUtil.ENTER_SETTING_SET_QUESTION_MODE
                || mCurrState == AppLockUtil.ENTER_SETTING_MODIFY_QUESTIONS_MODE) {
            Log.d(TAG, "onCreateView: 9,10");
            // The settings states load the existing user so that updateQuestion can change its
            // question and answer.
            openDataSource();
            initSetQuestionsViews(mRootView);
        }

        // The adapter has to exist before startLoadQuestionsTask adds to it.
        mQuestionsAdapter = new QuestionsAdapter(mContext);
        startLoadQuestionsTask();
        // Registers the fragment so the host's back key reaches onBackPressed.
        if (mContext instanceof UnlockActivity) {
            ((UnlockActivity) mContext).setOnBackKeyListener(this);
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reassigned on every resume. In set-question state this is the only assignment, so
        // createNewUser and createNewUserNoQuestion depend on onResume having run.
        mDataSource = InfoDataSource.getInstance(mContext);
    }


    /**
     * Builds the spinner, the hidden custom question field, the answer field and both buttons. The
     * omit button is made visible here only in the four settings modes; otherwise its visibility
     * comes from the layout until updateSecurityQuestionUI changes it.
     */
    private void initSetQuestionsViews(View rootView) {
        mQuestionTitleTextView = (TextView) rootView.findViewById(R.id.txt_question_title);
        mQuestionTitleTextView.setText(getString(R.string.select_security_question_type));

        mQuestionInputEditText = (EditText) rootView.findViewById(R.id.edittext_question_input);
        mQuestionInputEditText.setOnClickListener(this);
        mQuestionInputEditText.setFilters(new InputFilter[]{mTextLengthFilter});
        mHintText = (TextView) rootView.findViewById(R.id.txt_lock_hint);
        mHintText.setText(getString(R.string.set_security_question));
        mSpinner = (SuperSpinner) rootView.findViewById(R.id.question_spinner);
        mSpinner.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_menu_down, 0);
        mSpinner.setOnPopItemClickListener(this);
        mAnswerTitle = (TextView) rootView.findViewById(R.id.txt_answer_title);
        mAnswerEditText = (EditText) rootView.findViewById(R.id.edittext_answer);
        mAnswerEditText.setFilters(new InputFilter[]{mTextLengthFilter});
        mSubmitButton = (Button) rootView.findViewById(R.id.btn_submit_answer);
        mSubmitButton.setOnClickListener(this);
        mOmitButton = (Button) rootView.findViewById(R.id.btn_omit_answer);
        mOmitButton.setOnClickListener(this);
        if (mCurrMode == AppLockUtil.ENTER_SETTING_SET_PASSWORD_MODE
                || mCurrMode == AppLockUtil.ENTER_SETTING_MODIFY_PASSWORD_MODE
                || mCurrMode == AppLockUtil.ENTER_SETTING_SET_QUESTION_MODE
                || mCurrMode == AppLockUtil.ENTER_SETTING_MODIFY_QUESTIONS_MODE) {
            mOmitButton.setVisibility(View.VISIBLE);
        }

        // Focuses the answer field first so that the keyboard opens for it.
        mAnswerEditText.requestFocus();
        PatternUtils.showSoftKeyboard((Activity) mContext, mAnswerEditText, 400);

    }

    /**
     * Runs after initSetQuestionsViews in retrieve state. It replaces the hint text, shows the
     * set-question text view and looks up the answer field again.
     */
    private void initRetrievePasswordViews(View rootView) {
        mQuestionTitleTextView = (TextView) rootView.findViewById(R.id.txt_question_title);
        mHintText = (TextView) rootView.findViewById(R.id.txt_lock_hint);
        mHintText.setText(R.string.answer_question_title);
        initSetedQuestionTextView(rootView);
        initAnswerEditText(rootView);

    }

    private void initAnswerEditText(View rootView) {
        mAnswerEditText = (EditText) rootView.findViewById(R.id.edittext_answer);
        mAnswerEditText.requestFocus();
        PatternUtils.showSoftKeyboard((Activity) mContext, mAnswerEditText, 400);
    }


    private void initSetedQuestionTextView(View rootView) {
        mSetedQuestionTextView = (TextView) rootView.findViewById(R.id.txtview_seted_question);
        mSetedQuestionTextView.setVisibility(View.VISIBLE);

    }


    @Override
    public void onBackPressed(FragmentManager fm) {
        // Back key pops the fragment back stack instead of leaving the activity.
        fm.popBackStack();
    }


    /**
     * If open or getUser throws, the exception is logged and swallowed, so mCurrentUser stays the
     * empty user and answer checks fail.
     */
    private void openDataSource() {
        Log.d(TAG, "openDataSource");

        mDataSource = InfoDataSource.getInstance(mContext);
        try {
            mDataSource.open();
            mCurrentUser = mDataSource.getUser();
        } catch (Exception e) {
            Log.e(TAG, "onPostExecute: ", e);
        }

    }


    /**
     * Loads the predefined questions and fills the spinner adapter.
     */
    private void startLoadQuestionsTask() {
        Log.d(TAG, "startLoadQuestionsTask: ");
        // Reads the questions synchronously on the calling thread.
        SecurityQuestionsDataSource source = new SecurityQuestionsDataSource(mContext);
        source.open();
        mSecurityQuestions = source.getQuestionsForCurrentLocale();
        ArrayList<String> questionList = getQuestionStringList(mSecurityQuestions);

        mQuestionsAdapter.addAll(questionList);
        mHandler.sendEmptyMessage(SECURITY_QUESTIONS_OBTAINED);


    }


    /**
     * With stored questions A and B the result is [A, B, custom label]. The label always comes
     * last, and IsCorrectAnswerForSecurtyQuestion relies on that.
     */
    private ArrayList<String> getQuestionStringList(
            ArrayList<SecurityQuestion> securityQuestions) {
        ArrayList<String> questionDescriptions = new ArrayList<String>();

        for (SecurityQuestion securityQuestion : securityQuestions) {

            questionDescriptions.add(securityQuestion.getDescription());
        }

        questionDescriptions.add(getString(R.string.set_custom_question));
        return questionDescriptions;
    }


    private void setAdapterAndShowSpinner() {
        mSpinner.setAdapter(mQuestionsAdapter);
        mSpinner.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.edittext_question_input:
                // The first tap only records the time; a second tap within 1000 ms hides the
                // keyboard and opens the spinner.
                if (isDoubleClick(v)) {
                    hideSoftKeyboard();

                    mSpinner.postDelayed(performSpinnerClickRunnable, 300);
                }

                break;
            case R.id.btn_submit_answer:
                // The settings states go through createOrUpdateQuestion; every other state goes
                // through submitAnswerClicked, which acts only on the set-question and retrieve
                // states.
                if (mCurrState == AppLockUtil.ENTER_SETTING_SET_QUESTION_MODE
                        || mCurrState == AppLockUtil.ENTER_SETTING_MODIFY_QUESTIONS_MODE) {
                    createOrUpdateQuestion();
                } else {
                    submitAnswerClicked();
                }

                break;
            case R.id.btn_omit_answer:
                // In the set-password modes, omitting saves the user without a question and
                // finishes with RESULT_OK. In the question settings modes it closes the activity
                // and leaves the record unchanged. Otherwise it returns to the previous fragment.
                if (mCurrMode == AppLockUtil.ENTER_SET_PASSWORD_MODE || mCurrMode == AppLockUtil.ENTER_SETTING_SET_PASSWORD_MODE) {
                    createNewUserNoQuestion();
                } else if (mCurrMode == AppLockUtil.ENTER_SETTING_SET_QUESTION_MODE
                        || mCurrMode == AppLockUtil.ENTER_SETTING_MODIFY_QUESTIONS_MODE) {

                    ((Activity) mContext).finish();

                } else {
                    getFragmentManager().popBackStack();
                }
                break;
            default:
                break;
        }


    }

    /**
     * SpinnerItem Click Event.
     */
    @Override
    public void onPopItemClick(SuperSpinner superSpinner, int position, long id) {
        Log.d(TAG, "onPopItemClick,position=" + position);

        // Kept for IsCorrectAnswerForSecurtyQuestion, which reads the question text at this
        // position.
        mSelectedQuestionPositon = position;
        // The custom label has no SecurityQuestion behind it, so mSecurityQuestions is indexed
        // only in the else branch.
        if (userWantToSetCustomQuestion(position)) {
            showCustomQuestionEditText();
        } else {
            mQuestionInputEditText.setVisibility(View.INVISIBLE);
            mSelectedQuestion = mSecurityQuestions.get(position);
        }


    }


    @Override
    public void OnPopStateChange(int state) {
        Log.d("dddd", "OnPopStateChange,state=" + state);
        Drawable drawable = null;
        // State 0 shows the up arrow and hides the answer area; any other state shows the down
        // arrow and the answer area.
        if (state == 0) {
            drawable = getResources().getDrawable(R.drawable.ic_menu_up);
        } else {
            drawable = getResources().getDrawable(R.drawable.ic_menu_down);
        }

        // setCompoundDrawables draws nothing unless bounds are set, unlike the intrinsic-bounds
        // call used in initSetQuestionsViews.
        int h = drawable.getIntrinsicHeight();
        int w = drawable.getIntrinsicWidth();
        drawable.setBounds(0, 0, w, h);
        mSpinner.setCompoundDrawables(null, null, drawable, null);
        updateSecurityQuestionUI(state);
    }

    private void updateSecurityQuestionUI(int state) {
        mAnswerTitle.setVisibility((state == 0 ? View.INVISIBLE : View.VISIBLE));
        mAnswerEditText.setVisibility((state == 0 ? View.INVISIBLE : View.VISIBLE));
        mSubmitButton.setVisibility((state == 0 ? View.INVISIBLE : View.VISIBLE));
        mOmitButton.setVisibility(state != 0 ? View.VISIBLE : View.INVISIBLE);

        // Hides the keyboard too, since the answer field it was typing into is now invisible.
        if (state == 0) {
            hideInputMethod();
        }

    }


    private boolean userWantToSetCustomQuestion(int position) {
        // Matches by text, so this relies on the label appended by getQuestionStringList.
        return mQuestionsAdapter.getItem(position).equals(getString(R.string.set_custom_question));
    }


    private void showCustomQuestionEditText() {
        // Clears the spinner text so the custom label does not look like the chosen question.
        mSpinner.setText("");
        mQuestionInputEditText.setVisibility(View.VISIBLE);
        PatternUtils.showSoftKeyboard((Activity) mContext, mQuestionInputEditText, 500);
    }


    private void submitAnswerClicked() {
        Log.d(TAG, "submitAnswerClicked: mCurrState:" + mCurrState);

        switch (mCurrState) {
            case SECURITY_STATE_SET_QUESTION:
                // A blank answer, or a visible but blank custom question, only shows a toast. A
                // visible custom field means the question is saved first and createNewUser runs
                // later through the Handler.
                if (answerIsEmpty() || questionIsEmpty()) {
                    alertUserCannotSubmit();
                } else if (mQuestionInputEditText.isShown()) {
                    createNewQuestion();
                } else {
                    createNewUser();
                }

                break;
            case SECURITY_STATE_RETRIEVE_PASSWORD:
                // When the answer matches, the unlock screen for the current unlock mode is opened
                // with the same enter_mode and retrieve_password set to true.
                if (IsCorrectAnswerForSecurtyQuestion()) {
                    hideInputMethod();
                    Fragment fragment;

                    if (UnLockModeManager.getInstance().getUnLockMode(mContext) == UnLockModeManager.UNLOCK_MODE_PATTER) {
                        fragment = PatternFragment.newInstance();
                    } else {
                        fragment = DigitalFragment.newInstance();
                    }

                    Bundle bundle = new Bundle();
                    bundle.putInt("enter_mode", mCurrMode);
                    bundle.putBoolean("retrieve_password", true);
                    fragment.setArguments(bundle);
                    ((UnlockActivity) mContext).replaceFragment(fragment, TAG);
                } else {
                    showToast(getString(R.string.answer_not_correct));
                }

                break;

            default:
                break;
        }

    }

    private boolean questionIsEmpty() {
        // isShown is false while the field is hidden, so a hidden custom field never counts as
        // empty.
        return mQuestionInputEditText.isShown() && mQuestionInputEditText.getText().toString().isEmpty();
    }

    private boolean answerIsEmpty() {
        String answer = mAnswerEditText.getText().toString();
        return answer.isEmpty();
    }


    private void createNewQuestion() {
        // Saves the question off the UI thread. mSelectedQuestion is set on the worker thread, and
        // a -1 id sends no message, so nothing further happens.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                String description = mQuestionInputEditText.getText().toString();
                // The 0 id is only used for the insert; the stored row, with its real id, is read
                // back with getQuestionFromID.
                SecurityQuestion newQuestion = new SecurityQuestion(0, description);
                SecurityQuestionsDataSource questionsDataSource = new SecurityQuestionsDataSource(
                        mContext);
                questionsDataSource.open();
                long questionID = questionsDataSource.saveQuestion(newQuestion);

                if (questionID != -1) {
                    mSelectedQuestion = questionsDataSource.getQuestionFromID(questionID);
                    mHandler.sendEmptyMessage(CUSTOM_QUESTION_SAVED);
                }

            }
        });

        thread.start();
    }


    /**
     * The question text comes from the spinner position, or from the custom field when the last
     * position is chosen. Both it and the typed answer must equal the stored strings exactly, so
     * for a stored "rex", the answer "Rex" returns false. If the stored question or answer is
     * null, the result is false.
     */
    private boolean IsCorrectAnswerForSecurtyQuestion() {
        String answerUserInputed = mAnswerEditText.getText().toString();
        mQuestion = mQuestionsAdapter.getItem(mSelectedQuestionPositon);
        if (mSelectedQuestionPositon == mQuestionsAdapter.getCount() - 1) {
            mQuestion = mQuestionInputEditText.getText().toString();
        }
        String secQuestion = mCurrentUser.getSecurityQuestionString();
        String questionAnswer = mCurrentUser.getAnswerForSecurityQuestion();
        boolean IsCorrectAnswer = false;

        if (secQuestion != null && questionAnswer != null) {
            Log.d(TAG, "IsCorrectAnswerForSecurtyQuestion: mQuestion=" + mQuestion);
            Log.d(TAG, "IsCorrectAnswerForSecurtyQuestion: mQuestion=" + mSetedQuestionTextView.getText()
                    .toString());
            IsCorrectAnswer = secQuestion.equals(mQuestion) && questionAnswer.equals(answerUserInputed) ? true : false;
        }

        return IsCorrectAnswer;
    }


    /**
     * Applies the same checks and branching as the set-question case of submitAnswerClicked; used
     * for the settings states.
     */
    private void createOrUpdateQuestion() {
        if (answerIsEmpty() || questionIsEmpty()) {
            alertUserCannotSubmit();
        } else if (mQuestionInputEditText.isShown()) {
            createNewQuestion();
        } else {
            createNewUser();
        }
    }


    /**
     * Saves a user with id 0 and only the password, marks that a password exists, and returns
     * RESULT_OK.
     */
    private void createNewUserNoQuestion() {
        mCurrentUser.setUserID(0);
        mCurrentUser.setPasswordInMD5(mSavedPasswordInMD5);
        mCurrentUser.setIsEmpty(false);
        mDataSource.createNewUser(mCurrentUser);

        AppLockUtil.setHasPassword(mContext, true);
        ((Activity) mContext).setResult(Activity.RESULT_OK);
        ((Activity) mContext).finish();
    }

    /**
     * If no spinner row was ever picked, the first predefined question is used, which is the one
     * the spinner shows by default. An empty list only shows a toast.
     */
    private void createNewUser() {
        Log.d(TAG, "createNewUser " + "mSelectedQuestion" + mSelectedQuestion);

        if (mSelectedQuestion == null) {
            if (mSecurityQuestions == null || mSecurityQuestions.size() == 0) {
                alertUserCannotSubmit();
                return;
            } else {
                mSelectedQuestion = mSecurityQuestions.get(0);
            }

        }

        // updateQuestion handles the settings states and finishes the activity; in any other state
        // a new user record is created.
        if (!updateQuestion()) {
            mCurrentUser.setUserID(0);
            mCurrentUser.setPasswordInMD5(mSavedPasswordInMD5);
            mCurrentUser.setSecurityQuestionID(mSelectedQuestion.getId());
            mCurrentUser.setSecurityQuestionString(mSelectedQuestion.getDescription());
            mCurrentUser.setAnswerForSecurityQuestion(mAnswerEditText.getText().toString());
            mCurrentUser.setIsEmpty(false);
            mDataSource.createNewUser(mCurrentUser);
            AppLockUtil.setHasQuestion(mContext, true);
            launchMainActivity();
        }


    }

    /**
     * Returns true only when it has updated the stored user and finished the activity.
     */
    private boolean updateQuestion() {
        boolean isCurrState = false;
        if (mCurrState == AppLockUtil.ENTER_SETTING_SET_QUESTION_MODE || mCurrState == AppLockUtil.ENTER_SETTING_MODIFY_QUESTIONS_MODE) {
            mCurrentUser.setSecurityQuestionID(mSelectedQuestion.getId());
            mCurrentUser.setSecurityQuestionString(mSelectedQuestion.getDescription());
            mCurrentUser.setAnswerForSecurityQuestion(mAnswerEditText.getText().toString());
            mDataSource.updatePreUserQuestion(mCurrentUser);
            AppLockUtil.setHasQuestion(mContext, true);
            ((Activity) mContext).finish();
            isCurrState = true;
        }

        return isCurrState;
    }


    /**
     * Opens the home screen, or returns RESULT_OK to the caller when the password was set from modes 6 and 7.
     */
    public void launchMainActivity() {
        Log.d(TAG, "launchMainActivity " + "mCurrMode" + mCurrMode);

        // The set-password modes return RESULT_OK to the caller; any other mode starts
        // HomeActivity. The activity is finished in both cases.
        if (mCurrMode == AppLockUtil.ENTER_SET_PASSWORD_MODE || mCurrMode == AppLockUtil.ENTER_SETTING_SET_PASSWORD_MODE) {
            ((Activity) mContext).setResult(Activity.RESULT_OK);
            AppLockUtil.setHasPassword(mContext, true);
        } else {
            final Intent intent = new Intent(mContext, HomeActivity.class);
            startActivity(intent);
            ActivityCollector.removeSpecificActivity();
        }
        ((Activity) mContext).finish();
    }

    private void alertUserCannotSubmit() {
        Toast.makeText(mContext, R.string.cannot_submit_question, Toast.LENGTH_SHORT).show();

    }

    /**
     * Reuses one Toast so that repeated wrong answers replace its text.
     */
    private void showToast(String hint) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, hint, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(hint);
        }
        mToast.show();
    }

    /**
     * Holds only display strings, with rows drawn from question_item_layout.
     */
    private class QuestionsAdapter extends ArrayAdapter<String> {

        public QuestionsAdapter(Context context) {
            super(context, R.layout.question_item_layout);


        }


    }


    /**
     * The view's tag holds the last tap time and is updated on every call. Taps at 1000, 1800 and
     * 3000 ms give false, then true (800 < 1000), then false (1200).
     */
    private boolean isDoubleClick(View v) {
        boolean isDoubleClick = false;
        Long currentTime = System.currentTimeMillis();
        if (v.getTag() instanceof Long) {
            Long lastClickedTime = (Long) (v.getTag());
            isDoubleClick = currentTime - lastClickedTime < 1000 ? true : false;
            v.setTag(currentTime);
        } else {
            v.setTag(currentTime);
        }

        return isDoubleClick;
    }

    /**
     * Does nothing when no view has focus.
     */
    private void hideSoftKeyboard() {
        if (((Activity) mContext).getCurrentFocus() != null) {
            ((InputMethodManager) mContext.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(((Activity) mContext).getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void hideInputMethod() {
        InputMethodManager mInputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Uses the answer field's window token, so it works whichever field holds focus.
        mInputMethodManager.hideSoftInputFromWindow(mAnswerEditText.getWindowToken(), 0);
    }

}
