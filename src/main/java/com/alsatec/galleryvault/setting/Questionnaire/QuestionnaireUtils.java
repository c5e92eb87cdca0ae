/*
 * Holds a private check that compares the current year and month against fixed values.
 */
package com.alsatec.galleryvault.setting.Questionnaire;

import java.util.Calendar;

public class QuestionnaireUtils {

    private static boolean isSendGA4Questionnaire() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // Calendar.MONTH counts from zero, so month <= 8 covers the first nine months of that
        // year.
        if (year == 2016 && month <= 8) {
            return true;
        }
        return false;
    }

}
